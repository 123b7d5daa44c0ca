/*
 * Binds the ipu.s3.* fields from application.properties; a missing file is ignored.
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.basic.doc.NonJavaDoc;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@PropertySource(value = { "classpath:application.properties" }, ignoreResourceNotFound = true, encoding = "UTF-8")
@Configuration
@NonJavaDoc
public class IpuS3Property extends IpuS3Base {

}
