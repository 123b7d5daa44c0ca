package com.ai.ipu.dfs.s3;

import com.ai.ipu.dfs.s3.entity.BucketEntity;

import io.minio.http.Method;
import io.minio.messages.Bucket;
import io.minio.messages.Item;

import java.io.InputStream;
import java.util.List;

import org.apache.tika.Tika;

/**
 * Storage operations, each offered twice: once with a BucketEntity and once with a plain bucket or
 * file system name. Every method declares Exception, so callers must handle client and
 * configuration failures themselves.
 */
public interface IFs {

    /**
     * 判断桶是否存在
     *
     * @param bucketEntity
     * @return
     * @throws Exception
     */
    boolean isBucketExist(BucketEntity bucketEntity) throws Exception;

    /**
     * 判断桶是否存在
     *
     * @param bucketName
     * @return
     */
    boolean isBucketExist(String bucketName) throws Exception;

    /**
     * 创建桶
     *
     * @param bucketEntity
     * @return
     */
    boolean createBucket(BucketEntity bucketEntity) throws Exception;

    /**
     * 创建桶
     *
     * @param bucketName
     * @return
     */
    boolean createBucket(String bucketName) throws Exception;

    /**
     * 删除桶
     *
     * @param bucketEntity
     * @param deleteToken
     * @return
     */
    boolean deleteBucket(BucketEntity bucketEntity, String deleteToken) throws Exception;

    /**
     * 删除桶
     *
     * @param bucketName
     * @param deleteToken
     * @return
     */
    boolean deleteBucket(String bucketName, String deleteToken) throws Exception;

    /**
     * 获取全部bucket
     *
     * @param bucketEntity
     * @return
     */
    List<Bucket> getAllBuckets(BucketEntity bucketEntity) throws Exception;

    /**
     * 获取全部bucket
     *
     * @return
     */
    List<Bucket> getAllBuckets() throws Exception;

    /**
     * 根据文件前置查询文件
     *
     * @param bucketEntity
     * @param prefix
     * @param maxNum
     * @param recursive
     * @return
     * @throws Exception
     */
    List<Item> getAllByPrefix(BucketEntity bucketEntity, String prefix, int maxNum, boolean recursive) throws Exception;

    /**
     * 根据文件前置查询文件
     *
     * @param bucketName
     * @param prefix
     * @param maxNum
     * @param recursive
     * @return
     * @throws Exception
     */
    List<Item> getAllByPrefix(String bucketName, String prefix, int maxNum, boolean recursive) throws Exception;

    /**
     * 上传文件
     *
     * @param bucketEntity
     * @param localFile
     * @param objectName
     * @param contentType
     * @return
     */
    boolean uploadFile(BucketEntity bucketEntity, String localFile, String objectName, String contentType) throws Exception;

    /**
     * 上传文件
     *
     * @param bucketName
     * @param localFile
     * @param objectName
     * @param contentType
     * @return
     */
    boolean uploadFile(String bucketName, String localFile, String objectName, String contentType) throws Exception;

    /**
     * 上传文件
     * @param bucketEntity
     * @param inputStream
     * @param size
     * @param objectName
     * @param contentType
     * @return
     */
    boolean uploadFile(BucketEntity bucketEntity,InputStream inputStream, long size, String objectName, String contentType) throws Exception;

    /**
     * 上传文件
     * @param bucketName
     * @param inputStream
     * @param size
     * @param objectName
     * @param contentType
     * @return
     */
    boolean uploadFile(String bucketName, InputStream inputStream, long size, String objectName, String contentType) throws Exception;

    /**
     * 下载文件
     *
     * @param bucketEntity
     * @param objectName
     * @param fileName
     * @return
     */
    boolean downloadFile(BucketEntity bucketEntity, String objectName, String fileName) throws Exception;

    /**
     * 下载文件
     *
     * @param bucketName
     * @param objectName
     * @param fileName
     * @return
     * @throws Exception
     */
    boolean downloadFile(String bucketName, String objectName, String fileName) throws Exception;

    /**
     * 下载文件
     * @param bucketEntity
     * @param objectName
     * @return
     * @throws Exception
     */
    InputStream downloadFile(BucketEntity bucketEntity, String objectName) throws Exception;

    /**
     * 下载文件
     * @param bucketName
     * @param objectName
     * @return
     * @throws Exception
     */
    InputStream downloadFile(String bucketName, String objectName) throws Exception;

    /**
     * 获取下载地址
     *
     * @param bucketEntity
     * @param method
     * @param objectName
     * @param expireSeconds
     * @return
     */
    String getDownloadUrl(BucketEntity bucketEntity, Method method, String objectName, int expireSeconds) throws Exception;

    /**
     * 获取下载地址
     *
     * @param bucketName
     * @param method
     * @param objectName
     * @param expireSeconds
     * @return
     */
    String getDownloadUrl(String bucketName, Method method, String objectName, int expireSeconds) throws Exception;

    /**
     * 删除文件
     *
     * @param bucketEntity
     * @param objectName
     * @param deleteToken
     * @return
     */
    boolean deleteFile(BucketEntity bucketEntity, String objectName, String deleteToken) throws Exception;

    /**
     * 删除文件
     *
     * @param bucketName
     * @param objectName
     * @param deleteToken
     * @return
     */
    boolean deleteFile(String bucketName, String objectName, String deleteToken) throws Exception;

    /**
     * 根据文件名获取文件类型
     *
     * @param fileName
     * @return
     */
    default String takeContentType(String fileName) {
        // Tika.detect(String) guesses the type from the file name alone and never reads the file.
        // It returns "application/octet-stream" when the name gives no match. A new Tika is built
        // on every call.
        return new Tika().detect(fileName);
    }
}
