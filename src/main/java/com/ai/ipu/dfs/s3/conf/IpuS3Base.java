/*
 * Holds the ipu.s3.* Spring properties as strings for subclasses bound to a properties or yml
 * source. Every setting defaults to an empty string when the property is absent, so callers see ""
 * rather than null, except insecure, which defaults to "false".
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.basic.doc.NonJavaDoc;

import org.springframework.beans.factory.annotation.Value;

@NonJavaDoc
public class IpuS3Base {
    @Value("${ipu.s3.name:}")
    protected String fsName;
    @Value("${ipu.s3.dfsUrl:}")
    protected String dfsUrl;
    @Value("${ipu.s3.accessKey:}")
    protected String accessKey;
    @Value("${ipu.s3.secretKey:}")
    protected String secretKey;
    @Value("${ipu.s3.regionName:}")
    protected String regionName;
    @Value("${ipu.s3.deleteToken:}")
    protected String deleteToken;
    /**
     * Kept as text; callers have to parse it into a boolean themselves.
     */
    @Value("${ipu.s3.insecure:false}")
    protected String insecure;

    /**
     * 获取文件系统名称
     * 
     * @return
     */
    public String getFsName() {
        return fsName;
    }

    /**
     * 获取文件系统地址
     * 
     * @return
     */
    public String getDfsUrl() {
        return dfsUrl;
    }

    /**
     * 获取配置文件AccessKey
     * 
     * @return
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * 获取配置文件SecretKey
     * 
     * @return
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 获取配置文件区域配置
     * 
     * @return
     */
    public String getRegionName() {
        return regionName;
    }

    /**
     * 获取配置文件删除令牌
     * 
     * @return
     */
    public String getDeleteToken() {
        return deleteToken;
    }

	public String getInsecure() {
		return insecure;
	}
}
