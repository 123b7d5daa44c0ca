/*
 * Stand-in for the maker's framework config base: keeps the parsed settings by fixed name (the name
 * plus its version), with the version, tenant id and data source of each.
 */
package com.ai.ipu.basic.config;

import java.util.HashMap;
import java.util.Map;

public class BaseConfig {
    private final Map<String, Object> confs = new HashMap<String, Object>();
    private final Map<String, String> versions = new HashMap<String, String>();
    private final Map<String, String> fixedNames = new HashMap<String, String>();
    private final Map<String, String> tenantIds = new HashMap<String, String>();
    private final Map<String, String> dataSources = new HashMap<String, String>();

    public void setDataSource(String file, String source) {
        dataSources.put(file, source);
    }

    public void setVersion(String name, String version) {
        versions.put(name, version);
    }

    public void setFixedName(String name, String version) {
        fixedNames.put(name, name + "_" + version);
    }

    public String getFixedName(String name) {
        return fixedNames.getOrDefault(name, name);
    }

    public void setTenantId(String fixedName, String tenantId) {
        tenantIds.put(fixedName, tenantId);
    }

    public String getTenantId(String fixedName) {
        return tenantIds.get(fixedName);
    }

    public void setConfs(String fixedName, Object value) {
        confs.put(fixedName, value);
    }

    public Map<String, Object> getConfs() {
        return confs;
    }
}
