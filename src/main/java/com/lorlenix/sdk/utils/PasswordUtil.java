/*
 * Hashes a password as the lowercase hex MD5 of its UTF-8 bytes, using both ParamUtil.encode
 * overloads; null or empty input gives an empty string.
 */
package com.lorlenix.sdk.utils;

import android.text.TextUtils;

/**
 * 密码加密(md5,小写十六进制);发给服务器和存入本地的都是加密后的值
 */
public class PasswordUtil {

    public static String encrypt(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        return ParamUtil.encode(ParamUtil.encode(pwd));
    }
}
