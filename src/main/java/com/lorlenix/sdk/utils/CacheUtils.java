/*
 * Wraps one private SharedPreferences file as a lazily created singleton offering typed getters
 * and putters.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存(SharedPreferences)
 */
public class CacheUtils {

    private static final String SP_NAME = "wy_sdk_cache";

    private static volatile CacheUtils instance;

    private final SharedPreferences sp;

    private CacheUtils() {
        // Needs SdkUtils' application context to be set before the first getInstance call.
        sp = SdkUtils.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static CacheUtils getInstance() {
        if (instance == null) {
            synchronized (CacheUtils.class) {
                if (instance == null) {
                    instance = new CacheUtils();
                }
            }
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return sp.getLong(key, 0L);
    }

    public void put(String key, String value) {
        // apply writes asynchronously; the in-memory value is visible to the next read at once.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
