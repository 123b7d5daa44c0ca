/*
 * Performs bucket and object operations on a MinIO/S3 store selected by dfsName, through the IFs
 * interface. Each String-bucket overload builds a BucketEntity from this instance's dfsName, the
 * given bucket name and the region configured for that dfsName, then delegates to the matching
 * BucketEntity overload. That overload sends the request through a client fetched from
 * IpuDfsFactory for the same dfsName. Deletes run only when the caller's token equals the
 * configured delete token, and deleting a bucket empties it first. Uploads create a missing bucket
 * before writing the object.
 */
package com.ai.ipu.dfs.s3.minio;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.dfs.s3.IFs;
import com.ai.ipu.dfs.s3.IpuDfsFactory;
import com.ai.ipu.dfs.s3.entity.BucketEntity;
import com.ai.ipu.dfs.s3.util.IpuDfsConstant;
import com.ai.ipu.dfs.s3.util.IpuS3Util;
import com.google.common.base.Objects;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.IpuMinioClient;
import io.minio.ListObjectsArgs;
import io.minio.MakeBucketArgs;
import io.minio.PutObjectArgs;
import io.minio.RemoveBucketArgs;
import io.minio.RemoveObjectArgs;
import io.minio.RemoveObjectsArgs;
import io.minio.Result;
import io.minio.http.Method;
import io.minio.messages.Bucket;
import io.minio.messages.DeleteError;
import io.minio.messages.DeleteObject;
import io.minio.messages.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@NonJavaDoc
public class MinIOFs implements IFs {

	/**
	 * Shared by all instances; used only to report objects that the bulk delete in deleteFiles
	 * could not remove.
	 */
	private static final transient ILogger log = IpuLoggerFactory.createLogger(MinIOFs.class);
	/**
	 * Key for every configuration lookup made here (region, delete token) and for choosing the
	 * client, so one instance always talks to one configured store.
	 */
	private String dfsName;

	public MinIOFs(String dfsName) {
		this.dfsName = dfsName;
	}

	/**
	 * Returns the result of a second existence check rather than the creation call itself. An
	 * already existing bucket therefore yields true without being recreated.
	 */
	@Override
	public boolean createBucket(BucketEntity bucketEntity) throws Exception {
		if(!isBucketExist(bucketEntity)) {
			takeIpuMinioClient().makeBucket(
					MakeBucketArgs.builder()
							.bucket(bucketEntity.getBucketName())
							.region(bucketEntity.getRegionName())
					.build());
		}

		return isBucketExist(bucketEntity);
	}

