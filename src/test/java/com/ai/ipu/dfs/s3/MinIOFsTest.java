/*
 * Runs each IFs storage operation against the in-memory S3Server through the client that
 * getFsClient("default") gives, the same way a user calls it. The server and its store live for
 * the whole JVM, so each test uses its own bucket names to keep listings and deletions from seeing
 * other tests' objects. put uploads the shared 8-byte DATA, and names turns listing results into
 * sorted object names for exact comparisons.
 */
package com.ai.ipu.dfs.s3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.basic.util.IpuException;

import io.minio.http.Method;
import io.minio.messages.Item;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The storage jobs of IFs, through IpuDfsFactory.getFsClient as a user calls it. */
class MinIOFsTest {
    /**
     * Eight bytes of UTF-8, used both as upload content and as the expected download.
     */
    private static final byte[] DATA = "hello s3".getBytes(StandardCharsets.UTF_8);
    private static IFs fs;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        S3Server.start();
        fs = IpuDfsFactory.getFsClient("default");
    }

    private static void put(String bucket, String object) throws Exception {
        // Uploads from a stream with an explicit length and content type; the tests rely on this
        // creating the bucket when it is missing.
        assertTrue(fs.uploadFile(bucket, new ByteArrayInputStream(DATA), DATA.length, object, "text/plain"));
    }

    private static List<String> names(List<Item> items) {
        // Sorted so the comparisons do not depend on the order the server lists in.
        return items.stream().map(Item::objectName).sorted().collect(Collectors.toList());
    }

    @Test
    void createsBucketOnceAndListsIt() throws Exception {
        assertFalse(fs.isBucketExist("bucket-made"));
        assertTrue(fs.createBucket("bucket-made"));
        put("bucket-made", "kept.txt");
        // A second create on an existing bucket still reports true and keeps its contents, as the
        // count of 1 below shows.
        assertTrue(fs.createBucket("bucket-made"));
        assertEquals(1, fs.getAllByPrefix("bucket-made", "", 10, true).size());
        assertTrue(fs.getAllBuckets().stream().anyMatch(b -> b.name().equals("bucket-made")));
    }

    @Test
    void uploadsFileAndStreamIntoNewBucketsAndDownloadsThem() throws Exception {
        Path local = Files.write(dir.resolve("up.txt"), DATA);
        // An empty content type is accepted for a file upload.
        assertTrue(fs.uploadFile("bucket-file", local.toString(), "up.txt", ""));
        put("bucket-stream", "in.bin");

        Path back = dir.resolve("back.txt");
        assertTrue(fs.downloadFile("bucket-file", "up.txt", back.toString()));
        assertArrayEquals(DATA, Files.readAllBytes(back));
        try (InputStream in = fs.downloadFile("bucket-stream", "in.bin")) {
            assertArrayEquals(DATA, in.readAllBytes());
        }
    }

    @Test
    void listsByPrefixRecursiveOrNot() throws Exception {
        put("bucket-list", "a/1.txt");
        put("bucket-list", "a/b/2.txt");
        put("bucket-list", "c.txt");
        assertEquals(List.of("a/1.txt", "a/b/2.txt", "c.txt"), names(fs.getAllByPrefix("bucket-list", "", 0, true)));
        // The numeric argument does not cap the result: with 1 the call still returns both objects
        // under "a/".
        assertEquals(List.of("a/1.txt", "a/b/2.txt"), names(fs.getAllByPrefix("bucket-list", "a/", 1, true)));
        // Non-recursive listing stops at the next "/" and returns the deeper level as one entry,
        // "a/b/", not as its objects.
        assertEquals(List.of("a/1.txt", "a/b/"), names(fs.getAllByPrefix("bucket-list", "a/", 100, false)));
    }

    @Test
    void presignedUrlServesTheObjectWithGuessedTypeAndBoundedExpiry() throws Exception {
        Path local = Files.write(dir.resolve("page.html"), DATA);
        // With a null content type the type is taken from the ".html" name, which the response
        // below shows as text/html.
        fs.uploadFile("bucket-url", local.toString(), "page.html", null);
        String url = fs.getDownloadUrl("bucket-url", Method.GET, "page.html", 10);
        // An expiry of 10 comes back as 86400 seconds (one day), while 60 is kept as is.
        assertTrue(url.contains("X-Amz-Expires=86400"), url);
        assertTrue(fs.getDownloadUrl("bucket-url", Method.GET, "page.html", 60).contains("X-Amz-Expires=60"));

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // No credentials are sent: the signature in the query string is what authorizes the GET.
        assertEquals(200, conn.getResponseCode());
        assertEquals("text/html", conn.getContentType());
        try (InputStream in = conn.getInputStream()) {
            assertArrayEquals(DATA, in.readAllBytes());
        }
    }

    @Test
    void deletesFileOnlyWithTheToken() throws Exception {
        put("bucket-del", "x.txt");
        // A wrong token and an empty token are both refused with IpuException, and the object
        // stays, as the count below shows.
        assertThrows(IpuException.class, () -> fs.deleteFile("bucket-del", "x.txt", "wrong"));
        assertThrows(IpuException.class, () -> fs.deleteFile("bucket-del", "x.txt", ""));
        assertEquals(1, fs.getAllByPrefix("bucket-del", "x", 10, true).size());
        // "delete-token" is the deleteToken of the "default" settings.
        assertTrue(fs.deleteFile("bucket-del", "x.txt", "delete-token"));
        assertTrue(fs.getAllByPrefix("bucket-del", "x", 10, true).isEmpty());
    }

    @Test
    void deletesNonEmptyBucketOnlyWithTheToken() throws Exception {
        // S3 refuses to remove a bucket that still holds objects, so the success below shows that
        // deleteBucket empties it first, including nested names.
        put("bucket-gone", "a/1.txt");
        put("bucket-gone", "2.txt");
        assertThrows(IpuException.class, () -> fs.deleteBucket("bucket-gone", "wrong"));
        assertTrue(fs.isBucketExist("bucket-gone"));
        assertTrue(fs.deleteBucket("bucket-gone", "delete-token"));
        assertFalse(fs.isBucketExist("bucket-gone"));
    }
}
