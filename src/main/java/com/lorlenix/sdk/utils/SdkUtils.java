package com.lorlenix.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

public class SdkUtils {

    public static String sdkVersion = "3.1.9";
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static long lastClickTime;

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getAppContext(), resId);
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        int i = defaultValue;
        try {
            i = Integer.parseInt(str);
        } catch (Exception e) {
            LogUtil.logError(e + "");
        }
        return i;
    }

    public static int getResourceId(String item, String type) {
        return getAppContext().getResources().getIdentifier(item, type, appContext.getPackageName());
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException("please invoke the wy application method first");
        }
        return appContext;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw null;
        }
        return obj;
    }

    public static String getFormattedString(@StringRes int resid, Object... formatArgs) {
        return getAppContext().getString(resid, formatArgs);
    }

    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    public static void saveUserInfo(ResultLoginBody resultLoginBody, UserInfo sdkUserInfo) {
        if (resultLoginBody != null && resultLoginBody.getUser() != null) {
            if (resultLoginBody.getUser().getId() != null) {
                SdkConfig.loginUid = resultLoginBody.getUser().getId();
            }
            if (resultLoginBody.getUser().getToken() != null) {
                SdkConfig.loginToken = resultLoginBody.getUser().getToken();
            }
            if (resultLoginBody.getUser().getName() == null) {
                return;
            }
            SdkConfig.loginAccount = resultLoginBody.getUser().getName();
        } else if (sdkUserInfo != null) {
            if (sdkUserInfo.getUid() != null) {
                SdkConfig.loginUid = sdkUserInfo.getUid();
            }
            if (sdkUserInfo.getToken() != null) {
                SdkConfig.loginToken = sdkUserInfo.getToken();
            }
            if (sdkUserInfo.getAccount() == null) {
                return;
            }
            SdkConfig.loginAccount = sdkUserInfo.getAccount();
        }
    }

    public static void dial(String str) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + str));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    public static boolean isActivityInvalid(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return false;
            }
            LogUtil.logError("activity is null");
            return true;
        } else if (activity == null || activity.isFinishing()) {
            LogUtil.logError("activity is null");
            return true;
        } else {
            return false;
        }
    }

    public static float getDimension(@DimenRes int id) {
        return getAppContext().getResources().getDimension(id);
    }

    public static int toIntOrZero(Object obj) {
        return obj == null ? 0 : parseIntOrDefault(obj.toString(), 0);
    }

    public static boolean isDebuggable() {
        try {
            return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            LogUtil.logError("context is null");
            return true;
        } else if (context instanceof Activity) {
            return isActivityInvalid((Activity) context);
        } else {
            return false;
        }
    }

    public static boolean isValidString(String str) {
        return (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim()) || str.equals("0") || str.contains("\u0000")) ? false : true;
    }

    public static boolean containsOnlyChars(String str, String chars) {
        boolean flag = true;
        for (int i = 0; i < str.length(); i++) {
            if (chars.indexOf(str.charAt(i)) == -1) {
                flag = false;
            }
        }
        return flag;
    }

    public static int getInteger(@IntegerRes int id) {
        return getAppContext().getResources().getInteger(id);
    }

    public static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 浮层地址:去掉首尾空白,仍是编码形式(没有 "://")时再解码一次
    public static String formatUrl(String url) {
        String result = url.trim();
        if (!result.contains("://") && result.contains("%")) {
            result = urlDecode(result);
        }
        return result;
    }

    public static boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String packageName = getAppContext().getPackageName();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
                if (appProcessInfo.processName.equals(packageName) && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcessInfo.importance) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static int getStyleId(String name) {
        if (appContext == null) {
            return 0;
        }
        return getResourceId(name, "style");
    }

    public static String getStringById(@StringRes int id) {
        return getAppContext().getString(id);
    }

    // True when called again less than a second after the previous call (or the clock went back).
    public static boolean isFastClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastClickTime;
        if (elapsed >= 0 && elapsed >= 1000) {
            lastClickTime = currentTimeMillis;
            return false;
        }
        lastClickTime = currentTimeMillis;
        return true;
    }

    public static Animation createShakeAnimation(int cycleIntPut) {
        Animation translateAnimation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translateAnimation.setInterpolator(new CycleInterpolator(cycleIntPut));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public static boolean isIdCard(@NonNull String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String reg = "\\d{15}(\\d{2}[0-9xX])?";
        return id.matches(reg);
    }

    public static boolean isMatchRegex(String str) {
        return Pattern.compile(getStringById(getResourceId("wy_regex", "string"))).matcher(str).matches();
    }

    public static boolean isPhoneNumber(@NonNull String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return id.matches("^(1)\\d{10}$");
    }

    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        if (str.indexOf(".") > 0) {
            if (str.indexOf(".") != str.lastIndexOf(".")) {
                return false;
            }
            if (str.split("\\.").length != 2) {
                return false;
            }
            str = str.replace(".", "");
        }
        return pattern.matcher(str).matches();
    }

    /**
     * url 与 pageUrl 同协议同主机时为 true(只有这样的页面留在带 SDK 接口的 webView 中)
     */
    public static boolean isSameSite(String url, String pageUrl) {
        Uri uri = Uri.parse(url);
        Uri pageUri = Uri.parse(pageUrl);
        return TextUtils.equals(uri.getScheme(), pageUri.getScheme()) && TextUtils.equals(uri.getHost(), pageUri.getHost());
    }

    public static void openUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return getColor(getResourceId("wy_white", "color"));
        }
    }
}
