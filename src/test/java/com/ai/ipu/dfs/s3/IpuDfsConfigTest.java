/*
 * Checks the settings routes that IpuS3Util and IpuDfsConfig expose: values read from the test
 * settings files, a fallback to "default" for names that have no settings, settings read anew
 * through a child class loader that can see ipu-spring-s3.xml, and a file system added from
 * configuration-centre data. Tests that create buckets need the shared S3Server, which @BeforeAll
 * starts; repeated starts are no-ops.
 */
package com.ai.ipu.dfs.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.dfs.s3.conf.IpuDfsConfig;
import com.ai.ipu.dfs.s3.util.IpuS3Util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings routes: files, the configuration centre, and the fallback to the default file system. */
class IpuDfsConfigTest {

    /**
     * Every test class calls this; S3Server.start returns at once after the first call in the JVM.
     */
    @BeforeAll
    static void startServer() throws Exception {
        S3Server.start();
    }

    @Test
    void fileSettingsComeBackDecrypted() throws Exception {
        assertEquals("http://127.0.0.1:19000", IpuS3Util.getDfsUrl("default"));
        assertEquals("us-east-1", IpuS3Util.getRegionName("default"));
        assertEquals("minioadmin", IpuS3Util.getAccessKey("default"));
        assertEquals("minioadmin", IpuS3Util.getSecretKey("default"));
        assertEquals("delete-token", IpuS3Util.getDeleteToken("default"));
        assertFalse(IpuS3Util.isInsecure("default"));
    }

    @Test
    void unknownNameFallsBackToDefault() throws Exception {
        assertEquals("http://127.0.0.1:19000", IpuS3Util.getDfsUrl("not-configured"));
        // Creating a bucket proves the fallback gives a working client against the server, not
        // only the URL string.
        assertTrue(IpuDfsFactory.getFsClient("not-configured").createBucket("bucket-fallback"));
    }

    @Test
    void springXmlIsReadFirstAndMissingDefaultIsAnError() throws Exception {
        // The directory or jar the library classes came from, so the child loader can define them
        // a second time.
        URL classes = IpuDfsConfig.class.getProtectionDomain().getCodeSource().getLocation();
        URL springXml = getClass().getResource("/spring-xml/");
        // loads this library's classes anew, so that its settings are read again with ipu-spring-s3.xml present
        try (URLClassLoader loader = new URLClassLoader(new URL[] {springXml, classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Everything outside the library package goes to the parent, so JUnit, MinIO and
                // the framework classes stay shared; in particular IpuException is the parent's
                // class, which is why assertInstanceOf below can match it.
                if (!name.startsWith("com.ai.ipu.dfs.")) {
                    return super.loadClass(name, resolve);
                }
                // Child-first for the library: the class is defined from this loader's URLs even
                // though the parent could load it, which gives fresh static settings. The lock and
                // findLoadedClass stop a second definition, which would throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        }) {
            // Reflection is needed because this Class object is not the one the test was compiled
            // against; static methods are invoked with a null target.
            Class<?> util = loader.loadClass(IpuS3Util.class.getName());
            assertEquals("http://spring-only.invalid", util.getMethod("getDfsUrl", String.class).invoke(null, "spring-only"));
            // Method.invoke wraps what the method throws, so the IpuException is the cause. With
            // only these settings loaded, asking for "default" is expected to fail instead of
            // falling back.
            InvocationTargetException e = assertThrows(InvocationTargetException.class,
                    () -> util.getMethod("getDfsEntity", String.class).invoke(null, "default"));
            assertInstanceOf(IpuException.class, e.getCause());
        }
    }

    @Test
    void configCentreDataAddsFileSystem() throws Exception {
        // One fs element per file system, with name/value config pairs. AccessKey and SecretKey
        // hold cipher text that the reader decrypts; version and tenantId are extra keys beyond
        // the connection settings.
        String xml = "<dfs><fs name=\"centre\" type=\"s3\">"
                + "<config name=\"DfsUrl\" value=\"http://localhost:19000\"/><config name=\"RegionName\" value=\"us-east-1\"/>"
                + "<config name=\"AccessKey\" value=\"3+SGt9tXv11uFzNCH6XojQ==\"/><config name=\"SecretKey\" value=\"3+SGt9tXv11uFzNCH6XojQ==\"/>"
                + "<config name=\"version\" value=\"2.0\"/><config name=\"tenantId\" value=\"tenant-7\"/></fs></dfs>";
        // Dom4jHelper turns the XML into the nested map form that parseIpuConfig takes.
        HashMap<String, Object> data = new Dom4jHelper(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getAll();
        Map<String, Object> parsed = IpuDfsConfig.parseIpuConfig(data, "nacos");

        assertTrue(parsed.containsKey("centre"));
        // The version config makes the fixed name under which the settings are kept differ from
        // the plain name "centre".
        assertNotEquals("centre", IpuDfsConfig.getFixedDfsName("centre"));
        assertEquals("tenant-7", IpuDfsConfig.getTenantID("centre"));
        assertEquals("http://localhost:19000", IpuS3Util.getDfsUrl("centre"));
        assertTrue(IpuDfsFactory.getFsClient("centre").createBucket("bucket-centre"));
        // An empty map carries no dfs data, so parsing it is an error.
        assertThrows(IpuException.class, () -> IpuDfsConfig.parseIpuConfig(new HashMap<>(), "zk"));
    }
}
