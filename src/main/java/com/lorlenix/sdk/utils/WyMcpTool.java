/*
 * Reads the ZIP comment of the installed APK and returns it trimmed. It returns defValue when the
 * comment is empty or the file cannot be read, and closes the file in finally.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

/**
 * 读取 apk 的 zip 注释里的渠道信息(MCPTool 读不到时使用)
 */
public class WyMcpTool {

    public static String getChannelInfo(Context context, String password, String defValue) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getPackageCodePath());
            String comment = zipFile.getComment();
            return TextUtils.isEmpty(comment) ? defValue : comment.trim();
        } catch (Exception e) {
            return defValue;
        } finally {
            if (zipFile != null) {
                try {
                    // Errors from close are ignored, so they never replace the value already
                    // returned.
                    zipFile.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
