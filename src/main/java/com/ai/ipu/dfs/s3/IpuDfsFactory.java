/*
 * Creates MinIO clients for named file systems and caches them per thread, together with each
 * one's insecure flag. getFsClient hands out a MinIOFs wrapper. takeIpuMinioClient builds a client
 * from IpuS3Util settings on first use of a fixed name and records that name as the thread's
 * current one. isInsecure answers for that current name, so it is meaningful only after
 * takeIpuMinioClient on the same thread. close drops one name; closeAll resets all three
 * thread-locals.
 */
package com.ai.ipu.dfs.s3;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.dfs.s3.conf.IpuDfsConfig;
import com.ai.ipu.dfs.s3.minio.MinIOFs;
import com.ai.ipu.dfs.s3.util.IpuS3Util;

import io.minio.IpuMinioClient;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public abstract class IpuDfsFactory {

	private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(IpuDfsFactory.class);
	/**
	 * Per-thread map from fixed file-system name to the insecure flag read when that name's client
	 * was built.
	 */
	private static final ThreadLocal<Map<String,Boolean>> insecures = new ThreadLocal<Map<String,Boolean>>() {
		@Override
		protected Map<String,Boolean> initialValue() {
            return new HashMap<String,Boolean>();
        }
	};
	/**
	 * Holds the name of the client this thread took most recently. isInsecure reads the flag
	 * for that name only.
	 */
	private static final ThreadLocal<String> currDfsName = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return "default";
        }
	};
    /**
     * Per-thread client cache, so each thread builds and keeps its own client for a name.
     */
    private static final ThreadLocal<Map<String, IpuMinioClient>> clientsMap = new ThreadLocal<Map<String, IpuMinioClient>>() {
        @Override
        protected Map<String, IpuMinioClient> initialValue() {
            return new HashMap<String, IpuMinioClient>();
        }
    };

	/**
	 * 获取文件系统连接
	 * 
	 * @param dfsName 文件系统名称
	 * @return 返回一个IFs对象
	 * @throws Exception
	 */
	public static IFs getFsClient(String dfsName) throws Exception {
		// Builds a new wrapper on every call; nothing is cached here.
		return new MinIOFs(dfsName);
	}

    /**
     * 获取minio客户端，不存在时按配置创建并缓存
     * 
     * @param dfsName
     * @return
     * @throws Exception
     */
    public static IpuMinioClient takeIpuMinioClient(String dfsName) throws Exception {
        // Set before the cache lookup, so isInsecure refers to this name whether the client is
        // cached, newly built or could not be built.
        currDfsName.set(IpuDfsConfig.getFixedDfsName(dfsName));
        if (!clientsMap.get().containsKey(IpuDfsConfig.getFixedDfsName(dfsName))) {
            synchronized (IpuDfsFactory.class) {
                // The check repeats under the class lock, so client building on different threads
                // runs one at a time.
                if (!clientsMap.get().containsKey(IpuDfsConfig.getFixedDfsName(dfsName))) {
                	// All four settings must be non-blank; otherwise only an error is logged,
                	// nothing is cached, the return below gives null, and the next call tries
                	// again.
                	if (!StringUtil.isBlank(IpuS3Util.getDfsUrl(dfsName)) && !StringUtil.isBlank(IpuS3Util.getRegionName(dfsName))
                            && !StringUtil.isBlank(IpuS3Util.getAccessKey(dfsName)) && !StringUtil.isBlank(IpuS3Util.getSecretKey(dfsName))) {
                        // Stored under the same fixed name as the client, so close and isInsecure
                        // find it by that key.
                        insecures.get().put(IpuDfsConfig.getFixedDfsName(dfsName), IpuS3Util.isInsecure(dfsName));
                        IpuMinioClient client = IpuMinioClient.builder()
                                .endpoint(IpuS3Util.getDfsUrl(dfsName))
                                .region(IpuS3Util.getRegionName(dfsName))
                                .credentials(IpuS3Util.getAccessKey(dfsName), IpuS3Util.getSecretKey(dfsName))
                                .build();
                        clientsMap.get().put(IpuDfsConfig.getFixedDfsName(dfsName), client);
                    } else {
                        LOGGER.error("找不到minio配置，无法创建minio句柄");
                    }
                }
            }
        }
        return clientsMap.get().get(IpuDfsConfig.getFixedDfsName(dfsName));
    }

    /**
     * close minio client
     * 
     * @param dfsName
     */
    public static void close(String dfsName) throws Exception {
    	// Affects only this thread's maps; the next take for this name builds a new client.
    	insecures.get().remove(IpuDfsConfig.getFixedDfsName(dfsName));
        clientsMap.get().remove(IpuDfsConfig.getFixedDfsName(dfsName));
    }

    /**
     * close all minio client
     */
    public static void closeAll() {
        // After remove, the next access on this thread gets fresh empty maps and the name
        // "default" again from initialValue.
        insecures.get().clear();
        clientsMap.get().clear();
        currDfsName.remove();
        insecures.remove();
        clientsMap.remove();
    }

    /**
     * 是否不安全模式
     * 
     * @return
     */
    public static boolean isInsecure() {
        // A name with no entry counts as not insecure; for example, after taking an unconfigured
        // name, the result is false even if an earlier name was insecure.
        return Boolean.TRUE.equals(insecures.get().get(currDfsName.get()));
    }
}
