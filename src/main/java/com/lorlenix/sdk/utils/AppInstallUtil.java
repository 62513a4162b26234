/*
 * Tests whether a package is installed by asking PackageManager for its info.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用是否已安装
 */
public class AppInstallUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
