/*
 * Applies the colors configured in SdkConfig to views: a rounded background color, a text color,
 * and a theme tint whose form depends on the view's class name. Each public method does nothing
 * when its SdkConfig string is empty. Each one catches exceptions, so a styling failure is only
 * printed. Colors that cannot be parsed become the wy_white resource color through
 * SdkUtils.parseColor.
 */
package com.lorlenix.sdk.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.base.SdkConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewStyleUtils {

    public static void applyRoundedBackground(View view) {
        if (!TextUtils.isEmpty(SdkConfig.layoutBackgroundColor)) {
            try {
                // Matching is by substring of the runtime class name. Any class whose name
                // contains RelativeLayout or LinearLayout qualifies, while a layout subclass with
                // another name is left alone.
                if (view.getClass().getName().contains("RelativeLayout") || view.getClass().getName().contains("LinearLayout")) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    // GradientDrawable takes the radius in pixels, so the visible rounding varies
                    // with screen density.
                    gradientDrawable.setCornerRadius(18);
                    gradientDrawable.setColor(SdkUtils.parseColor(SdkConfig.layoutBackgroundColor));
                    view.setBackground(gradientDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // StateListDrawable's state accessors are hidden, so they are called through reflection.
    private static void tintStateDrawable(View view, String colorString) {
        // Assumes the background is a StateListDrawable. A ClassCastException here is not among
        // the caught types but is caught by applyTintColor's catch.
        StateListDrawable stateDrawable = (StateListDrawable) view.getBackground();
        try {
            Method getStateCount = StateListDrawable.class.getDeclaredMethod("getStateCount");
            Method getStateSet = StateListDrawable.class.getDeclaredMethod("getStateSet", int.class);
            Method getStateDrawable = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);
            int stateCount = (int) getStateCount.invoke(stateDrawable);
            for (int i = 0; i < stateCount; i++) {
                int[] states = (int[]) getStateSet.invoke(stateDrawable, i);
                // A state entry with no conditions is the default state. Its drawable is recolored
                // with setColor, which requires it to be a GradientDrawable.
                if (states == null || states.length == 0) {
                    ((GradientDrawable) getStateDrawable.invoke(stateDrawable, i)).setColor(SdkUtils.parseColor(colorString));
                    continue;
                }
                for (int j = 0; j < states.length; j++) {
                    // A positive attribute id means the state must be on, e.g. pressed. The first
                    // such id gives the entry the wy_font_common_2 filter and stops the scan.
                    // Negative ids, meaning "state off", get the theme color. So {-pressed} ends
                    // tinted with the theme color, and {pressed} ends tinted with
                    // wy_font_common_2.
                    if (states[j] > 0) {
                        ((Drawable) getStateDrawable.invoke(stateDrawable, i)).setColorFilter(SdkUtils.getColor(SdkUtils.getResourceId("wy_font_common_2", "color")), PorterDuff.Mode.SRC_ATOP);
                        break;
                    } else {
                        ((Drawable) getStateDrawable.invoke(stateDrawable, i)).setColorFilter(SdkUtils.parseColor(colorString), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        } catch (
                NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }
    }

    /**
     * Applies the configured text color to any TextView, regardless of its class name.
     */
    public static void applyTextColor(TextView view) {
        if (!TextUtils.isEmpty(SdkConfig.textColor)) {
            try {
                view.setTextColor(SdkUtils.parseColor(SdkConfig.textColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyTintColor(View view) {
        if (!TextUtils.isEmpty(SdkConfig.themeColor)) {
            try {
                // The checks run in order, so a class whose name contains "Button" always takes
                // the state-drawable path, even if it also extends TextView.
                if (view.getClass().getName().contains("Button")) {
                    tintStateDrawable(view, SdkConfig.themeColor);
                } else if (view.getClass().getName().contains("ImageView")) {
                    ((ImageView) view).setColorFilter(SdkUtils.parseColor(SdkConfig.themeColor));
                } else if (view.getClass().getName().contains("TextView")) {
                    ((TextView) view).setTextColor(SdkUtils.parseColor(SdkConfig.themeColor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 背景与主题色一起设置;两者都按类名判断,不适用的那一个不起作用
    public static void applyStyle(View view) {
        // Background first, then tint. A view usually matches at most one of the two by class
        // name, so the other call has no effect.
        applyRoundedBackground(view);
        applyTintColor(view);
    }
}
