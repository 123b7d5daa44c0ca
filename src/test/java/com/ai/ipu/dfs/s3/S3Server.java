/*
 * Starts one S3Proxy per JVM over a jclouds "transient" in-memory blob store. The static field and
 * the synchronized start make every test class's @BeforeAll call safe to repeat: only the first
 * call does any work. The proxy is never stopped, so buckets and objects last until the JVM exits.
 */
package com.ai.ipu.dfs.s3;

import java.io.File;
import java.net.URI;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * The MinIO stand-in for the tests: S3Proxy in-process with an in-memory store, started once per
 * JVM on the addresses that ipu-s3.xml names (http 19000, https 19443 with a self-signed key).
 */
public final class S3Server {
    /**
     * Null until the first start; set once and then kept.
     */
    private static S3Proxy proxy;

    public static synchronized void start() throws Exception {
        if (proxy != null) {
            return;
        }
        // Kept under target so later runs reuse it; keytool runs only when the file is missing.
        File keyStore = new File("target/s3server.p12");
        if (!keyStore.exists()) {
            // Uses keytool from the running JDK and waits for it to finish, because the proxy
            // reads the keystore while it is being built.
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-keystore", keyStore.getPath(), "-storepass", "password", "-dname", "CN=127.0.0.1", "-validity", "2")
                    .inheritIO().start().waitFor();
        }
        proxy = S3Proxy.builder()
                .blobStore(ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore())
                .endpoint(URI.create("http://127.0.0.1:19000"))
                .secureEndpoint(URI.create("https://127.0.0.1:19443"))
                .keyStore(keyStore.getPath(), "password")
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "minioadmin", "minioadmin")
                .build();
        proxy.start();
        // start() can return before the server is serving, so the loop polls the state every 10 ms
        // until it is STARTED.
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
    }
}
