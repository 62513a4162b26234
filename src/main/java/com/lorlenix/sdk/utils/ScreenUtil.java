/*
 * Gathers display sizes, system UI flags, device identifiers and a few cached timestamps for the
 * SDK. The plain size helpers read the application context's resource metrics, while the real and
 * display variants ask the default display of the window service. Identifiers come from the
 * telephony service, Settings.Secure and OaidHelper. The immersive helpers OR flags onto the decor
 * view's current visibility, so flags set earlier are kept. showAdView passes a body from
 * RequestBuilder to ApiRequestManager.
 */
package com.lorlenix.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;

/**
 * 屏幕、状态栏与设备信息
 */
public class ScreenUtil {

    /**
     * Hides both the status bar and the navigation bar. The sticky flag keeps them hidden again
     * after a swipe shows them, and the layout flags size content as if the bars were absent.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static DisplayMetrics getMetrics() {
        return SdkUtils.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * When real is true, getRealMetrics measures the whole display including the bars. When false,
     * getMetrics leaves out the areas the system reserves, such as the navigation bar.
     */
    private static DisplayMetrics getDisplayMetrics(boolean real) {
        WindowManager wm = (WindowManager) SdkUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (real) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel, because the cast alone would truncate. With density 2.75,
        // 10dp gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static float getScale() {
        return getMetrics().density;
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Independent of orientation: a 1080x2340 screen gives 2340 for the long side and 1080 for the
     * short side in both portrait and landscape.
     */
    public static int getScreenLongSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static int getScreenShortSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    //含状态栏、导航栏的整屏尺寸
    public static int getRealWidth() {
        return getDisplayMetrics(true).widthPixels;
    }

    public static int getRealHeight() {
        return getDisplayMetrics(true).heightPixels;
    }

    //应用可用的显示区域
    public static int getDisplayWidth() {
        return getDisplayMetrics(false).widthPixels;
    }

    public static int getDisplayHeight() {
        return getDisplayMetrics(false).heightPixels;
    }

    //沉浸式：隐藏状态栏和导航栏
    public static void setImmersive(View decorView) {
        // ORing keeps flags set elsewhere, and applying the same flags twice changes nothing.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | IMMERSIVE_FLAGS);
    }

    //内容延伸到状态栏下
    public static void setTransparentStatusBar(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    //弹窗关闭后恢复游戏窗口的沉浸式
    public static void resetStatusBar(Window window) {
        // Only reapplies the immersive flags on the window's decor view; no flag is cleared.
        setImmersive(window.getDecorView());
    }

    public static void setFullScreen(Window window) {
        // Sets the window-level fullscreen flag in addition to the view-level immersive flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setImmersive(window.getDecorView());
    }

    public static String getAppName() {
        Context context = SdkUtils.getAppContext();
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) SdkUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // API 26 and above use getImei; older versions use getDeviceId. A missing phone-state
            // permission throws SecurityException, which becomes an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei();
            }
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // Android 10 起普通应用读不到 IMEI
            LogUtil.log("getImei: " + e);
            return "";
        }
    }

    public static String getOaid() {
        return OaidHelper.getOaid();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(SdkUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string, so callers and request bodies always get a string.
        return androidId == null ? "" : androidId;
    }

    //前后台切换时间，留在本地缓存
    public static void saveStatus(String fgTime, String bgTime) {
        // Empty values are skipped, so passing "" for one time updates only the other key.
        if (!TextUtils.isEmpty(fgTime)) {
            CacheUtils.getInstance().put("WY_FOREGROUND_TIME", fgTime);
        }
        if (!TextUtils.isEmpty(bgTime)) {
            CacheUtils.getInstance().put("WY_BACKGROUND_TIME", bgTime);
        }
    }

    //退出游戏时间，留在本地缓存
    public static void recordExitTime(String fgTime, String exitTime) {
        // Passing "" as the background time means only the foreground time and the exit time are
        // written.
        saveStatus(fgTime, "");
        CacheUtils.getInstance().put("WY_EXIT_TIME", exitTime);
    }

    //广告展示上报
    public static void showAdView(String gls, String name, String onTime, String offTime, String msgId) {
        // The anonymous observer overrides nothing, so the response is not handled here.
        ApiRequestManager.getInstance().adView(RequestBuilder.getInstance().adViewRequest(gls, name, onTime, offTime, msgId), new WyObserver<ResponseBody>() {
        });
    }
}
