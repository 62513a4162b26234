/*
 * Serves as the static entry point a host game calls. Each method checks its arguments and thread,
 * stores the caller's listener in a static field, and passes the work to WyMiddle, FusionUtil and
 * other helpers. Startup runs init, then getPermission, then optionally the permission dialog and
 * onRequestPermissionsResult, then initAfterGetPermission and finally WyMiddle.init. The host
 * activity must forward its lifecycle callbacks here: onCreate must run before init, and onResume
 * before login, because static flags gate both. Foreground state kept between onStop and onResume
 * decides when the message subscription is dropped and restored.
 */
package com.lorlenix.sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.MiniGameListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.api.listener.RegisterAccountListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.subscribe.WyMqttService;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.notch.NotchHelper;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.FileUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

/**
 * All state is static, so there is one SDK session per process. Each listener field holds only the
 * most recent caller's listener.
 */
public class WySDK {

    /**
     * Request code passed to requestPermissions; requestPermissionsResult updates permission flags
     * only for results carrying this code.
     */
    private static final int WY_REQUEST_CODE = 33;
    /**
     * When set, getWyApi returns this instance instead of asking WyMiddle.
     */
    public static IWXAPI iwxapi;
    /**
     * Remembered by getPermission so a later permission result can resume initialization without
     * the caller passing the activity again.
     */
    private static Activity mainActivity;
    /**
     * Listener fields are stored statically so a result that arrives later can still be delivered.
     * Any new call to the matching method replaces the previous listener.
     */
    public static CallBackListener<String> sCallBackListenerPrivacyPolicy;
    public static CallBackListener<String> sCallBackListenerInit;

    public static CallBackListener<WyUserInfo> sCallBackListenerFusionSdkLogin;
    public static CallBackListener<WyUserInfo> sCallBackListenerLoginInfo;
    public static RegisterAccountListener sRegisterAccountListener;
    public static SwitchAccountListener sSwitchAccountListener;
    public static OnExitListener sOnExitListener;

    public static CallBackListener<String> sCallBackListenerPay;
    public static CallBackListener<String> sCallBackListenerFusionPay;

    public static CallBackListener<String> sCallBackListenerCoinPay;

    public static CallBackListener<RealNameInfo> sCallBackListenerRealName;
    public static CallBackListener<String> sShowAdsListener;
    public static MiniGameListener mMiniGameListener;

    /**
     * Set true by onResume; login refuses to run until it is true.
     */
    private static boolean isOnResume;

    /**
     * Starts true and is recomputed in onStop. onResume uses a false value to detect a return from
     * the background.
     */
    public static boolean isForeground = true;
    /**
     * Set by onCreate; init returns early while it is false.
     */
    private static boolean isOnCreate;

    /**
     * Returns false on every call.
     */
    public static boolean isSurportAds() {
        LogUtil.log("");
        return false;
    }

    /***
     * 初始化
     *
     * @param appId    APP_ID
     * @param secret   APP_SECRET
     * @param activity 当前activity容器
     * @param listener 回调
     */
    public static void init(String appId, String secret, @NonNull Activity activity, CallBackListener<String> listener) {
        // Defaults fullScreenSetting to true, so missing permissions trigger the permission prompt
        // before initialization continues.
        init(appId, secret, activity, true, listener);
    }

