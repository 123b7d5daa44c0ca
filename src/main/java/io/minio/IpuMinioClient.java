/*
 * A nested Builder passes endpoint, region and credentials to MinIO's own builder, and every
 * bucket and object method passes its arguments straight to the one wrapped client and returns its
 * result unchanged. The private constructor leaves builder().build() as the only way to get an
 * instance. The value that IpuDfsFactory.isInsecure() gives at the moment build() runs is read
 * once. Changing that value later does not affect a client that is already built.
 */
package io.minio;

import com.ai.ipu.dfs.s3.IpuDfsFactory;

import io.minio.messages.Bucket;
import io.minio.messages.DeleteError;
import io.minio.messages.Item;

import java.util.List;

/**
 * The MinioClient of one file system. MinioClient.builder() is static and its Builder final, so a
 * subclass cannot offer a builder of its own: this class holds the client and hands the calls on.
 * build() turns the certificate checks off when IpuDfsFactory.isInsecure() is true.
 */
public class IpuMinioClient {
    /**
     * The only state; no method here adds retries, checks or caching around the client.
     */
    private final MinioClient client;

    private IpuMinioClient(MinioClient client) {
        this.client = client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean bucketExists(BucketExistsArgs args) throws Exception {
        return client.bucketExists(args);
    }

    public void makeBucket(MakeBucketArgs args) throws Exception {
        client.makeBucket(args);
    }

    public void removeBucket(RemoveBucketArgs args) throws Exception {
        client.removeBucket(args);
    }

    public List<Bucket> listBuckets() throws Exception {
        return client.listBuckets();
    }

    /**
     * MinIO's listObjects is lazy: requests are sent as the iterable is walked, and a failure
     * shows up from each Result.get(), not from this call.
     */
    public Iterable<Result<Item>> listObjects(ListObjectsArgs args) {
        return client.listObjects(args);
    }

    public ObjectWriteResponse putObject(PutObjectArgs args) throws Exception {
        return client.putObject(args);
    }

    public GetObjectResponse getObject(GetObjectArgs args) throws Exception {
        return client.getObject(args);
    }

    public String getPresignedObjectUrl(GetPresignedObjectUrlArgs args) throws Exception {
        return client.getPresignedObjectUrl(args);
    }

    public void removeObject(RemoveObjectArgs args) throws Exception {
        client.removeObject(args);
    }

    /**
     * MinIO's removeObjects is lazy: nothing is deleted until the returned iterable is walked, and
     * each Result it yields carries the error for one object that could not be removed.
     */
    public Iterable<Result<DeleteError>> removeObjects(RemoveObjectsArgs args) {
        return client.removeObjects(args);
    }

    public static final class Builder {
        /**
         * Each wrapper Builder owns a fresh MinIO builder; the setters below change it and return
         * this wrapper so calls chain as they do in MinIO.
         */
        private final MinioClient.Builder builder = MinioClient.builder();

        public Builder endpoint(String endpoint) {
            builder.endpoint(endpoint);
            return this;
        }

        public Builder region(String region) {
            builder.region(region);
            return this;
        }

        public Builder credentials(String accessKey, String secretKey) {
            builder.credentials(accessKey, secretKey);
            return this;
        }

        /**
         * Declared to throw Exception because ignoreCertCheck throws checked security exceptions
         * as well as whatever MinIO's build throws for bad settings.
         */
        public IpuMinioClient build() throws Exception {
            MinioClient client = builder.build();
            if (IpuDfsFactory.isInsecure()) {
                client.ignoreCertCheck();
            }
            return new IpuMinioClient(client);
        }
    }
}
