/*
 * Builds a Spring context by scanning com.ai.ipu.dfs.s3, once for each settings folder, with a
 * class loader that serves application.* only from that folder. It then checks that the IFs bean
 * can upload, list and delete. The delete succeeds with "spring-token", so the token comes from
 * the Spring settings and not from the files' "delete-token". After each run the settings handle
 * is reset so that later tests see the file settings again.
 */
package com.ai.ipu.dfs.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.dfs.s3.util.IpuS3Util;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The Spring start: a component scan of com.ai.ipu.dfs.s3 with ipu.s3.* from application.yml or application.properties. */
class SpringTest {

    @BeforeAll
    static void startServer() throws Exception {
        S3Server.start();
    }

    @AfterEach
    void forgetSpringSettings() {
        // IpuS3Util keeps a static handle to the last context's settings; one without them hands back to the files
        new IpuS3Util().init();
    }

    @ParameterizedTest
    @ValueSource(strings = { "spring-yml", "spring-properties" })
    void scanGivesWorkingFsBean(String folder) throws Exception {
        // One folder holds application.yml and the other application.properties, one per
        // parameter.
        URL settings = getClass().getResource("/" + folder + "/");
        // serves application.yml and application.properties from that folder only
        ClassLoader loader = new URLClassLoader(new URL[] {settings}, getClass().getClassLoader()) {
            @Override
            public URL getResource(String name) {
                // application.* is looked up in this folder alone, skipping the parent, so a
                // settings file from the test classpath or from the other folder is never picked
                // up; every other resource is looked up parent-first as usual.
                return name.startsWith("application.") ? findResource(name) : super.getResource(name);
            }
        };
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Set before scan and refresh so that class scanning and resource loading both go
            // through this loader.
            context.setClassLoader(loader);
            context.scan("com.ai.ipu.dfs.s3");
            context.refresh();
            IFs fs = context.getBean(IFs.class);

            // Each run gets its own bucket name and content from the folder name, so the count of
            // 1 is not disturbed by the other run.
            byte[] data = folder.getBytes();
            assertTrue(fs.uploadFile("bucket-" + folder, new ByteArrayInputStream(data), data.length, "f.txt", "text/plain"));
            assertEquals(1, fs.getAllByPrefix("bucket-" + folder, "", 100, true).size());
            // "spring-token" is expected to be the deleteToken in these folders' settings.
            assertTrue(fs.deleteFile("bucket-" + folder, "f.txt", "spring-token"));
        }
    }
}