    public static void init(String appId, String secret, @NonNull Activity activity, boolean fullScreenSetting, CallBackListener<String> listener) {
        // Rejects init when onCreate was never forwarded, because lifecycle tracking would be
        // incomplete.
        if (!isOnCreate) {
            ToastUtil.show("接入错误，WyGame.onCreate()方法未调用");
            LogUtil.log("接入错误，WyGame.onCreate()方法未调用");
            return;
        }
        // The init state is set to 1 before the parameters are validated, so it stays 1 even when
        // the parameter check below rejects the call. requestPermissionsResult checks for state 1
        // before resuming initialization.
        WyMiddle.setInitState(1);
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret)) {
            ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_init_parameter_error", "string")));
            LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_init_parameter_error", "string")));
            return;
        }
        LogUtil.log("init: " + activity.toString());
        // Credentials go both into SdkConfig for immediate use and into the cache for later reads.
        SdkConfig.appId = appId;
        CacheUtils.getInstance().put("WY_APP_ID", appId);
        SdkConfig.appSecret = secret;
        CacheUtils.getInstance().put("WY_APP_SECRET", secret);
        sCallBackListenerInit = listener;
        // Initialization continues asynchronously from here. The init listener is only stored, and
        // is not called in this method.
        getPermission(activity, fullScreenSetting);
    }

    /**
     * Records which of the two permissions are held and reads the IMEI when phone-state access is
     * granted. It then either continues initialization or asks for permissions.
     */
    private static void getPermission(@NonNull Activity activity, boolean fullScreenSetting) {
        mainActivity = activity;
        String[] needPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };

        for (String permission : needPermissions) {
            // Each permission is checked separately. The storage check comes first in the array,
            // so its flag is already set when the phone-state branch tests hasStoragePermission.
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SdkConfig.hasStoragePermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    SdkConfig.hasPhoneStatePermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SdkConfig.hasStoragePermission = true;
                }
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    SdkConfig.hasPhoneStatePermission = true;
                    // Spaces are stripped from the IMEI before it is stored in SdkConfig and the
                    // cache. It is written to a file only when storage permission is also held.
                    String imei = ScreenUtil.getImei();
                    if (!TextUtils.isEmpty(imei)) {
                        imei = imei.replaceAll(" ", "");
                        SdkConfig.imei = imei;
                        CacheUtils.getInstance().put(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_info_imei", "string")), imei);
                        if (SdkConfig.hasStoragePermission) {
                            FileUtils.writeFile("", imei);
                        }
                    }

                }
            }
        }
        // Initialization continues when fullScreenSetting is false or at least one permission is
        // held. For example, fullScreenSetting true with neither permission shows the permission
        // prompt, while storage-only still continues straight to init.
        if (!fullScreenSetting || SdkConfig.hasStoragePermission || SdkConfig.hasPhoneStatePermission) {
            initAfterGetPermission(activity);
        } else {
            showPermissionsInfo(activity, needPermissions);
        }
    }

    /**
     * Counts OAID polling attempts in initAfterGetPermission and is reset to 0 once polling ends.
     */
    private static int connectTimes = 0;

    /**
     * Starts the fusion layer once, then on Android Q and above waits for an OAID before calling
     * WyMiddle.init. It is reached both directly from getPermission and from
     * requestPermissionsResult.
     */
    private static void initAfterGetPermission(@NonNull Activity activity) {
        if (!WyMiddle.isFusionSdkInit) {
            WyMiddle.fusionInit(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Wait for the OAID to become available, retrying up to 8 times
            if (TextUtils.isEmpty(ScreenUtil.getOaid()) && ++connectTimes <= 8) {
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initAfterGetPermission(activity);
                    }
                }, 200);
                return;
            }
            // Resetting the counter lets a later initialization poll the full eight times again.
            connectTimes = 0;
        }
        WyMiddle.init(activity);
    }


    /**
     * Must be forwarded from the host's onCreate before init. It also pushes the activity onto the
     * SDK's activity stack.
     */
    public static void onCreate(@NonNull Activity activity) {
        LogUtil.log("onCreate: ");
        isOnCreate = true;
        ActivityStack.getInstance().push(activity);
    }


    public static void onStart(@NonNull Activity activity) {
        LogUtil.log("onStart: ");
        FusionUtil.getInstance().fusionOnStart(activity);
    }

    /**
     * Enables login and forwards the resume to the fusion layer. If the app was in the background,
     * it resubscribes the message service and saves a resume timestamp. It also schedules an order
     * check and hides the mini game when configured.
     */
    public static void onResume(@NonNull Activity activity) {
        isOnResume = true;
        LogUtil.log("onResume: " + activity.toString());
        FusionUtil.getInstance().fusionOnResume(activity);
        // isForeground is false only after onStop found the app in the background, so the
        // resubscribe runs once per return to the foreground.
        if (!isForeground) {
            WyMqttService.getInstance().resubscribe();
            ScreenUtil.saveStatus(String.valueOf(System.currentTimeMillis()), "");
            isForeground = true;
        }
        InitUtil.getInstance().initOnResume(activity);
        WyMiddle.postDelayedCheckOrder(activity, WyMiddle.mIsCoinPay);
        if (SdkConfig.miniGameHidden) {
            WyMiniGame.getInstance().hideMiniGame();
        }

    }

    public static void onWindowFocusChanged(@NonNull Activity activity, boolean hasFocus) {
        LogUtil.log("onWindowFocusChanged：" + hasFocus);
        FusionUtil.getInstance().fusionOnWindowFocusChanged(activity, hasFocus);
    }

    public static void onPause(@NonNull Activity activity) {
        LogUtil.log("onPause: ");
        FusionUtil.getInstance().fusionOnPause(activity);
    }

    /**
     * Recomputes foreground state. When the whole app has left the foreground, it unsubscribes the
     * message service and removes the marquee and the sidebar. It then saves the stop timestamp in
     * the second slot of saveStatus, mirroring the first slot used in onResume.
     */
    public static void onStop(@NonNull Activity activity) {
        LogUtil.log("onStop: ");
        isForeground = SdkUtils.isAppInForeground();
        if (!isForeground) {
            WyMqttService.getInstance().unsub();
            WyMiddle.removeMarqee(true);
            ScreenUtil.saveStatus("", String.valueOf(System.currentTimeMillis()));
            CenterMagnetView.removeSidebar();
        }
        InitUtil.getInstance().initOnStop();
        FusionUtil.getInstance().fusionOnStop(activity);
    }

    public static void onDestroy(@NonNull Activity activity) {
        LogUtil.log("onDestroy: ");
        // The floating center ball is removed before the destroy is forwarded to the fusion layer.
        WyMiddle.removeCenterBall();
        FusionUtil.getInstance().fusionOnDestroy(activity);
    }

    public static void onNewIntent(@NonNull Activity activity, @NonNull Intent intent) {
        LogUtil.log("onNewIntent: ");
        FusionUtil.getInstance().fusionOnNewIntent(activity, intent);
    }

    public static void onActivityResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull int resultCode, @NonNull Intent data) {
        LogUtil.log("onActivityResult:  requestCode: " + requestCode + "resultCode: " + resultCode);
        FusionUtil.getInstance().fusionOnActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The SDK handles its own permission result first, which may resume initialization, and then
     * forwards the result to the fusion layer.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.log("onRequestPermissionsResult:requestCode:" + requestCode);
        requestPermissionsResult(requestCode, permissions, grantResults);
        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(@NonNull Activity activity, Configuration newConfig) {
        LogUtil.log("onConfigurationChanged");
        FusionUtil.getInstance().fusionOnConfigurationChanged(activity, newConfig);
    }

    public static void onRestart(@NonNull Activity activity) {
        LogUtil.log("onRestart: ");
        FusionUtil.getInstance().fusionOnRestart(activity);
    }

    public static void enterGame(@NonNull WyRoleInfo wyRoleInfo) {
        LogUtil.log("enterGame");
        WyMiddle.enterGame(wyRoleInfo);
    }

    public static void createRoleInfo(@NonNull WyRoleInfo wyRoleInfo) {
        LogUtil.log("createRoleInfo");
        WyMiddle.createRoleInfo(wyRoleInfo);
    }

    public static void commitRoleInfo(@NonNull WyRoleInfo wyRoleInfo) {
        LogUtil.log("commitRoleInfo");
        // Passes true as the second argument; this entry point has no way to pass false.
        WyMiddle.commitRoleInfo(wyRoleInfo, true);
    }

    public static void selectServer(String gameServerId, String gameServerName, String uid) {
        LogUtil.log("selectServer:" + gameServerId);
        WyMiddle.selectServer(gameServerId, gameServerName, uid);
    }

    public static String getWyPackageId() {
        LogUtil.log("getWyPackageId");
        return SdkConfig.PACKAGE_ID;
    }

    public static String getWyCampaignId() {
        LogUtil.log("getWyCampaignId");
        return SdkConfig.CAMPAIGN_ID;
    }

    public static void logout(Activity activity) {
        LogUtil.log("logout:" + activity.toString());
        WyMiddle.onLogout(activity);
    }

    public static void showPrivacyPolicy(@NonNull Activity activity, CallBackListener<String> listener) {
        LogUtil.log("showPrivacyPolicy:" + activity.toString());
        sCallBackListenerPrivacyPolicy = listener;
        WyMiddle.showPrivacyPolicy(activity, true);
    }

    public static void showPrivacyPolicy(@NonNull Activity activity, boolean isProcessedBySdk, CallBackListener<String> listener) {
        LogUtil.log("showPrivacyPolicy，isProcessedBySdk：" + isProcessedBySdk + "," + activity.toString());
        sCallBackListenerPrivacyPolicy = listener;
        WyMiddle.showPrivacyPolicy(activity, isProcessedBySdk);
    }

    public static void setRegisterAccountListener(RegisterAccountListener listener) {
        LogUtil.log("setRegisterAccountListener");
        sRegisterAccountListener = listener;
    }

    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        LogUtil.log("setSwitchAccountListener");
        sSwitchAccountListener = listener;
    }

    private static int sInvokeLoginTimes = 0;

    /**
     * Requires onResume to have run, a non-null activity and the main thread. Otherwise it shows a
     * toast and returns without calling the listener.
     */
    public static void login(@NonNull Activity activity, CallBackListener<WyUserInfo> listener) {
        if (!isOnResume) {
            ToastUtil.show("");
            LogUtil.log("");
            return;
        }
        if (activity == null) {
            ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ToastUtil.showErrorToast("未在主线程调用接口");
            LogUtil.log("未在主线程调用接口");
            return;
        }
        // Counts login invocations only for the log line. The default overload passes false and
        // product id "0".
        sInvokeLoginTimes++;
        LogUtil.log("" + sInvokeLoginTimes + "  activity:" + activity.toString() + ",product_id:" + SdkConfig.productId);
        sCallBackListenerLoginInfo = listener;
        WyMiddle.login(activity, false, "0");
    }


    /**
     * Same checks as the two-argument login. An empty or null productId falls back to "0", and
     * closeThirdLogin is passed through unchanged.
     */
    public static void login(@NonNull Activity activity, boolean closeThirdLogin, String productId, CallBackListener<WyUserInfo> listener) {
        if (!isOnResume) {
            ToastUtil.show("");
            LogUtil.log("");
            return;
        }
        if (activity == null) {
            ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ToastUtil.showErrorToast("未在主线程调用接口");
            LogUtil.log("");
            return;
        }
        sInvokeLoginTimes++;
        LogUtil.log("" + sInvokeLoginTimes + "  activity:" + activity.toString() + ",product_id:" + SdkConfig.productId);
        sCallBackListenerLoginInfo = listener;
        WyMiddle.login(activity, closeThirdLogin, TextUtils.isEmpty(productId) ? "0" : productId);
    }

    public static int sLoginSuccessTimes = 0;

    /**
     * Used by the fusion layer rather than the game. It stores a separate listener so a
     * third-party login result does not replace the game's login listener.
     */
    public static void fusionSdkLogin(String type, String appId, String oauthUid, String oauthToken, ReqLoginOauthUserExtend extend, CallBackListener<WyUserInfo> listener) {
        sCallBackListenerFusionSdkLogin = listener;
        WyMiddle.fusionSdkLogin(type, appId, oauthUid, oauthToken, extend);
    }

    public static void fusionSdkPayInit(String data, WyPayInfo wyPayInfo, ReqCreateOrderExtend reqCreateOrderExtend, CallBackListener<String> listener) {
        sCallBackListenerFusionPay = listener;
        WyMiddle.fusionSdkPayInit(data, wyPayInfo, reqCreateOrderExtend);
    }

    /**
     * A rapid repeat call is dropped silently with no callback. A uid on the pay info must match
     * the logged-in uid, while a null uid skips that check. The call must come from the main
     * thread.
     */
    public static void pay(@NonNull Activity activity, @NonNull WyPayInfo wyPayInfo, CallBackListener<String> listener) {
        LogUtil.log("pay");
        if (SdkUtils.isFastClick()) {
            return;
        }
        if (activity == null) {
            ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_create_order_parameter_error", "string")));
            return;
        }
        if (wyPayInfo.getUid() != null && !wyPayInfo.getUid().equals(SdkConfig.loginUid)) {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_parameter_error", "string")));
            LogUtil.log("");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ToastUtil.showErrorToast("未在主线程调用接口");
            LogUtil.log("未在主线程调用接口");
            return;
        }
        sCallBackListenerPay = listener;
        // false selects the regular payment flow; h5CoinPay passes true and uses its own listener
        // field.
        WyMiddle.pay(activity, wyPayInfo, false);
    }

    /**
     * Runs the same fast-click, activity and uid checks as pay, with no main-thread check, then
     * starts the coin payment flow.
     */
    public static void h5CoinPay(@NonNull Activity activity, @NonNull WyPayInfo wyPayInfo, CallBackListener<String> listener) {
        if (SdkUtils.isFastClick()) {
            return;
        }
        if (activity == null) {
            ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_create_order_parameter_error", "string")));
            return;
        }
        if (wyPayInfo.getUid() != null && !wyPayInfo.getUid().equals(SdkConfig.loginUid)) {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_parameter_error", "string")));
            LogUtil.log("");
            return;
        }
        sCallBackListenerCoinPay = listener;
        WyMiddle.pay(activity, wyPayInfo, true);
    }

    public static void showWyMiniGame(Activity activity, String gameId, MiniGameListener listener) {
        LogUtil.log("showWyMiniGame");
        mMiniGameListener = listener;
        WyMiddle.showWyMiniGame(activity, gameId);
    }

    public static void exit(@NonNull Activity activity, OnExitListener listener) {
        LogUtil.log("exit");
        sOnExitListener = listener;
        WyMiddle.exit(activity);
    }

    public static void switchAccount() {
        LogUtil.log("switchAccount");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ToastUtil.showErrorToast("未在主线程调用接口");
            LogUtil.log("未在主线程调用接口");
            return;
        }
        WyMiddle.switchAccount();
    }

    /**
     * Prefers the OAID and falls back to the Android ID when the OAID is empty.
     */
    public static String getWyOaid() {
        LogUtil.log("getWyOaid");
        String androidId = ScreenUtil.getOaid();
        if (TextUtils.isEmpty(androidId)) {
            androidId = ScreenUtil.getAndroidId();
        }
        // Hyphens are removed only for the zero test, and the returned value keeps them. For
        // example, "0000-0000" becomes "00000000", which contains only zeros, so "" is returned.
        String androidIdWithoutLine = androidId.replace("-", "");
        if (SdkUtils.containsOnlyChars(androidIdWithoutLine, "0")) {
            androidId = "";
        }
        return androidId;
    }

    public static void adView(@NonNull String gls, @NonNull String name, @NonNull String onTime, @NonNull String offTime, @NonNull String msgId) {
        LogUtil.log("adView");
        WyMiddle.adView(gls, name, onTime, offTime, msgId);

    }

    public static void realName(CallBackListener<RealNameInfo> listener) {
        LogUtil.log("realName");
        sCallBackListenerRealName = listener;
        WyMiddle.showRealNameFragment(false);
    }

    /**
     * Ignores an empty permissions array. Permission flags and the IMEI are updated only for
     * WY_REQUEST_CODE, and the index i pairs each permission with its own grant result.
     */
    public static void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0) {
            if (requestCode == WY_REQUEST_CODE) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // A denial sets the storage flag back to false. The phone-state flag, by
                        // contrast, is only ever set to true here.
                        SdkConfig.hasStoragePermission = grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        SdkConfig.hasPhoneStatePermission = true;
                        String imei = ScreenUtil.getImei();
                        if (!TextUtils.isEmpty(imei)) {
                            imei = imei.replaceAll(" ", "");
                            SdkConfig.imei = imei;
                            CacheUtils.getInstance().put(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_info_imei", "string")), imei);
                            if (SdkConfig.hasStoragePermission) {
                                FileUtils.writeFile("", imei);
                            }
                        }
                    }
                }
            }
            // The init state is checked regardless of request code. Any non-empty permission
            // result therefore resumes initialization with the saved activity while state 1
            // persists.
            if (WyMiddle.getInitState() == 1) {
                initAfterGetPermission(mainActivity);
            }
        }
    }

    /**
     * Unless the app is the original package, a dialog is shown first. Declining it dismisses the
     * dialog without requesting permissions, so no result comes back through
     * requestPermissionsResult from this path.
     */
    public static void showPermissionsInfo(Activity activity, String[] needPermissions) {
        if (FusionUtil.getInstance().isOriginalPackage()) {
            ActivityCompat.requestPermissions(activity, needPermissions, WY_REQUEST_CODE);
        } else {
            CommonDialog commonDialog = new CommonDialog(activity,
                    false,
                    SdkUtils.getResourceId("wy_my_dialog", "style"),
                    "",
                    new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // The dialog is dismissed whether or not the user confirmed.
                            if (confirm) {
                                ActivityCompat.requestPermissions(activity, needPermissions, WY_REQUEST_CODE);
                            }
                            dialog.dismiss();
                        }
                    });
            commonDialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_continue", "string")));
            commonDialog.setCancelText("");
            commonDialog.setTitleText("权限使用说明");
            commonDialog.show();
        }
    }

    /**
     * A rapid repeat call is dropped with no callback. The listener is stored before the activity
     * check, and a null activity reports failure to it immediately.
     */
    public static void wyShowAds(Activity activity, String adType, String adId, CallBackListener<String> listener) {
        if (SdkUtils.isFastClick()) {
            return;
        }
        LogUtil.log("");
        sShowAdsListener = listener;
        if (activity != null) {
            WyMiddle.wyShowAds(activity, adType, adId);
        } else {
            if (listener != null) {
                listener.onFail("");
            }
        }
    }

    public static void showVideo(Activity activity, String url) {
        // Requires a non-null activity and a URL starting with "http", which also admits "https"
        // URLs.
        if (activity == null
                || TextUtils.isEmpty(url)
                || !url.startsWith("http")) {
            ToastUtil.showErrorToast("");
            return;
        }
        WyMiddle.showVideo(activity, url);
    }

    public static void setScreenFull(Activity activity) {
        NotchHelper.getInstance().setFullScreen(activity);

    }

    public static String getH5GameUrl() {
        return SdkConfig.h5GameUrl;
    }

    public static String getWySdkVersion() {
        return SdkUtils.sdkVersion;
    }

    /**
     * The static field takes priority; WyMiddle is asked only while it is null.
     */
    public static IWXAPI getWyApi() {
        if (iwxapi != null) {
            return iwxapi;
        }
        return WyMiddle.getWxApi();
    }

    public static void centerBallNotification(String notifyType, String url) {

       // Passes the notification type and URL to WyMiddle without checking them.
       WyMiddle.centerBallNotification(notifyType, url);
    }
}
