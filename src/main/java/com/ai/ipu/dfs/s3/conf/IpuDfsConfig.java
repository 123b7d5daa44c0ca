/*
 * Loads file-system settings from ipu-spring-s3.xml, falling back to ipu-s3.xml, into a lazily
 * created singleton, and can also take the same data from a configuration center. parseIpuConfig
 * turns each dfs entry into name, type and attribute maps. It decrypts key and token values and
 * registers version, fixed name, tenant and a DfsEntity with BaseConfig. The static getters
 * resolve a plain name to its fixed name and read back those stored settings.
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.config.BaseConfig;
import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.dfs.s3.entity.DfsEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

@NonJavaDoc
public class IpuDfsConfig extends BaseConfig {

    private static final transient ILogger log = IpuLoggerFactory.createLogger(IpuDfsConfig.class);

    private static final String FS_CONFIG_FILE = "ipu-spring-s3.xml";

    private static final String ROOT_PATH = "dfs";
    private static final String CONFIG_PATH = "fs";
    private static final String CONFIG_PATH_PART = "fs_attr";
    private static final String CONFIG_ATTR = "config_attr";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_TYPE = "type";

    private static IpuDfsConfig config;

    /**
     * Runs once, from getInstance; parse results are only logged, the stored state lives in
     * BaseConfig.
     */
    private IpuDfsConfig() throws Exception {
        super();
        Dom4jHelper dh = null;
        try {
            dh = new Dom4jHelper(this.getClass().getClassLoader().getResourceAsStream(FS_CONFIG_FILE));
            log.debug("parseIpuConfig result:" + parseIpuConfig(dh.getAll()));
        } catch (DocumentException e) {
            boolean warning = false;
            // A nested NullPointerException is taken as the file being absent from the classpath,
            // where getResourceAsStream gives null, and leads to the ipu-s3.xml fallback; any
            // other parse error is logged with no fallback.
            if (e.getNestedException().getCause() instanceof NullPointerException) {
                try {
                    dh = new Dom4jHelper(this.getClass().getClassLoader().getResourceAsStream("ipu-s3.xml"));
                    log.debug("parseIpuConfig result:" + parseIpuConfig(dh.getAll()));
                } catch (DocumentException e2) {
                    if (e2.getNestedException().getCause() instanceof NullPointerException) {
                    	//两处配置文件都没有的处理逻辑
                    	warning = true;
                    } else {
                        log.error("装载ipu-spring-cache配置文件：ipu-s3.xml出错。", e2);
                    }
                }
            } else {
                log.error("装载ipu-spring-cache配置文件：" + FS_CONFIG_FILE + "出错。", e);
            }
            // Warns only when both files are absent, since the properties or yml settings may
            // still supply the configuration.
            if (warning) {
                //没有配置文件，提示警告
                log.warn("没有找到ipu-s3.xml、" + FS_CONFIG_FILE + "；如果application.properties或application.yml里也没有配置ipu.s3，分布式文件系统s3 api将无法正常使用。");
            }
        }
        // Recorded as the data source whether loading succeeded, fell back or failed.
        super.setDataSource(FS_CONFIG_FILE, "localFile");
    }

    /**
     * Synchronized, so concurrent first calls parse the XML only once.
     */
    public static synchronized IpuDfsConfig getInstance() throws Exception {
        if (config == null) {
            config = new IpuDfsConfig();
        }
        return config;
    }

    public static Map<String, Object> getDFSMap() throws Exception {
        return getInstance().getConfs();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getFsEntity(String fsName) throws Exception {
        // The plain name is mapped to its fixed name before the lookup.
        return ((Map<String, Object>) getDFSMap().get(getInstance().getFixedName(fsName)));
    }

    @SuppressWarnings("unchecked")
    public static String getFsAttr(String fsName, String attrName) throws Exception {
        return ((Map<String, String>) getFsEntity(fsName).get(CONFIG_PATH_PART)).get(attrName);
    }

    public static String getFsDefaultAttr(String fsName, String attrName, String defaultValue) throws Exception {
        String value = getFsAttr(fsName, attrName);
        // Only a missing attribute gets the default; an empty string is returned as is.
        return value == null ? defaultValue : value;
    }

    @SuppressWarnings("unchecked")
    public static String getFsType(String fsName) throws Exception {
        Object fs = getDFSMap().get(fsName);
        if (fs == null) {
            // No entry for the name gives null rather than an error.
            return null;
        }
        return (String) ((Map<String, Object>) fs).get("fs_type");
    }

    /**
     * Entry point for configuration-center data; source names where the data came from and
     * replaces the data source recorded by the constructor.
     */
    public static Map<String, Object> parseIpuConfig(HashMap<String, ?> data, String source) throws Exception {
        if (data == null || data.isEmpty()) {
            // Empty input is reported through IpuUtility.error with the source name in the
            // message.
            IpuUtility.error("报文为空，请检查配置中心" + source + "是否有配置数据！");
        }
        Map<String, Object> map = getInstance().parseIpuConfig(data);
        log.debug("parseIpuConfig result:" + map);
        getInstance().setDataSource(FS_CONFIG_FILE, source);
        return map;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> parseIpuConfig(Map<String, ?> data) throws Exception {
    	if (data == null || data.isEmpty()) {
            IpuUtility.error("报文为空，请检查配置文件" + FS_CONFIG_FILE);
        }
        Map<String, Object> ipuConfig = new HashMap<String, Object>();
        List<Map<String, Object>> configs = (List<Map<String, Object>>) data.get(ROOT_PATH);
        for (Map<String, Object> config : configs) {
            Map<String, Object> fsMap = new HashMap<String, Object>();
            Map<String, String> configAttr = new HashMap<String, String>();
            Map<String, String> fsAttrMap = (Map<String, String>) config.get(CONFIG_PATH_PART);
            List<Map<String, Object>> fsList = (List<Map<String, Object>>) config.get("fs");
            // Entries without config_attr are skipped; a repeated attribute name keeps the last
            // value.
            for (Map<String, Object> map : fsList) {
                if (map.get(CONFIG_ATTR) != null) {
                    Map<String, String> configValue = (Map<String, String>) map.get(CONFIG_ATTR);
                    configAttr.put(configValue.get(ATTR_NAME), configValue.get(ATTR_VALUE));
                }
            }
            String fsName = fsAttrMap.get(ATTR_NAME); // 文件系统名称
            String fsType = fsAttrMap.get(ATTR_TYPE); // 文件系统类型, s3
            // A file system without a version attribute is registered as "0.0".
            String version = configAttr.getOrDefault("version", "0.0");
            setVersion(fsName, version);
            String encryptAccessKey = configAttr.get("AccessKey");
            // Key and token values arrive encrypted and are replaced in place by
            // DES.decryptString; absent or empty values stay as they are.
            if (!StringUtil.isEmpty(encryptAccessKey)) {
                configAttr.put("AccessKey", DES.decryptString(encryptAccessKey, null));
            }
            String encryptSecretKey = configAttr.get("SecretKey");
            if (!StringUtil.isEmpty(encryptSecretKey)) {
                configAttr.put("SecretKey", DES.decryptString(encryptSecretKey, null));
            }
            String encryptDeleteToken = configAttr.get("DeleteToken");
            if (!StringUtil.isEmpty(encryptDeleteToken)) {
                configAttr.put("DeleteToken", DES.decryptString(encryptDeleteToken, null));
            }
            fsMap.put(CONFIG_PATH_PART, configAttr);
            // Must run before the tenant and confs are stored, since both are keyed by
            // getFixedName(fsName).
            super.setFixedName(fsName, version);
            super.setTenantId(super.getFixedName(fsName), configAttr.get("tenantId"));
            DfsEntity dfsEntity = new DfsEntity();
            // fsMap holds only the fs_attr entry at this point, so the lambda runs once and fills
            // dfsEntity from the decrypted attributes.
            fsMap.entrySet().forEach(e -> {
                Map<String, Object> fs = (Map<String, Object>) e.getValue();
                dfsEntity.setDfsName(fsName);
                dfsEntity.setDfsType(fsType);
                dfsEntity.setAccessKey((String) fs.get("AccessKey"));
                dfsEntity.setSecretKey((String) fs.get("SecretKey"));
                dfsEntity.setDfsUrl((String) fs.get("DfsUrl"));
                dfsEntity.setRegionName((String) fs.get("RegionName"));
                dfsEntity.setDeleteToken((String) fs.get("DeleteToken"));
                // Insecure is parsed with Boolean.valueOf: "true" in any case gives true, anything
                // else or an absent value gives false.
                dfsEntity.setInsecure(Boolean.valueOf((String)fs.getOrDefault("Insecure", "false")));
            });
            // BaseConfig keeps the DfsEntity under the fixed name, while the returned map keeps
            // fsMap under the plain name.
            super.setConfs(super.getFixedName(fsName), dfsEntity);
            ipuConfig.put(fsName, fsMap);
        }
        return ipuConfig;
    }

    public static String getTenantID(String fsName) throws Exception {
        // The tenant is read by fixed name, matching how parseIpuConfig stored it.
        return getInstance().getTenantId(getInstance().getFixedName(fsName));
    }

    /**
     * 获取固定的文件系统名称
     * 
     * @param fsName 文件系统名称
     * @return 文件系统名称
     * @throws Exception
     */
    public static String getFixedDfsName(String fsName)
            throws Exception {
        return getInstance().getFixedName(fsName);
    }
}
