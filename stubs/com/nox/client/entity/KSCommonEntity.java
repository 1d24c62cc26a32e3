package com.nox.client.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor client library's generic entity: named parameters.
 */
public class KSCommonEntity extends KSBaseEntity {
    private Map<String, Object> paramMap = new HashMap<String, Object>();

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public Object getParams(String key) {
        return paramMap.get(key);
    }

    public void setParams(String key, Object value) {
        paramMap.put(key, value);
    }
}
