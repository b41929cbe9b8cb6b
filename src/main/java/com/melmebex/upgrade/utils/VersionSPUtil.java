/*
 * Reads and writes string and boolean entries in one private SharedPreferences file, whose name
 * comes from AppConfig.
 */
package com.melmebex.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmebex.common.AppConfig;

/**
 * 版本信息存储
 */
public class VersionSPUtil {

    private SharedPreferences sp;

    public VersionSPUtil(Context context) {
        sp = context.getSharedPreferences(AppConfig.VERSION_SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void save(String key, String value) {
        // commit writes synchronously and blocks until the file is written, and its boolean result
        // is discarded here and in the other writers.
        sp.edit().putString(key, value).commit();
    }

    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void clearAll() {
        sp.edit().clear().commit();
    }
}
