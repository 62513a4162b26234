/*
 * Result type and callback through which NotchHelper.getNotchInfo delivers the cutout rectangles.
 */
package com.lorlenix.sdk.ui.notch;

import android.graphics.Rect;

import java.util.List;

/**
 * 刘海屏信息
 */
public class NotchScreen {

    public interface NotchListener {
        void onResult(NotchInfo notchInfo);
    }

    public static class NotchInfo {
        //刘海区域，没有刘海时为空列表
        public List<Rect> rects;
    }
}
