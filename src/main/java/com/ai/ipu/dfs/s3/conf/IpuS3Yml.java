/*
 * Binds the ipu.s3.* fields from application.yml through YamlPropertySourceFactory; a missing file
 * is ignored.
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.basic.doc.NonJavaDoc;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(factory = YamlPropertySourceFactory.class, ignoreResourceNotFound = true, encoding = "UTF-8", value = { "classpath:application.yml" })
@NonJavaDoc
public class IpuS3Yml extends IpuS3Base {

}
