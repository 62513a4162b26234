/*
 * Writes info, error and warning logs under one shared tag.
 */
package com.lorlenix.sdk.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "WySDK";

    public static void log(String msg) {
        // Appending "" turns a null msg into "null", so Log never gets a null message.
        Log.i(TAG, msg + "");
    }

    public static void logError(String msg) {
        Log.e(TAG, msg + "");
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg + "");
    }
}
