/*
 * One process-wide map of values by key, reached through getInstance; put is synchronized so
 * several threads can store into it, and a repeated key replaces the old value.
 */
package com.telvovex.sdk.common.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory for the whole process, under a key.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
