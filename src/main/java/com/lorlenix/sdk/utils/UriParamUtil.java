/*
 * Returns a query parameter of a uri, turning a missing key or any exception, such as one thrown
 * for an opaque uri, into an empty string.
 */
package com.lorlenix.sdk.utils;

import android.net.Uri;

/**
 * 读取 uri 的参数,取不到时返回 ""
 */
public class UriParamUtil {

    public static String getParam(Uri uri, String key) {
        try {
            String value = uri.getQueryParameter(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
