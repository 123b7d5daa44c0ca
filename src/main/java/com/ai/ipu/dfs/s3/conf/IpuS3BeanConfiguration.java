/*
 * Registers the application's IFs bean as a MinIOFs for the name IpuS3Util.getDfsName() returns.
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.dfs.s3.IFs;
import com.ai.ipu.dfs.s3.minio.MinIOFs;
import com.ai.ipu.dfs.s3.util.IpuS3Util;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class IpuS3BeanConfiguration {
    /**
     * Optional, so the context still starts without an IpuS3Util bean.
     */
    @Autowired(required = false)
    IpuS3Util ipuS3Util;

    @Bean
    IFs iFs() throws Exception {
        return new MinIOFs(IpuS3Util.getDfsName());
    }
}
