/*
 * Runs SDK initialization and the launch and close reports around it. onCreate posts the init
 * request, through the redirect endpoint when an earlier init cached a redirect URL. On an "ok"
 * status, saveConfig copies the response into SdkConfig statics and the CacheUtils store, a launch
 * is reported, and WyMiddle.sInitCallbackListener hears success; any other status or a network
 * error goes to that listener's onFail. initOnStop and initOnResume share the isStopped flag, so a
 * trip to the background, as seen through WySDK.isForeground, reports one close and the return
 * reports one launch.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitBody;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitCenter;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfig;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitConfigAdaptionSkin;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLogin;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginConfig;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitUrl;
import com.lorlenix.sdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.sdk.subscribe.MiniGame.MiniGameFrameView;
import com.lorlenix.sdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetManager;
import com.lorlenix.sdk.ui.usercenter.TestEnv.TestFrameManager;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 初始化：请求配置，写入 SdkConfig 与缓存，结果交给 WyMiddle.sInitCallbackListener
 */
public class InitUtil {

    //悬浮球当前是否应显示
    public static boolean isShowCenterBall = true;

    /**
     * volatile makes the instance built inside the lock fully visible to threads that read it in
     * getInstance's unlocked first check.
     */
    private volatile static InitUtil instance;

    //应用是否切到了后台
    private boolean isStopped;

