/*
 * Lombok @Data gives getters, setters, equals, hashCode and toString for the three names.
 */
package com.ai.ipu.dfs.s3.entity;

import lombok.Data;

@Data
public class BucketEntity {
    private String dfsName;
    private String bucketName;
    private String regionName;
}
