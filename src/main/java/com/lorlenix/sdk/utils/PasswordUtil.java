package com.lorlenix.sdk.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 密码加密(md5,小写十六进制);发给服务器和存入本地的都是加密后的值
 */
public class PasswordUtil {

    public static String encrypt(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.logError(e + "");
            return "";
        }
    }
}