    private InitUtil() {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from each building an instance.
     */
    public static InitUtil getInstance() {
        if (instance == null) {
            synchronized (InitUtil.class) {
                if (instance == null) {
                    instance = new InitUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化请求；有重定向地址时走重定向接口
     */
    public void onCreate(Activity activity) {
        LogUtil.log("init request: " + activity);
        WyObserver<ResponseBody> observer = new WyObserver<ResponseBody>() {
            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                ResultInitBody b = getBody(ResultInitBody.class);
                // Only the exact status "ok" counts as success; a null body or any other status
                // goes to onFail with the server's errmsg, or with "body is null".
                if (b != null && "ok".equals(b.getStatus())) {
                    saveConfig(b);
                    // saveConfig runs first, so the settings and URLs it stores are in place
                    // before the launch report goes out and before the game's success callback,
                    // which in the example game starts login at once.
                    openCloseApp("1");
                    WyMiddle.sInitCallbackListener.onSuccess(SdkUtils.getStringById(SdkUtils.getResourceId("wy_init_success", "string")));
                } else {
                    String msg = b != null ? b.getErrmsg() : "body is null";
                    WyMiddle.sInitCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_init_fail", "string")) + ",msg:" + msg);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // The Throwable is appended through its toString, so the message names the
                // exception class and its message.
                WyMiddle.sInitCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
            }
        };
        String param = RequestBuilder.getInstance().initRequest();
        // A non-empty "wyRedirectUrl" left by an earlier successful init routes this request to
        // redirectInit; saveConfig rewrites that key on every response with a url section, so an
        // empty redirect there sends later inits back to the plain endpoint.
        if (!TextUtils.isEmpty(CacheUtils.getInstance().getString("wyRedirectUrl"))) {
            ApiRequestManager.getInstance().redirectInit(param, observer);
        } else {
            ApiRequestManager.getInstance().init(param, observer);
        }
    }

    /**
     * 把悬浮球、浮层、小游戏、跑马灯、测试框挂到当前页面
     */
    public void initOnResume(Activity activity) {
        // Run on every resume, so the ball and the overlays follow whichever activity is now in
        // front.
        CenterMagnetManager.getInstance().attachToActivity(activity);
        PopupFrameView.get().attach(activity);
        MiniGameFrameView.get().attach(activity);
        MarqueeFrameView.get().attach(activity);
        TestFrameManager.getInstance().attachToActivity(activity);
        //从后台回来，上报应用启动
        if (isStopped) {
            // The flag is cleared before reporting, so a further resume without a stop in between
            // sends nothing more.
            isStopped = false;
            openCloseApp("1");
        }
    }

    /**
     * 切到后台时上报应用关闭
     */
    public void initOnStop() {
        // Both checks limit this to one close report per background trip: nothing is sent while
        // WySDK.isForeground is still true, and repeated calls before the next resume find
        // isStopped already set.
        if (!WySDK.isForeground && !isStopped) {
            isStopped = true;
            openCloseApp("2");
        }
    }

    //上报应用启动("1")、关闭("2")，地址由初始化下发
    private void openCloseApp(String type) {
        // The anonymous observer overrides nothing, so the report's response and errors get only
        // WyObserver's default handling and never reach the game.
        ApiRequestManager.getInstance().openCloseApp(RequestBuilder.getInstance().openCloseAppRequest(type), new WyObserver<ResponseBody>() {
        });
    }

    /**
     * Each of the four sections (config, url, center, skin) is applied only when present. A
     * missing section leaves the fields and cache keys it would set with their earlier values,
     * while a present section overwrites every one it covers, using "" for absent strings.
     */
    private void saveConfig(ResultInitBody b) {
        ResultInitConfig c = b.getConfig();
        if (c != null) {
            SdkConfig.runMode = value(c.getRun_mode());
            SdkConfig.serverVersion = value(c.getServer_version());
            SdkConfig.timestamp = value(c.getTimestamp());
            SdkConfig.initMessage = value(c.getMessage());
            SdkConfig.testEnvInfo = value(c.getTest_env_info());
            SdkConfig.productId = value(c.getProduct_id());
            SdkConfig.productName = value(c.getProduct_name());
            SdkConfig.gameId = value(c.getGame_id());
            SdkConfig.gameName = value(c.getGame_name());
            SdkConfig.h5GameUrl = value(c.getH5_game_url());
            SdkConfig.apiUrl = value(c.getApi_url());
            SdkConfig.defaultUrl = value(c.getDefault_url());
            SdkConfig.fallbackUrl = value(c.getFallback_url());
            SdkConfig.fullScreenFlag = value(c.getFull_screen());
            // Switch values count as on only for the exact string "1"; "0", "true", null or
            // anything else turns them off.
            SdkConfig.notifyInitOnSplashClose = "1".equals(c.getSplash_notify_init());
            SdkConfig.isMqttEnabled = "1".equals(c.getMqtt());
            SdkConfig.splEnabled = "1".equals(c.getSpl());
            SdkConfig.splAppKey = value(c.getSpl_key());
            SdkConfig.switchAccountEnabled = "1".equals(c.getSwitch_account());
            SdkConfig.switchAccountAfterRemove = "1".equals(c.getSwitch_account_after_remove());
            SdkConfig.disableRegister = "1".equals(c.getDisable_register());
            SdkConfig.alwaysShowWebPay = "1".equals(c.getWeb_pay_show());
            //客服
            SdkConfig.servicePhone = value(c.getService_phone());
            SdkConfig.serviceQq = value(c.getService_qq());
            SdkConfig.customerServiceUrl = value(c.getService_url());
            //协议
            SdkConfig.privacyPage = value(c.getPrivacy_page());
            SdkConfig.privacyDialogUrl = value(c.getPrivacy_dialog_url());
            SdkConfig.agreementPage = value(c.getAgreement_page());
            SdkConfig.agreementDialogUrl = value(c.getAgreement_dialog_url());
            // Filled from the same agreement_page value as agreementPage, so the two fields hold
            // the same string after an init.
            SdkConfig.userAgreementUrl = value(c.getAgreement_page());
            //微信
            SdkConfig.wxAppId = value(c.getWx_app_id());
            // Unlike most config values, the WeChat app id and the mini-game base URL are also
            // stored in CacheUtils under their own keys.
            CacheUtils.getInstance().put("wxAppId", SdkConfig.wxAppId);
            //小游戏
            SdkConfig.miniGameBaseUrl = value(c.getMini_game_url());
            CacheUtils.getInstance().put("mMiniGameBaseUrl", SdkConfig.miniGameBaseUrl);
            SdkConfig.miniGameConfig = value(c.getMini_game_config());
            SdkConfig.cacheKeyPrefix = value(c.getMini_game_cache_key());
            //一键登录
            SdkConfig.oneClickLoginEnabled = "1".equals(c.getOne_click());
            SdkConfig.fastLoginSecret = value(c.getOne_click_secret());
            // One response value feeds fastLoginSecret, authSdkInfo and oneClickUtilsKey, so all
            // three hold the same string.
            SdkConfig.authSdkInfo = SdkConfig.fastLoginSecret;
            SdkConfig.oneClickUtilsKey = SdkConfig.fastLoginSecret;
            SdkConfig.oneClickAppId = value(c.getOne_click_app_id());
            SdkConfig.oneClickAppKey = value(c.getOne_click_app_key());
            SdkConfig.oneClickManagerKey = SdkConfig.oneClickAppKey;
        }

        // Endpoint URLs go only to the cache, under fixed keys; an endpoint the response omits is
        // stored as "", replacing any earlier value.
        ResultInitUrl u = b.getUrl();
        if (u != null) {
            CacheUtils cache = CacheUtils.getInstance();
            cache.put("BaseUrlGuestLogin", value(u.getGuest_login()));
            cache.put("BaseUrlLogin", value(u.getLogin()));
            cache.put("BaseUrlMobileLogin", value(u.getMobile_login()));
            cache.put("BaseUrlWxLogin", value(u.getWx_login()));
            cache.put("BaseUrlTokenLogin", value(u.getToken_login()));
            cache.put("BaseUrlOneClickLogin", value(u.getOne_click_login()));
            cache.put("BaseUrlOrderExtra", value(u.getOrder_extra()));
            cache.put("BaseUrlCoinOrderExtra", value(u.getCoin_order_extra()));
            cache.put("BaseUrlCreateOrder", value(u.getCreate_order()));
            cache.put("BaseUrlCoinOrder", value(u.getCoin_order()));
            cache.put("BaseUrlCheckOrder", value(u.getCheck_order()));
            cache.put("BaseUrlCoinOrderCheck", value(u.getCoin_order_check()));
            cache.put("BaseUrlRegister", value(u.getRegister()));
            cache.put("BaseUrlBindPhone", value(u.getBind_phone()));
            cache.put("BaseUrlWxBind", value(u.getWx_bind()));
            cache.put("BaseUrlSmscode", value(u.getSms_code()));
            cache.put("BaseUrlResetPassword", value(u.getReset_password()));
            cache.put("BaseUrlChangePassword", value(u.getChange_password()));
            cache.put("BaseUrlAccountRemove", value(u.getAccount_remove()));
            cache.put("BaseUrlSendRoleInfo", value(u.getSend_role_info()));
            cache.put("BaseUrlOpenCloseApp", value(u.getOpen_close_app()));
            cache.put("BaseUrlRealName", value(u.getReal_name()));
            cache.put("BaseUrlAdView", value(u.getAd_view()));
            cache.put("BaseUrlSubscribe", value(u.getSubscribe()));
            cache.put("BaseUrlTestReport", value(u.getTest_report()));
            cache.put("BaseUrlVivoReport", value(u.getVivo_report()));
            cache.put("BaseUrlBoost", value(u.getBoost()));
            // The key onCreate checks when choosing redirectInit over init.
            cache.put("wyRedirectUrl", value(u.getRedirect()));
        }

        //悬浮球
        ResultInitCenter center = b.getCenter();
        if (center != null) {
            SdkConfig.disableCenterBall = "1".equals(center.getDisable());
            SdkConfig.centerImageUrl = value(center.getImage());
            SdkConfig.centerHideLeftImageUrl = value(center.getHide_left_image());
            SdkConfig.centerHideRightImageUrl = value(center.getHide_right_image());
            SdkConfig.redDotImageUrl = value(center.getRed_dot_image());
            // Offsets go through toInt, so "12" gives 12, while "", null, "3.5" or "abc" give 0.
            SdkConfig.redDotOffsetX = toInt(center.getRed_dot_offset_x());
            SdkConfig.redDotOffsetY = toInt(center.getRed_dot_offset_y());
            SdkConfig.centerH5Url = value(center.getH5_url());
            SdkConfig.centerH5Width = value(center.getH5_width());
            SdkConfig.centerUrlWithToken = value(center.getUrl_with_token());
            // Only the ball's images and its H5 address and width are cached; the red-dot values
            // and url_with_token stay in SdkConfig alone.
            CacheUtils.getInstance().put("sCenterImageUrl", SdkConfig.centerImageUrl);
            CacheUtils.getInstance().put("sCenterHideLeftImageUrl", SdkConfig.centerHideLeftImageUrl);
            CacheUtils.getInstance().put("sCenterHideRightImageUrl", SdkConfig.centerHideRightImageUrl);
            CacheUtils.getInstance().put("sCenterH5Url", SdkConfig.centerH5Url);
            CacheUtils.getInstance().put("sCenterH5Width", SdkConfig.centerH5Width);
        }

        //皮肤与登录方式
        ResultInitConfigAdaptionSkin skin = b.getSkin();
        if (skin != null) {
            SdkConfig.logoUrl = value(skin.getLogo());
            SdkConfig.themeColor = value(skin.getTheme_color());
            SdkConfig.textColor = value(skin.getText_color());
            SdkConfig.layoutBackgroundColor = value(skin.getBackground_color());
            CacheUtils.getInstance().put("wyLogoImUrl", SdkConfig.logoUrl);
            ResultInitSkinLogin login = skin.getLogin();
            if (login != null) {
                // Each login method is read through orEmpty, so an absent method runs the same
                // lines as a present one instead of failing on null; l is reused for the five
                // methods in turn.
                ResultInitSkinLoginConfig l = orEmpty(login.getRegister());
                SdkConfig.accountLoginEnabled = isShow(l);
                SdkConfig.accountLoginImUrl = value(l.getImg());
                SdkConfig.accountLoginText = value(l.getText());
                SdkConfig.accountLoginTextColor = value(l.getText_color());
                CacheUtils.getInstance().put("wyRegisterLoginImUrl", SdkConfig.accountLoginImUrl);

                l = orEmpty(login.getGuest());
                SdkConfig.guestLoginEnabled = isShow(l);
                SdkConfig.guestLoginImUrl = value(l.getImg());
                SdkConfig.guestLoginText = value(l.getText());
                SdkConfig.guestLoginTextColor = value(l.getText_color());
                CacheUtils.getInstance().put("wyGuestLoginImUrl", SdkConfig.guestLoginImUrl);

                l = orEmpty(login.getMobile());
                SdkConfig.mobileLoginEnabled = isShow(l);
                SdkConfig.mobileLoginImUrl = value(l.getImg());
                SdkConfig.mobileLoginText = value(l.getText());
                SdkConfig.mobileLoginTextColor = value(l.getText_color());
                CacheUtils.getInstance().put("wyMobileLoginImUrl", SdkConfig.mobileLoginImUrl);

                l = orEmpty(login.getWeixin());
                SdkConfig.wxLoginEnabled = isShow(l);
                SdkConfig.wxLoginImUrl = value(l.getImg());
                SdkConfig.wxLoginText = value(l.getText());
                SdkConfig.wxLoginTextColor = value(l.getText_color());
                CacheUtils.getInstance().put("wyWxLoginImUrl", SdkConfig.wxLoginImUrl);

                l = orEmpty(login.getOne_click());
                SdkConfig.fastLoginEnabled = isShow(l);
                SdkConfig.fastLoginImUrl = value(l.getImg());
                SdkConfig.fastLoginText = value(l.getText());
                SdkConfig.fastLoginTextColor = value(l.getText_color());
                CacheUtils.getInstance().put("wyFastLoginImUrl", SdkConfig.fastLoginImUrl);
            }
        }
    }

    //未下发的登录方式按各项为空处理
    private static ResultInitSkinLoginConfig orEmpty(ResultInitSkinLoginConfig config) {
        // A fresh config takes the place of a missing one, so callers can use its getters without
        // a null check.
        return config != null ? config : new ResultInitSkinLoginConfig();
    }

    private static boolean isShow(ResultInitSkinLoginConfig config) {
        // Only the exact string "1" enables a login method.
        return "1".equals(config.getShow());
    }

    //未下发的值按空串处理，调用方会直接 equals
    private static String value(String s) {
        // Maps null to "" and returns every other string unchanged, whitespace included.
        return s == null ? "" : s;
    }

    private static int toInt(String s) {
        try {
            // Empty or null gives 0 without parsing; parseInt accepts only an optional sign and
            // digits within int range, so "2147483648" or "1e3" land in the catch and also give 0.
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
