/*
 * Static helpers for placing a window on the device display. They report the display's pixel size,
 * tell whether the current configuration is portrait, and build a rectangle of a requested size
 * centred along one screen axis; getCenteredRect combines the other two.
 */
package com.lorlenix.sdk.ui.display;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 封装了显示区域的相关辅助函数，包括在屏幕中央居中显示窗口等功能
 */
public class DisplayHelper {

    //获得适合横竖屏显示区域居中的矩形区域
    public static Rect getCenteredRect(Context context, int width, int height) {
        // In portrait the rectangle is pinned to the top and centred horizontally: a 1080-wide
        // screen and a width of 600 give left (1080 - 600) / 2 = 240 and right 840. In landscape
        // the requested width runs along the vertical axis and the height along the horizontal
        // one, pinned to the left edge.
        int[] screenSize = getScreenSize(context);
        int deviceWidth = screenSize[0];
        int deviceHeight = screenSize[1];
        return isPortrait(context) ? new Rect((deviceWidth - width) / 2, 0, ((deviceWidth - width) / 2) + width, height) : new Rect(0, (deviceHeight - width) / 2, height, ((deviceHeight - width) / 2) + width);
    }

    /*
     * 获取屏幕的绝对大小（不受横竖屏状态的影响）
     * [0]为宽度，[1]为高度
     */
    public static int[] getScreenSize(Context context) {
        int[] result = new int[2];
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(
                        display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Throwable ex) {
                // 获取失败时沿用 DisplayMetrics 的宽高
            }
        }

        result[0] = width;
        result[1] = height;
        return result;
    }

    /*
     * 判断横竖视，当前显示方向是竖向时返回真
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
