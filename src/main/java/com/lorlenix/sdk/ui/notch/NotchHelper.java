/*
 * Lets an activity draw into the display cutout and reports where the cutout is. setFullScreen
 * opts the window into the short-edge cutout mode on API 28 and later before applying ScreenUtil's
 * full-screen flags. getNotchInfo reads the cutout rectangles after the window is attached and
 * passes them to a NotchListener.
 */
package com.lorlenix.sdk.ui.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lorlenix.sdk.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * 刘海屏：全屏时内容铺到刘海区域，读取刘海位置
 */
public class NotchHelper {

    private volatile static NotchHelper instance;

    private NotchHelper() {
    }

    public static NotchHelper getInstance() {
        if (instance == null) {
            synchronized (NotchHelper.class) {
                if (instance == null) {
                    instance = new NotchHelper();
                }
            }
        }
        return instance;
    }

    public void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // The cutout layout mode exists only from API 28; older devices get just the full-screen
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        ScreenUtil.setFullScreen(window);
    }

    //窗口贴上后才能读到刘海，结果在主线程回调
    public void getNotchInfo(Activity activity, final NotchScreen.NotchListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting to the decor view defers the read until the view is attached, when
        // getRootWindowInsets can return insets.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                NotchScreen.NotchInfo info = new NotchScreen.NotchInfo();
                info.rects = new ArrayList<Rect>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    // Insets may still be null, and a device without a cutout returns no
                    // DisplayCutout; both cases leave the list empty.
                    DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
                    if (cutout != null) {
                        info.rects.addAll(cutout.getBoundingRects());
                    }
                }
                // Always called, with a non-null list that is empty below API 28 or when no cutout
                // is found.
                listener.onResult(info);
            }
        });
    }
}
