/*
 * Holds shared string keys, numeric limits and the default DFS name for the S3 DFS configuration,
 * with two nested interfaces grouping attribute names and configuration-source names.
 */
package com.ai.ipu.dfs.s3.util;

import com.ai.ipu.basic.doc.NonJavaDoc;

@NonJavaDoc
public class IpuDfsConstant {

    public static final String DFS_NAME = "fs_name";
    public static final String DFS_TYPE = "fs_type";
    public static final String DFS_ATTR = "fs_attr";

    /**
     * IpuS3Util falls back to this name, and getDfsEntity throws only when the entry for this name
     * itself is missing.
     */
    public static final String DEFAULTD_DFS_NAME = "default";

    public static final int DEFAULT_MAX_NUM = 100;
    /**
     * 24 * 60 * 60 = 86400 seconds.
     */
    public static final int DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS = 24 * 60 * 60; // 1天
    public static final int DEFAULT_MIN_EXPIRE_TIMEOUT_SECONDS = 30; // 30秒

    @NonJavaDoc
    public interface DfsAttr {
        String ACCESS_KEY = "AccessKey";
        String URL = "DfsUrl";
        String SECRET_KEY = "SecretKey";
        String REGION_NAME = "RegionName";

        /**
         * 用于删除验证的token
         */
        String DELETE_TOKEN = "DeleteToken";
        /**
         * 是否非安全连接
         */
        String INSECURE = "Insecure";

    }
    /**
     * 配置来源
     */
    @NonJavaDoc
    public interface ConfigSource {
        /**
         * Names of the places configuration can be read from.
         */
        String ZK = "zk";
        String NACOS = "nacos";
        String FILE = "file";
    }

}
