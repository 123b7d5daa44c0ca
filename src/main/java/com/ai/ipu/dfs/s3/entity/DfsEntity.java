/*
 * Lombok @Data bean for one file system's settings; for the primitive boolean it generates
 * isInsecure() and setInsecure().
 */
package com.ai.ipu.dfs.s3.entity;

import lombok.Data;

@Data
public class DfsEntity {
    private String dfsName;
    private String dfsType;
    private String accessKey;
    private String secretKey;
    private String dfsUrl;
    private String regionName;
    private String deleteToken;
    private boolean insecure;
}
