/*
 * Resolves per-DFS connection settings (URL, access and secret keys, region, delete token and
 * insecure flag) from two sources: the injected IpuS3Yml bean and the entity map held by
 * IpuDfsConfig. The Spring container must create this component and run init before the static
 * getters can see the yml; until then every getter reads only through getDfsEntity. Each getter
 * prefers the yml value. It calls getDfsEntity only when the requested name equals the yml fs
 * name, ignoring case, and that yml value is blank.
 */
package com.ai.ipu.dfs.s3.util;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.dfs.s3.conf.IpuDfsConfig;
import com.ai.ipu.dfs.s3.conf.IpuS3Yml;
import com.ai.ipu.dfs.s3.entity.DfsEntity;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.jsoup.helper.StringUtil;
import org.springframework.stereotype.Component;

@Component
public class IpuS3Util {
    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(IpuS3Util.class);

    /**
     * Read through the static instance; when it is null, every getter goes straight to
     * getDfsEntity.
     */
    @Resource
    IpuS3Yml ipuS3Yml;

    /**
     * Allows the yml to be set outside injection; the static getters see it once init has
     * published this instance.
     */
    public void setIpuS3Yml(IpuS3Yml ipuS3Yml) {
        this.ipuS3Yml = ipuS3Yml;
    }

    private static IpuS3Util ipuS3Util;

    @PostConstruct
    public void init() {
        // Publishes the container-managed instance so the static methods can reach its injected
        // yml; a later instance replaces an earlier one.
        ipuS3Util = this;
    }

