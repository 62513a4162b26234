/*
 * Shows short or long toasts with the application context, posting the work through
 * MainThreadHandler.runOnMainThread; null or empty messages show nothing.
 */
package com.lorlenix.sdk.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorlenix.sdk.ui.dialog.MainThreadHandler;

/**
 * 吐司(总在主线程用 Application 的 context 弹出)
 */
public class ToastUtil {

    public static void show(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(String msg) {
        // Logs before the emptiness check, so an empty message is still logged even though no
        // toast appears.
        LogUtil.logError(msg);
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    private static void showToast(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkUtils.getAppContext(), msg, duration).show();
            }
        });
    }
}
