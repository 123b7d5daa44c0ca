/*
 * Covers the client cache of IpuDfsFactory: takeIpuMinioClient gives the same client on one thread
 * and a different one on another thread, until close(name) or closeAll drops it. A setting without
 * a URL gives null. isInsecure follows the last client taken, which decides whether the
 * self-signed HTTPS endpoint of S3Server is accepted.
 */
package com.ai.ipu.dfs.s3;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.minio.IpuMinioClient;

import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client cache of IpuDfsFactory and its certificate checks. */
class IpuDfsFactoryTest {

    @BeforeAll
    static void startServer() throws Exception {
        S3Server.start();
    }

    @Test
    void clientIsKeptPerThreadUntilClosed() throws Exception {
        IpuMinioClient client = IpuDfsFactory.takeIpuMinioClient("default");
        assertSame(client, IpuDfsFactory.takeIpuMinioClient("default"));
        // supplyAsync runs on a common-pool thread that has no cached client, so it builds its
        // own; the checked exception is wrapped because a Supplier cannot throw it.
        assertNotSame(client, CompletableFuture.supplyAsync(() -> {
            try {
                return IpuDfsFactory.takeIpuMinioClient("default");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).get());

        // After close, the next take on this thread must build a new client.
        IpuDfsFactory.close("default");
        IpuMinioClient reopened = IpuDfsFactory.takeIpuMinioClient("default");
        assertNotSame(client, reopened);
        IpuDfsFactory.closeAll();
        assertFalse(IpuDfsFactory.isInsecure());
        assertNotSame(reopened, IpuDfsFactory.takeIpuMinioClient("default"));
    }

    @Test
    void blankSettingGivesNoClient() throws Exception {
        // "no-url" is a test setting without a URL; taking it gives null instead of throwing.
        assertNull(IpuDfsFactory.takeIpuMinioClient("no-url"));
    }

    @Test
    void insecureClientSkipsCertificateChecks() throws Exception {
        assertNotNull(IpuDfsFactory.takeIpuMinioClient("tls-insecure"));
        assertTrue(IpuDfsFactory.isInsecure());
        // A plain false, with no TLS error, shows the request reached the HTTPS endpoint with
        // certificate checks off; the bucket simply does not exist.
        assertFalse(IpuDfsFactory.getFsClient("tls-insecure").isBucketExist("bucket-tls"));

        assertNotNull(IpuDfsFactory.takeIpuMinioClient("tls-checked"));
        assertFalse(IpuDfsFactory.isInsecure());
        // With checks on, the self-signed key of S3Server is rejected and the SSLException reaches
        // the caller unwrapped.
        assertThrows(SSLException.class, () -> IpuDfsFactory.getFsClient("tls-checked").isBucketExist("bucket-tls"));

        // This name is already cached on this thread, yet the flag flips back, so a cache hit also
        // updates it.
        IpuDfsFactory.takeIpuMinioClient("tls-insecure");
        assertTrue(IpuDfsFactory.isInsecure());
    }
}