    /**
     * 获取配置文件里的dfs名，没有配置文件时返回缺省名
     */
    public static String getDfsName() {
        // Without the bean or its yml, the name falls back to the same default name that
        // getDfsEntity uses as its fallback entry.
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            return ipuS3Util.ipuS3Yml.getFsName();
        }
        return IpuDfsConstant.DEFAULTD_DFS_NAME;
    }

    /**
     * 根据不同的value配置，动态获取url
     */
    public static String getDfsUrl(String fsName) throws Exception {
        // 先从配置文件里获取，配置文件配了就返回，没有配置就会去配置中心取
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            // 请求的是配置文件里的dfs名时，配置为空才去配置中心取；否则直接返回配置文件里的值
            if (fsName.equalsIgnoreCase(ipuS3Util.ipuS3Yml.getFsName())) {
                if (StringUtil.isBlank(ipuS3Util.ipuS3Yml.getDfsUrl())) {
                    return getDfsEntity(fsName).getDfsUrl();
                } else {
                    return ipuS3Util.ipuS3Yml.getDfsUrl();
                }
            } else {
                // A name other than the yml fs name still gets the yml URL, even when that URL is
                // blank.
                return ipuS3Util.ipuS3Yml.getDfsUrl();
            }
        }
        // 缺省情况
        return getDfsEntity(fsName).getDfsUrl();
    }

    /**
     * 获得key
     */
    public static String getAccessKey(String fsName) throws Exception {
        // Same precedence as getDfsUrl; fsName must be non-null here because equalsIgnoreCase is
        // called on it.
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            if (fsName.equalsIgnoreCase(ipuS3Util.ipuS3Yml.getFsName())) {
                if (StringUtil.isBlank(ipuS3Util.ipuS3Yml.getAccessKey())) {
                    return getDfsEntity(fsName).getAccessKey();
                } else {
                    // Yml keys are decrypted on every call, while values taken from the entity are
                    // returned as stored.
                    return DES.decryptString(ipuS3Util.ipuS3Yml.getAccessKey(), null);
                }
            } else {
                return DES.decryptString(ipuS3Util.ipuS3Yml.getAccessKey(), null);
            }
        }
        // When neither the requested name nor the default entry is in the map, getDfsEntity
        // returns null and this call throws NullPointerException.
        return getDfsEntity(fsName).getAccessKey();
    }

    /**
     * 获得secretKey
     */
    public static String getSecretKey(String fsName) throws Exception {
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            if (fsName.equalsIgnoreCase(ipuS3Util.ipuS3Yml.getFsName())) {
                if (StringUtil.isBlank(ipuS3Util.ipuS3Yml.getSecretKey())) {
                    return getDfsEntity(fsName).getSecretKey();
                } else {
                    return DES.decryptString(ipuS3Util.ipuS3Yml.getSecretKey(), null);
                }
            } else {
                return DES.decryptString(ipuS3Util.ipuS3Yml.getSecretKey(), null);
            }
        }
        return getDfsEntity(fsName).getSecretKey();
    }

    /**
     * 获得regionName
     */
    public static String getRegionName(String fsName) throws Exception {

        // The region name is taken from the yml as plain text, unlike the keys and the token, so
        // no decryption is applied.
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            if (fsName.equalsIgnoreCase(ipuS3Util.ipuS3Yml.getFsName())) {
                if (StringUtil.isBlank(ipuS3Util.ipuS3Yml.getRegionName())) {
                    return getDfsEntity(fsName).getRegionName();
                } else {
                    return ipuS3Util.ipuS3Yml.getRegionName();
                }
            } else {
                return ipuS3Util.ipuS3Yml.getRegionName();
            }
        }
        return getDfsEntity(fsName).getRegionName();
    }

    /**
     * 获得删除验证token
     */
    public static String getDeleteToken(String fsName) throws Exception {

        // The delete token follows the key pattern: decrypted when it comes from the yml, returned
        // as stored when it comes from the entity.
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            if (fsName.equalsIgnoreCase(ipuS3Util.ipuS3Yml.getFsName())) {
                if (StringUtil.isBlank(ipuS3Util.ipuS3Yml.getDeleteToken())) {
                    return getDfsEntity(fsName).getDeleteToken();
                } else {
                    return DES.decryptString(ipuS3Util.ipuS3Yml.getDeleteToken(), null);
                }
            } else {
                return DES.decryptString(ipuS3Util.ipuS3Yml.getDeleteToken(), null);
            }
        }
        return getDfsEntity(fsName).getDeleteToken();
    }

    /**
     * 是否为非安全链接
     */
    public static boolean isInsecure(String fsName) throws Exception {
        if (ipuS3Util != null && ipuS3Util.ipuS3Yml != null) {
            if (fsName.equalsIgnoreCase(ipuS3Util.ipuS3Yml.getFsName())) {
                if (StringUtil.isBlank(ipuS3Util.ipuS3Yml.getInsecure())) {
                    // Unlike the other getters, this one answers false for a null entity;
                    // getDfsEntity is called twice, so the map is read twice.
                    return getDfsEntity(fsName) != null ? getDfsEntity(fsName).isInsecure() : false;
                } else {
                    // Boolean.valueOf gives true only for "true", ignoring case; any other text,
                    // including null, gives false.
                    return Boolean.valueOf(ipuS3Util.ipuS3Yml.getInsecure());
                }
            } else {
                return Boolean.valueOf(ipuS3Util.ipuS3Yml.getInsecure());
            }
        }
        return getDfsEntity(fsName) != null ? getDfsEntity(fsName).isInsecure() : false;

    }

    /**
     * 获取dfs属性
     *
     * @param dfsName dfs名
     */
    public static DfsEntity getDfsEntity(String dfsName) throws Exception {
        // Entries are stored under their fixed names, so every lookup goes through getFixedDfsName.
        if (!IpuDfsConfig.getDFSMap().containsKey(IpuDfsConfig.getFixedDfsName(dfsName))) {
            // A missing name other than the default falls back to the default entry; this check
            // compares the unfixed name exactly and case-sensitively.
            if (!IpuDfsConstant.DEFAULTD_DFS_NAME.equals(dfsName)) {
                // This lookup returns null if the default entry is also absent; only a direct
                // request for the default name throws.
                return (DfsEntity) IpuDfsConfig.getDFSMap().get(IpuDfsConfig.getFixedDfsName(IpuDfsConstant.DEFAULTD_DFS_NAME));
            }
            LOGGER.error("没有在ipu-s3.xml或ipu-spring-s3.xml里找到缺省配置");
            throw new IpuException("没有在ipu-s3.xml或ipu-spring-s3.xml里找到缺省配置");
        }
        return (DfsEntity) IpuDfsConfig.getDFSMap().get(IpuDfsConfig.getFixedDfsName(dfsName));
    }

}