	@Override
	public boolean createBucket(String bucketName) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return createBucket(bucketEntity);
	}

	@Override
	public boolean deleteBucket(BucketEntity bucketEntity, String deleteToken) throws Exception {
		// Both tokens must be non-empty and equal. If either is empty or they differ, no request
		// is sent and IpuException is thrown; the configured token is read twice.
		if(!StringUtil.isEmpty(deleteToken) && !StringUtil.isEmpty(IpuS3Util.getDeleteToken(this.dfsName)) && Objects.equal(deleteToken, IpuS3Util.getDeleteToken(this.dfsName))) {
			// Objects are removed first because an S3 bucket must be empty before removeBucket
			// succeeds.
			deleteFiles(bucketEntity);
			takeIpuMinioClient().removeBucket(
					RemoveBucketArgs.builder().bucket(bucketEntity.getBucketName()).region(bucketEntity.getRegionName()).build());
			// True only if the bucket is gone after removal, checked with one more round trip.
			return !isBucketExist(bucketEntity);
		}
		throw new IpuException("无删除权限");
	}

	@Override
	public boolean deleteBucket(String bucketName, String deleteToken) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return deleteBucket(bucketEntity, deleteToken);
	}

	/**
	 * Collects every key in the bucket with a recursive listing, so keys under nested prefixes are
	 * included, then submits them as one bulk removal.
	 */
	private void deleteFiles(BucketEntity bucketEntity) throws Exception {
		Iterable<Result<Item>> files = takeIpuMinioClient()
				.listObjects(ListObjectsArgs.builder().bucket(bucketEntity.getBucketName()).recursive(true).build());
		Iterator<Result<Item>> iterator = files.iterator();
		List<DeleteObject> objects = new LinkedList<>();
		if (iterator != null) {
			while (iterator.hasNext()) {
				// get() throws on a listing error, so nothing is removed unless the whole
				// listing succeeds.
				Item item = iterator.next().get();
				objects.add(new DeleteObject(item.objectName()));
			}
		}
		// removal happens lazily while the results are iterated
		Iterable<Result<DeleteError>> results = takeIpuMinioClient()
				.removeObjects(RemoveObjectsArgs.builder().bucket(bucketEntity.getBucketName()).objects(objects).build());
		// Each result yielded here describes an object that failed to delete; failures are only
		// logged, so deleteBucket still goes on to removeBucket.
		for (Result<DeleteError> result : results) {
			DeleteError error = result.get();
			log.error("Error in deleting object " + error.objectName() + "; " + error.message());
		}
	}

	@Override
	public boolean deleteFile(String bucketName, String minioLabel, String deleteToken) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return deleteFile(bucketEntity, minioLabel, deleteToken);
	}

	@Override
	public boolean deleteFile(BucketEntity bucketEntity, String minioLabel, String deleteToken) throws Exception {
		// Same token gate as deleteBucket. When it passes, true is returned whenever removeObject
		// does not throw, without checking that the object existed.
		if(!StringUtil.isEmpty(deleteToken) && !StringUtil.isEmpty(IpuS3Util.getDeleteToken(this.dfsName)) && Objects.equal(deleteToken, IpuS3Util.getDeleteToken(this.dfsName))) {
			takeIpuMinioClient().removeObject(
					RemoveObjectArgs.builder().bucket(bucketEntity.getBucketName()).object(minioLabel).region(bucketEntity.getRegionName()).build());
			return true;
		}
		throw new IpuException("无删除权限");
	}

	/**
	 * Returns the live object stream from the client, so the caller owns it and must close it.
	 */
	@Override
	public InputStream downloadFile(BucketEntity bucketEntity, String minioLabel) throws Exception {
		return takeIpuMinioClient().getObject(
				GetObjectArgs.builder().bucket(bucketEntity.getBucketName()).region(bucketEntity.getRegionName()).object(minioLabel).build());
	}

	@Override
	public InputStream downloadFile(String bucketName, String minioLabel) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return downloadFile(bucketEntity, minioLabel);
	}

	@Override
	public boolean downloadFile(BucketEntity bucketEntity, String minioLabel, String localFile) throws Exception {
		// Streams the object into localFile through FileUtil and reports true whenever no
		// exception escapes.
		FileUtil.writeFile(downloadFile(bucketEntity, minioLabel), localFile);
		return true;
	}

	@Override
	public boolean downloadFile(String bucketName, String minioLabel, String localFile) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return downloadFile(bucketEntity, minioLabel, localFile);
	}

	/**
	 * The entity is not used; the client lists every bucket it can see, whatever the bucket name
	 * or region.
	 */
	@Override
	public List<Bucket> getAllBuckets(BucketEntity bucketEntity) throws Exception {
		return takeIpuMinioClient().listBuckets();
	}

	/**
	 * Only dfsName is set, since the entity is ignored by the overload it is passed to.
	 */
	@Override
	public List<Bucket> getAllBuckets() throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		return getAllBuckets(bucketEntity);
	}

	@Override
	public List<Item> getAllByPrefix(BucketEntity bucketEntity, String prefix, int maxNum, boolean recursive) throws Exception {
		List<Item> objectList = new ArrayList<>();
		// keys per listing are limited to 1..100, defaulting to 100
		int max;
		// Any value outside 1..DEFAULT_MAX_NUM is replaced by DEFAULT_MAX_NUM. For example, maxNum
		// 0 or -5 becomes DEFAULT_MAX_NUM, while an in-range value is kept as given.
		if(maxNum < 1 || maxNum > IpuDfsConstant.DEFAULT_MAX_NUM) {
			max = IpuDfsConstant.DEFAULT_MAX_NUM;
		} else {
			max = maxNum;
		}
		Iterable<Result<Item>> results;
		// An empty or null prefix omits the prefix argument, which lists from the bucket root.
		if(StringUtil.isEmpty(prefix)) {
			results = takeIpuMinioClient().listObjects(ListObjectsArgs.builder().bucket(bucketEntity.getBucketName()).recursive(recursive).maxKeys(max).build());
		} else {
			results = takeIpuMinioClient().listObjects(ListObjectsArgs.builder().bucket(bucketEntity.getBucketName()).prefix(prefix).recursive(recursive).maxKeys(max).build());
		}
		if (results != null) {
			Iterator<Result<Item>> iterator = results.iterator();
			if (iterator != null) {
				while (iterator.hasNext()) {
					// get() rethrows any listing error, so the method either returns all collected
					// items or fails with no partial list.
					objectList.add(iterator.next().get());
				}
			}
		}
		return objectList;
	}

	@Override
	public List<Item> getAllByPrefix(String bucketName, String prefix, int maxNum, boolean recursive) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return getAllByPrefix(bucketEntity, prefix, maxNum, recursive);
	}

	/**
	 * The HTTP method is supplied by the caller, so despite the name the signed URL can authorize
	 * uploads or deletes as well as downloads.
	 */
	@Override
	public String getDownloadUrl(BucketEntity bucketEntity, Method method, String minioLabel, int expireSeconds)
			throws Exception {
		// out-of-range expiry falls back to one day
		int expire;
		// An expiry outside [DEFAULT_MIN_EXPIRE_TIMEOUT_SECONDS,
		// DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS] is replaced by the maximum, not the nearest bound. A
		// value just below the minimum therefore yields the longest allowed expiry.
		if(expireSeconds < IpuDfsConstant.DEFAULT_MIN_EXPIRE_TIMEOUT_SECONDS || expireSeconds > IpuDfsConstant.DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS) {
			expire = IpuDfsConstant.DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS;
		} else {
			expire = expireSeconds;
		}
		return takeIpuMinioClient().getPresignedObjectUrl(
				GetPresignedObjectUrlArgs.builder()
						.bucket(bucketEntity.getBucketName())
						.region(bucketEntity.getRegionName())
						.method(method)
						.object(minioLabel)
				.expiry(expire).build());
	}

	@Override
	public String getDownloadUrl(String bucketName, Method method, String minioLabel, int expireSeconds)
			throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return getDownloadUrl(bucketEntity, method, minioLabel, expireSeconds);
	}

	@Override
	public boolean isBucketExist(BucketEntity bucketEntity) throws Exception {
		return takeIpuMinioClient().bucketExists(
				BucketExistsArgs.builder().bucket(bucketEntity.getBucketName()).region(bucketEntity.getRegionName()).build());
	}

	@Override
	public boolean isBucketExist(String bucketName) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return isBucketExist(bucketEntity);
	}

	@Override
	public boolean uploadFile(BucketEntity bucketEntity, InputStream inputStream, long length, String minioLabel,
			String contentType) throws Exception {
		// Creates the bucket on demand, so an upload never fails because its bucket is missing.
		if (!isBucketExist(bucketEntity)) {
			createBucket(bucketEntity);
		}
		takeIpuMinioClient()
				.putObject(PutObjectArgs.builder().bucket(bucketEntity.getBucketName()).region(bucketEntity.getRegionName()).object(minioLabel)
						.stream(inputStream, length, -1).contentType(contentType).build());
		return true;
	}

	@Override
	public boolean uploadFile(String bucketName, InputStream inputStream, long length, String minioLabel,
			String contentType) throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return uploadFile(bucketEntity, inputStream, length, minioLabel, contentType);
	}

	@Override
	public boolean uploadFile(BucketEntity bucketEntity, String localFile, String minioLabel, String contentType)
			throws Exception {
		InputStream input = null;
		try {
			File file = new File(localFile);
			input = new FileInputStream(file);
			if (StringUtil.isEmpty(contentType)) {
				// When no content type is given, one is taken from takeContentType using the local
				// path.
				contentType = takeContentType(localFile);
			}
			// The file length is read here, after the stream has been opened.
			uploadFile(bucketEntity, input, file.length(), minioLabel, contentType);
		} finally {
			// The stream is closed in finally, so it is released even when the upload or
			// content-type lookup throws.
			if (input != null) {
				input.close();
			}
		}
		return true;
	}

	@Override
	public boolean uploadFile(String bucketName, String localFile, String minioLabel, String contentType)
			throws Exception {
		BucketEntity bucketEntity = new BucketEntity();
		bucketEntity.setDfsName(this.dfsName);
		bucketEntity.setBucketName(bucketName);
		bucketEntity.setRegionName(IpuS3Util.getRegionName(this.dfsName));
		return uploadFile(bucketEntity, localFile, minioLabel, contentType);
	}

	/**
	 * Fetches the client from the factory by dfsName on every call, so a single public method may
	 * fetch it several times.
	 */
	private IpuMinioClient takeIpuMinioClient() throws Exception {
		return IpuDfsFactory.takeIpuMinioClient(this.dfsName);
	}
}
