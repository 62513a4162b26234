/*
 * Static hub between the game-facing API and the SDK's login, payment, role-report, overlay and
 * channel layers, holding the session state they all share. Initialization moves initState between
 * 0 (not initialized), 1 (loading) and 2 (ready). A login requested before state 2 is parked in
 * isClickLogin and replayed by sInitCallbackListener with the saved activity, flag and type.
 * Login-type pages and the pay dialog each go through one static slot; opening one hides the
 * floating ball and closing it restores the ball. sIsLoginSuccess gates role reports, payment, ads
 * and mini games, and logout or account switch clears the cached uid, token and mini-game data.
 * Results reach the game through the WySDK listener fields, and FusionUtil gets the first chance
 * to handle login, pay and exit.
 */
package com.lorlenix.sdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;
import com.lorlenix.sdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.sdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.sdk.subscribe.WyMqttService;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.WyVideoActivity;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetManager;
import com.lorlenix.sdk.ui.usercenter.TestEnv.TestFrameManager;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.user.login.fast.OneClickLoginManager;
import com.lorlenix.sdk.user.login.fast.OneClickUtils;
import com.lorlenix.sdk.user.order.PayDialogFrame;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.OaidHelper;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ShakeDetector;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.UriParamUtil;

/**
 * All members are static, so the state below lives as long as the process and is shared by every
 * caller.
 */
public final class WyMiddle {

    /**
     * 初始化状态 0,未初始化，1载入中，2初始化成功
     */
    private static int initState = 0;

    /**
     * 初始化回调接口
     */
    public static CallBackListener<String> sInitCallbackListener = new CallBackListener<String>() {
        // Reverts initState to 0, so a later login call runs InitUtil.onCreate again. The error is
        // shown as a toast, logged and passed to the game's init listener if one is set.
        @Override
        public void onFail(String errorInfo) {
            setInitState(0);
            ToastUtil.showLong(errorInfo);
            LogUtil.log(errorInfo);
            if (WySDK.sCallBackListenerInit != null) {
                WySDK.sCallBackListenerInit.onFail(errorInfo);
            }
        }

        // Marks the SDK ready (state 2). Fast-login and one-click helpers are set up only when the
        // floating UI and one-click login are both on, and each only when its key is configured. A
        // NoClassDefFoundError from those helpers is caught, so the game still gets its init
        // callback. After that the channel layer gets its post-init hook, and a login asked for
        // during loading is replayed unless a login view is already up.
        @Override
        public void onSuccess(String s) {
            setInitState(2);

            if (FusionUtil.getInstance().isShowFloat && SdkConfig.oneClickLoginEnabled) {
                try {
                    if (!TextUtils.isEmpty(SdkConfig.fastLoginSecret)) {
                        fastLoginInit();
                    }
                    if (!TextUtils.isEmpty(SdkConfig.oneClickAppKey)) {
                        OneClickLoginManager.getInstance().initOneClick();
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
            }

            // 一键登录初始化之后再回调游戏：游戏在回调里调用 login 时，它的一键登录回调不会被上面的初始化覆盖
            if (WySDK.sCallBackListenerInit != null) {
                WySDK.sCallBackListenerInit.onSuccess(s);
            }
            //渠道聚合sdk初始化完成
            FusionUtil.getInstance().fusionAfterInit();

            // Cleared first, so each parked request is replayed once; mainActivity,
            // mIsCallBackImmediately and mLoginType still hold the values from the parked login
            // call.
            if (isClickLogin) {
                isClickLogin = false;
                if (!LoginViewDialogFrame.sAutoDismiss) {
                    if (mainActivity != null) {
                        login(mainActivity, mIsCallBackImmediately, mLoginType);
                    }
                }
            }
            LogUtil.log("初始化成功:" + SdkConfig.initMessage);
        }
    };

    /**
     * 登录回调接口
     */
    public static CallBackListener<WyUserInfo> sLoginCallbackListener = new CallBackListener<WyUserInfo>() {
        // Clears the login flag, so payment, role reports, ads and mini games are refused until a
        // later success. The error goes to the game's login listener if set.
        @Override
        public void onFail(String errorInfo) {
            sIsLoginSuccess = false;
            LogUtil.log(errorInfo);
            if (WySDK.sCallBackListenerLoginInfo != null) {
                WySDK.sCallBackListenerLoginInfo.onFail(errorInfo);
            }
        }

        // Caches uid and token in SdkConfig, which is where callBackCp falls back to when it has
        // no UserInfo, then sets the login flag. The floating ball, the channel login and, when
        // enabled, the MQTT subscription for this uid/token are set up before the game's listener
        // runs, and the success counter is bumped after it. In "test" run mode the test frame is
        // shown, but only once mainActivity has been set by init, login or showPrivacyPolicy.
        @Override
        public void onSuccess(WyUserInfo wyUserInfo) {
            SdkConfig.loginUid = wyUserInfo.getUid();
            SdkConfig.loginToken = wyUserInfo.getToken();
            sIsLoginSuccess = true;
            if (FusionUtil.getInstance().isShowFloat) {
                //显示中心小球
                WyMiddle.initCenterBall();
            }
            //渠道聚合sdk登录
            FusionUtil.getInstance().fusionLogin();
            if (SdkConfig.isMqttEnabled) {
                WyMqttService.subscribe(wyUserInfo.getUid(), wyUserInfo.getToken());
            }

            if (WySDK.sCallBackListenerLoginInfo != null) {
                WySDK.sCallBackListenerLoginInfo.onSuccess(wyUserInfo);
            }

            WySDK.sLoginSuccessTimes += 1;
            LogUtil.log("登录成功次数: " + WySDK.sLoginSuccessTimes + "，id:" + wyUserInfo.getUid());

            /**
             * 测试模式显示
             */
            if (mainActivity != null) {
                // Comparing as environment.equals(...) requires SdkConfig.runMode to be
                // non-null here.
                if (SdkConfig.runMode.equals("test")) initTestFrame();
            }
        }
    };

    /**
     * 支付回调接口
     */
    public static CallBackListener<String> sPayCallbackListener = new CallBackListener<String>() {
        // Both handlers route by mIsCoinPay as it stands when the result arrives: the coin-pay
        // listener or the normal pay listener. If the chosen listener is null, the result is
        // dropped.
        @Override
        public void onFail(String errorInfo) {
            if (mIsCoinPay) {
                if (WySDK.sCallBackListenerCoinPay != null) {
                    WySDK.sCallBackListenerCoinPay.onFail(errorInfo);
                }
            } else {
                if (WySDK.sCallBackListenerPay != null) {
                    WySDK.sCallBackListenerPay.onFail(errorInfo);
                }
            }
        }

        @Override
        public void onSuccess(String s) {
            if (mIsCoinPay) {
                if (WySDK.sCallBackListenerCoinPay != null) {
                    WySDK.sCallBackListenerCoinPay.onSuccess(s);
                }
            } else {
                if (WySDK.sCallBackListenerPay != null) {
                    WySDK.sCallBackListenerPay.onSuccess(s);
                }
            }
        }
    };

    /**
     * Last activity passed to init, login or showPrivacyPolicy; the login view, the parked-login
     * replay and the test frame use it.
     */
    public static Activity mainActivity;
    /**
     * Order id handed to PayDialogFrame. A non-empty value together with isReturnGame lets
     * postDelayedCheckOrder reopen the pay dialog for it.
     */
    public static String wyOrderId = "";
    public static boolean mIsCoinPay;
    /**
     * While true, pay refuses new orders with the "paying, please retry" toast.
     */
    public static boolean isReturnGame = false;
    /**
     * Set by each login call; when true, removeLoginView does not report the view's result to the
     * game.
     */
    public static boolean mIsCallBackImmediately;
    /**
     * Type of the last login request, reused when a parked login is replayed after init.
     */
    private static String mLoginType = "0";
    /**
     * Set when login is requested before init finishes; consumed and cleared by
     * sInitCallbackListener.onSuccess.
     */
    private static boolean isClickLogin;
    /**
     * True from a successful login until a failure, logout or account switch.
     */
    private static boolean sIsLoginSuccess;
    /**
     * Set by onLogout; the next login call then goes to switchAccount instead of the normal login
     * page.
     */
    private static boolean sIsLogout;
    //渠道聚合sdk是否初始化完毕
    public static boolean isFusionSdkInit = false;

    //悬浮球状态管理
    @SuppressLint("StaticFieldLeak")
    private static CenterMagnetManager sCenterBall;

    //跑马灯与浮层管理
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marqueeFrameView;
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popupFrameView;
    @SuppressLint("StaticFieldLeak")
    private static TestFrameManager testFrameView;
    //摇一摇监听是否已注册
    private static boolean sShakeListening;

    //PayDialogFrame
    private static PayDialogFrame sPayDialog;

    //popupDialogFrame
    private static PopupDialogFrame sPopupDialog;

    //LoginViewDialogFrame
    private static LoginViewDialogFrame sLoginView;

    //连接次数
    private static int connectTimes = 0;

    //一键登录是否开启
    public static boolean isEnableOneClick;
    public static CallBackListener<String> mOneClickLoginCallBackListener;

    /**
     * 聚合sdk初始化逻辑处理
     *
     * @param activity
     */
    public static void fusionInit(Activity activity) {
        //初始化oaid
        OaidHelper helper = new OaidHelper();
        // The cast requires SdkUtils.getAppContext() to return the Application instance.
        helper.init((Application) SdkUtils.getAppContext());

        //渠道聚合sdk数据初始化
        switch (FusionUtil.getInstance().channelNum) {
            // Each channel number picks which SdkConfig credentials go to fusionInit. "3" passes
            // only empty strings, and any other value skips fusionInit entirely.
            case "1":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), SdkConfig.channelOneAppId, SdkConfig.channelOneAppKey, SdkConfig.gameId, "", "");
                break;
            case "2":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), SdkConfig.channelTwoAppId, SdkConfig.channelTwoAppKey, "", "", "");
                break;
            case "3":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), "", "", "", "", "");
                break;
            case "4":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), SdkConfig.channelFourAppId, SdkConfig.channelFourAppKey, "", "", "");
                break;
            case "5":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), SdkConfig.channelFiveAppId, SdkConfig.channelFiveAppKey, SdkConfig.channelFiveAppSecret, "", "");
                break;
            case "6":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), SdkConfig.channelSixAppId, SdkConfig.channelSixAppKey, SdkConfig.channelSixAppSecret, SdkConfig.channelSixClientId, SdkConfig.channelSixExtra);
                break;
            default:
                break;
        }
        // fusionOnCreate and the isFusionSdkInit flag are reached for every channelNum, including
        // values the switch skips.
        FusionUtil.getInstance().fusionOnCreate(activity);
        isFusionSdkInit = true;
    }

    /**
     * 渠道商聚合sdk登录
     *
     * @param oauthToken
     */
    protected static void fusionSdkLogin(String type, String appId, String oauthUid, String oauthToken, ReqLoginOauthUserExtend extend) {
        Api.getInstance().fusionLogin(type, appId, oauthUid, oauthToken, extend);
    }

    //支付
    protected static void fusionSdkPayInit(String data, WyPayInfo mWyPayInfo, ReqCreateOrderExtend extend) {
        Api.getInstance().fusionPay(data, mWyPayInfo, extend);
    }

    public static int getInitState() {
        return initState;
    }

    /**
     * Accepts any int. This class interprets only 0, 1 and 2, and login shows the "not
     * initialized" toast for anything else.
     */
    public static void setInitState(int initState) {
        WyMiddle.initState = initState;
    }

    /**
     * 快捷登录初始化，失败时重试
     */
    private static void fastLoginInit() {
        // Retries up to three times, one second apart. Failures raise connectTimes to 1, 2 and 3,
        // and each schedules another attempt; the fourth failure (count 4) resets the counter to 0
        // and stops.
        OneClickUtils.getInstance().initAuthHelper(new CallBackListener<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFail(String errorInfo) {
                connectTimes++;
                if (connectTimes > 3) {
                    connectTimes = 0;
                    return;
                }
                // new Handler() binds to the Looper of the thread running this failure callback,
                // so that thread must have one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logWarning("fast login init:重试" + connectTimes + "次");
                        fastLoginInit();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 游戏初始化弹框
     *
     * @param activity
     */
    protected static void init(@NonNull Activity activity) {
        // Stores the activity for later dialogs. InitUtil.onCreate runs here only while initState
        // is 1; other states just log.
        mainActivity = activity;

        if (getInitState() == 1) {
            InitUtil.getInstance().onCreate(activity);
        } else {
            LogUtil.log("init loading");
        }
    }

    /**
     * 弹出登录界面
     *
     * @param type "0":账号登录，"1":游客登录
     */
    protected static void login(@NonNull Activity activity, boolean callBackImmediately, String type) {
        // All three arguments are saved first, so a request parked before init completes can be
        // replayed with the same values.
        mainActivity = activity;
        mIsCallBackImmediately = callBackImmediately;
        mLoginType = type;

        // When ready, a call after onLogout becomes an account switch. Otherwise type "0" lets the
        // channel layer take over and falls back to the SDK login page, "1" does a visitor login,
        // and any other value fails through the game's login listener.
        if (getInitState() == 2) {
            if (sIsLogout) {
                switchAccount();
                sIsLogout = false;
            } else {
                switch (type) {
                    case "0":  //账号登录
                        if (!FusionUtil.getInstance().fusionLogin(activity)) {
                            // With a fast-login secret set and one-click not yet enabled, the auth
                            // helper is initialized first. The account login page opens after
                            // either success or failure, so a helper failure does not block login.
                            if (!TextUtils.isEmpty(SdkConfig.fastLoginSecret) && !isEnableOneClick) {
                                OneClickUtils.getInstance().initAuthHelper(new CallBackListener<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        initLoginView("0", true);
                                    }

                                    @Override
                                    public void onFail(String errorInfo) {
                                        initLoginView("0", true);
                                    }
                                });
                            } else {
                                initLoginView("0", true);
                            }
                        }
                        break;
                    case "1": //游客登录
                        Api.getInstance().visitorLogin(activity);
                        break;
                    default:
                        if (WySDK.sCallBackListenerLoginInfo != null) {
                            WySDK.sCallBackListenerLoginInfo.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:登录方式类型错误");
                        }
                        break;
                }
            }
        } else if (getInitState() == 1) {
            // Still loading: the request is only remembered, and sInitCallbackListener replays it.
            isClickLogin = true;
            LogUtil.log("wait for initialization to complete");
        } else if (getInitState() == 0) {
            // Not initialized: the request is remembered and initialization is started now.
            isClickLogin = true;
            InitUtil.getInstance().onCreate(activity);
        } else {
            // Reached for any initState outside 0–2.
            ToastUtil.showLong(SdkUtils.getStringById(SdkUtils.getResourceId("wy_un_init", "string")));
        }
    }

    /**
     * 弹出登录相关界面
     */
    private static void initLoginView(String type, boolean isImmediately) {
        // sAutoDismiss acts as the "a login-type view is open" flag. The first caller sets it and
        // shows the view; any further call before removeLoginView clears it only gets the retry
        // toast. The type string selects the page: "0" login, "1" switch account, "2" change
        // password, "3" bind mobile, "4" real name, "5" ask to bind phone, "6" privacy policy.
        // While the view is up, the ball is hidden and InitUtil.isShowCenterBall is false, so a
        // shake does not bring it back.
        if (!LoginViewDialogFrame.sAutoDismiss) {
            LoginViewDialogFrame.sAutoDismiss = true;
            if (sLoginView != null) sLoginView = null;
            sLoginView = LoginViewDialogFrame.getInstance();
            sLoginView.show2(mainActivity, type, isImmediately);
            InitUtil.isShowCenterBall = false;
            hideCenterBall();
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_logging_please_retry", "string")));
        }
    }


    /**
     * 删除登录界面
     */
    public static void removeLoginView(boolean isLogin, UserInfo userInfo, String errorInfo) {
        // Releases the view first, then decides whether to report. If the view was not cancelable
        // or login was started with callBackImmediately, nothing is reported and sCancelable is
        // reset to true. Otherwise, and only while sAutoDismiss is still set, a login restores the
        // ball and goes through callBackCp, and a failure with a non-empty message goes to onFail.
        // Both flags are reset at the end in every case, so the next initLoginView call can open a
        // view.
        if (sLoginView != null) {
            sLoginView.onRemove();
            sLoginView = null;
        }
        if (!LoginViewDialogFrame.sCancelable || mIsCallBackImmediately) {
            LoginViewDialogFrame.sCancelable = true;
        } else {
            if (LoginViewDialogFrame.sAutoDismiss) {
                if (isLogin) {
                    InitUtil.isShowCenterBall = true;
                    showCenterBall();
                    callBackCp(userInfo);
                } else {
                    if (!TextUtils.isEmpty(errorInfo)) {
                        if (sLoginCallbackListener != null) {
                            sLoginCallbackListener.onFail(errorInfo);
                        }
                    }
                }
            }
        }
        LoginViewDialogFrame.sAutoDismiss = false;
        SdkConfig.loginInProgress = false;
    }

    /**
     * Prefers the uid/token from the given UserInfo. With null it falls back to the values cached
     * in SdkConfig, and with neither it reports "loginInfo is null". When the channel needs mobile
     * binding or real-name and the game has set the fusion login listener, the result goes there,
     * and sLoginCallbackListener with its ball, MQTT and counter steps is skipped.
     */
    private static void callBackCp(UserInfo info) {
        //当前登录信息
        WyUserInfo loginInfo = null;
        if (info != null) {
            loginInfo = new WyUserInfo(info.getUid(), info.getToken());
        } else {
            if (!TextUtils.isEmpty(SdkConfig.loginUid) && !TextUtils.isEmpty(SdkConfig.loginToken)) {
                loginInfo = new WyUserInfo(SdkConfig.loginUid, SdkConfig.loginToken);
            }
        }

        boolean isBindMobileAndRealName = FusionUtil.getInstance().isShowBindMobileOrRealName;

        if (loginInfo != null) {
            if (isBindMobileAndRealName && WySDK.sCallBackListenerFusionSdkLogin != null) {
                WySDK.sCallBackListenerFusionSdkLogin.onSuccess(loginInfo);
            } else {
                if (sLoginCallbackListener != null) {
                    sLoginCallbackListener.onSuccess(loginInfo);
                }
            }
        } else {
            if (isBindMobileAndRealName && WySDK.sCallBackListenerFusionSdkLogin != null) {
                WySDK.sCallBackListenerFusionSdkLogin.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:loginInfo is null");
            } else {
                if (sLoginCallbackListener != null) {
                    sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:loginInfo is null");
                }
            }
        }
    }

    /**
     * 切换账号弹框
     */
    private static void showSwitchLoginAccountFragment(boolean isImmediately) {
        initLoginView("1", isImmediately);
    }


    /**
     * 绑定手机
     */
    public static void showBindMobileFragment(boolean isImmediately) {
        initLoginView("3", isImmediately);
    }

    /**
     * 实名认证
     */
    public static void showRealNameFragment(boolean isImmediately) {
        initLoginView("4", isImmediately);
    }

    /**
     * 询问绑定手机
     */
    public static void showAskBindPhoneFragment(boolean isImmediately) {
        initLoginView("5", isImmediately);
    }

    /**
     * 显示修改密码界面
     */
    public static void showChangePwdFragment(boolean isImmediately) {
        initLoginView("2", isImmediately);
    }

    /**
     * 隐私政策显示界面
     *
     * @param activity    context
     * @param isAgreement 是否同意隐私
     */
    public static void showPrivacyPolicy(@NonNull Activity activity, boolean isAgreement) {
        // With isAgreement true, the policy page ("6") is shown only until the cached
        // "showPrivacyPolicy" flag is true; after that the game's privacy listener gets success at
        // once. With false, the page is shown on every call.
        mainActivity = activity;
        SdkConfig.isPrivacyAgreement = isAgreement;
        if (isAgreement) {
            if (!CacheUtils.getInstance().getBoolean("showPrivacyPolicy", false)) {
                initLoginView("6", false);
            } else {
                LogUtil.log("用户已同意过隐私协议，不再展示");
                if (WySDK.sCallBackListenerPrivacyPolicy != null) {
                    WySDK.sCallBackListenerPrivacyPolicy.onSuccess("用户同意隐私协议");
                }
            }
        } else {
            initLoginView("6", false);
        }
    }

    /**
     * 角色信息上报
     */
    protected static void commitRoleInfo(@NonNull WyRoleInfo roleInfo, boolean isLevel) {
        // These checks only log; the report still goes out. A field is flagged when empty, and
        // server id, level, uid and role id are also flagged when equal to "0". isEmpty is tested
        // before each equals, so equals never sees a null.
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getRoleLev())
                || TextUtils.isEmpty(roleInfo.getRoleName()) || TextUtils.isEmpty(roleInfo.getUid())
                || TextUtils.isEmpty(roleInfo.getRoleId()) || roleInfo.getGameServerId().equals("0")
                || roleInfo.getRoleLev().equals("0") || roleInfo.getUid().equals("0")
                || roleInfo.getRoleId().equals("0")) {
            LogUtil.log("commitRoleInfo接口参数异常:" + roleInfo.toString());
        }
        // The server name is checked separately because the block above does not include it.
        if (TextUtils.isEmpty(roleInfo.getGameServerName())) {
            LogUtil.log(SdkConfig.gameName + ",commitRoleInfo缺少区服名称参数！");
        }

        //保存当前为微信小游戏数据使用
        saveMiniGameData(roleInfo.getGameServerId(), roleInfo.getRoleId(), roleInfo.getRoleLev());

        // The request is sent only after a successful login; otherwise the user gets a "please
        // login first" toast. On an "ok" status, isLevel decides whether the channel layer also
        // receives the role, and the role string is kept in SdkConfig.lastRoleInfo. Other statuses
        // only log errmsg, and parse errors are caught and printed.
        if (sIsLoginSuccess) {
            ApiRequestManager.getInstance().sendRoleInfo(RequestBuilder.getInstance().buildRoleInfo(roleInfo), new WyObserver<ResponseBody>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(@NonNull ResponseBody body) {
                    super.onNext(body);
                    try {
                        ResultPublicBody b = getBody(ResultPublicBody.class);
                        if (b != null) {
                            if (b.getStatus().equals("ok")) {
                                //角色信息回调渠道聚合sdk层逻辑
                                if (isLevel) {
                                    FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                                }

                                SdkConfig.lastRoleInfo = roleInfo.toString();
                            } else {
                                if (b.getErrmsg() != null) {
                                    LogUtil.log("角色信息汇报error:" + b.getErrmsg());
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * 创建角色信息
     */
    protected static void createRoleInfo(@NonNull WyRoleInfo roleInfo) {
        // Log-only check; unlike commitRoleInfo, it also requires a server name and compares only
        // uid with "0".
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getGameServerName())
                || TextUtils.isEmpty(roleInfo.getRoleLev()) || TextUtils.isEmpty(roleInfo.getRoleName())
                || TextUtils.isEmpty(roleInfo.getUid()) || TextUtils.isEmpty(roleInfo.getRoleId()) || roleInfo.getUid().equals("0")) {
            LogUtil.log("createRoleInfo接口参数异常：" + roleInfo.toString());
        }

        //渠道聚合
        FusionUtil.getInstance().fusionCreateRole(roleInfo);

        // isLevel false keeps commitRoleInfo from also calling fusionSendRoleInfo; the channel
        // already got this role through fusionCreateRole above.
        commitRoleInfo(roleInfo, false);
    }

    /**
     * 进入游戏
     */
    protected static void enterGame(@NonNull WyRoleInfo roleInfo) {
        // Same log-only check as createRoleInfo; the call continues whatever it finds.
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getGameServerName())
                || TextUtils.isEmpty(roleInfo.getRoleLev()) || TextUtils.isEmpty(roleInfo.getRoleName())
                || TextUtils.isEmpty(roleInfo.getUid()) || TextUtils.isEmpty(roleInfo.getRoleId()) || roleInfo.getUid().equals("0")) {
            LogUtil.log("enterGame接口参数异常:" + roleInfo.toString());
        }

        //渠道聚合进入游戏
        FusionUtil.getInstance().fusionEnterGame(roleInfo);

        // isLevel false for the same reason as in createRoleInfo; the channel already received
        // fusionEnterGame.
        commitRoleInfo(roleInfo, false);
    }

    /**
     * 支付
     *
     * @param activity    activity
     * @param wyPayInfo   支付信息
     * @param isCoinOrder 是否代币订单
     */
    protected static void pay(@NonNull Activity activity, @NonNull WyPayInfo wyPayInfo, boolean isCoinOrder) {
        // The amount check runs before the login check, so a non-numeric amount fails through
        // sPayCallbackListener even when not logged in. The failure lands on the listener chosen
        // by mIsCoinPay.
        if (!SdkUtils.isNumeric(wyPayInfo.getOrderAmount())) {
            if (WyMiddle.sPayCallbackListener != null) {
                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_completely", "string")));
                LogUtil.log("pay fail:The amount is not a number");
            }
            return;
        }

        // While isReturnGame is set, pay is blocked with the "paying, please retry" toast instead
        // of "please login first". If the channel's fusionPayAction returns false, the SDK's own
        // pay dialog is shown.
        if (sIsLoginSuccess && !isReturnGame) {
            if (TextUtils.isEmpty(wyPayInfo.getServerName())) {
                LogUtil.log(SdkConfig.gameName + ",支付缺少区服名称参数！");
            }

            //初始化渠道聚合支付sdk
            if (!FusionUtil.getInstance().fusionPayAction(activity, wyPayInfo)) {
                initPayDialogFrame(activity, wyPayInfo, isCoinOrder);
            }
        } else {
            int resId = SdkUtils.getResourceId(isReturnGame ? "wy_paying_please_retry" : "wy_please_login_first", "string");
            ToastUtil.show(SdkUtils.getStringById(resId));
        }
    }

    /**
     * Arms the reopen only if isReturnGame is set and an order id exists at call time. 700 ms
     * later the pay dialog opens with null pay info and whatever wyOrderId holds then, since
     * initPayDialogFrame reads it at run time.
     */
    public static void postDelayedCheckOrder(@NonNull final Activity activity, final boolean isCoinOrder) {
        if (isReturnGame && !TextUtils.isEmpty(wyOrderId)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPayDialogFrame(activity, null, isCoinOrder);
                }
            }, 700);
        }
    }

    /**
     * 退出登录
     */
    protected static void onLogout(Activity activity) {
        // The toast key starts as "please login first" and becomes "logged out" only if a session
        // existed. sIsLogout makes the next login call go to switchAccount.
        String errorInfo = "wy_please_login_first";
        if (sIsLoginSuccess) {
            sIsLoginSuccess = false;
            sIsLogout = true;
            cleanAccountInfo();
            WyMqttService.getInstance().disconnect();
            hideCenterBall();
            errorInfo = "wy_logged_out";
            //渠道聚合注销
            FusionUtil.getInstance().fusionLogout(activity);
        }
        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId(errorInfo, "string")));
    }

    /**
     * 退出游戏接口。
     */
    protected static void exit(@NonNull final Activity activity) {
        // The channel's exitGame gets the first chance; only when it returns false does the SDK
        // ask for confirmation.
        if (!FusionUtil.getInstance().exitGame(activity)) {
            CommonDialog mMyDialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"),
                    SdkUtils.getStringById(SdkUtils.getResourceId("wy_sure_quit_game", "string")), new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    // On confirm the exit time is recorded. The teardown (ball removal, channel
                    // exit, MQTT disconnect, app restart, process kill) runs only if the game set
                    // sOnExitListener, after notifying it. Without a listener, or on cancel, the
                    // dialog just closes.
                    if (confirm) {
                        String time = String.valueOf(System.currentTimeMillis());
                        ScreenUtil.recordExitTime("", time);
                        if (WySDK.sOnExitListener != null) {
                            WySDK.sOnExitListener.onExit();
                            removeCenterBall();
                            FusionUtil.getInstance().fusionExitGame(activity);
                            WyMqttService.getInstance().disconnect();
                            ActivityStack.getInstance().restartApp(SdkUtils.getAppContext());
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    dialog.dismiss();
                }
            });
            mMyDialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
            mMyDialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
            mMyDialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_warm_prompt", "string")));
            mMyDialog.show();
        }
    }

    /**
     * 选择登录的游戏服务器
     */
    protected static void selectServer(String gameServerId, String gameServerName, String uid) {
        // Log-only check; the values are forwarded to the channel layer even when empty.
        if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameServerName) || TextUtils.isEmpty(uid)) {
            LogUtil.log("selectServer接口参数异常,gameServerId:" + gameServerId + ",gameServerName:" + gameServerName + ",uid:" + uid);
        }

        FusionUtil.getInstance().fusionSelectServer(gameServerId, gameServerName, uid);
    }

    /**
     * 设置一键登录
     *
     * @param loginCallBackListener
     */
    public static void setOneClickLogin(CallBackListener<String> loginCallBackListener) {
        mOneClickLoginCallBackListener = loginCallBackListener;
    }


    /**
     * 切换账号
     */
    protected static void switchAccount() {
        // autoLogin is turned off in every branch. After onLogout the session is already gone, so
        // only sIsLogout is cleared; with a live session the login flag is dropped. Both paths
        // clear the account, disconnect MQTT and let the channel or the switch-account page take
        // over. The one-click environment check then runs only when a fast-login secret is
        // configured. With neither a logout nor a session, there is only a toast.
        SdkConfig.autoLogin = false;
        if (sIsLogout) {
            sIsLogout = false;
            cleanAccountInfo();
            WyMqttService.getInstance().disconnect();
            if (!FusionUtil.getInstance().fusionLogin(mainActivity)) {
                showSwitchLoginAccountFragment(true);
            }
            if (TextUtils.isEmpty(SdkConfig.fastLoginSecret)) {
                return;
            }
        } else {
            if (sIsLoginSuccess) {
                sIsLoginSuccess = false;
                cleanAccountInfo();
                WyMqttService.getInstance().disconnect();
                if (!FusionUtil.getInstance().fusionLogin(mainActivity)) {
                    showSwitchLoginAccountFragment(true);
                }
                if (TextUtils.isEmpty(SdkConfig.fastLoginSecret)) {
                    return;
                }
            } else {
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
                return;
            }
        }
        OneClickUtils.getInstance().checkEnvironment();
    }


    /**
     * Blanks uid, token and account name. callBackCp treats an empty uid or token as "no cached
     * login".
     */
    private static void cleanAccountInfo() {
        SdkConfig.loginToken = "";
        SdkConfig.loginAccount = "";
        SdkConfig.loginUid = "";
        // Mini-game server id, role id and role level belong to the account, so they are cleared
        // together with it.
        clearMiniGameData();
    }

    private static void clearMiniGameData() {
        SdkConfig.miniGameServerId = "";
        SdkConfig.miniGameRoleId = "";
        SdkConfig.roleGrade = "";
    }

    /**
     * 展示小球
     */
    public static void showCenterBall() {
        // showCenterBall and initCenterBall check disableCenterBall; hideCenterBall and
        // removeCenterBall do not.
        if (SdkConfig.disableCenterBall) return;
        if (sCenterBall != null) sCenterBall.setVisible(true);
    }

    /**
     * 隐藏小球
     */
    public static void hideCenterBall() {
        if (sCenterBall != null) sCenterBall.setVisible(false);
    }


    public static void centerBallNotification(String notifyType, String url) {
        if (sCenterBall != null) sCenterBall.setNotification(notifyType, url);
    }

    /**
     * 移除小球
     */
    public static void removeCenterBall() {
        // After removal the reference is null, so the next login success builds the ball again
        // through initCenterBall.
        if (sCenterBall != null) {
            sCenterBall.hide();
            sCenterBall = null;
        }
    }

    /**
     * An existing instance is just shown again. A new instance also arms the shake listener unless
     * an earlier one is still registered.
     */
    private static void initCenterBall() {
        if (SdkConfig.disableCenterBall) return;
        if (sCenterBall == null) {
            sCenterBall = CenterMagnetManager.getInstance();
            sCenterBall.show();
            //摇一摇重新显示被隐藏的小球;移除小球后再登录时不重复注册
            if (!sShakeListening) {
                sShakeListening = true;
                shakePhone();
            }
        } else {
            sCenterBall.show();
        }
    }

    /**
     * Shows the test frame, taking the singleton on first use; removeTestFrame hides it and drops
     * the reference.
     */
    public static void initTestFrame() {
        if (testFrameView == null) {
            testFrameView = TestFrameManager.getInstance();
            testFrameView.show();
        } else {
            testFrameView.show();
        }
    }

    public static void removeTestFrame() {
        if (testFrameView != null) {
            testFrameView.hide();
            testFrameView = null;
        }
    }

    /**
     * A shake restores the ball only when a dialog has hidden it by setting
     * InitUtil.isShowCenterBall to false. showCenterBall still applies disableCenterBall, and does
     * nothing while sCenterBall is null.
     */
    private static void shakePhone() {
        new ShakeDetector(SdkUtils.getAppContext()).setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                if (!InitUtil.isShowCenterBall) {
                    InitUtil.isShowCenterBall = true;
                    showCenterBall();
                }
            }
        });
    }

    /**
     * 打开小游戏
     *
     * @param gameId
     */
    public static void showWyMiniGame(Activity activity, String gameId) {
        // When not logged in, the game's mini-game listener gets onFinish("0", false) after the
        // toast.
        boolean isLogin = sIsLoginSuccess;
        if (isLogin) {
            WyMiniGame.getInstance().showMiniGame(activity, gameId);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
            if (WySDK.mMiniGameListener != null) {
                WySDK.mMiniGameListener.onFinish("0", false);
            }
        }
    }


    /**
     * 初始化跑马灯
     */
    public static void initMarqee(Context context, String title, String dominantColor, String fontColor,
                                  String content, String speed, String link, String linkText, String img,
                                  boolean isCircular, String startTime, String endTime) {
        // The first call creates the marquee manager and keeps what add returns; later calls add
        // another entry to the same instance.
        if (marqueeFrameView == null) {
            marqueeFrameView = MarqueeFrameView.get().add(
                    context,
                    title,
                    dominantColor,
                    fontColor,
                    content,
                    speed,
                    link,
                    linkText,
                    img,
                    isCircular,
                    startTime,
                    endTime
            );
        } else {
            marqueeFrameView.add(
                    context,
                    title,
                    dominantColor,
                    fontColor,
                    content,
                    speed,
                    link,
                    linkText,
                    img,
                    isCircular,
                    startTime,
                    endTime
            );
        }
    }

    /**
     * 移除跑马灯
     */
    public static void removeMarqee(boolean isDestroy) {
        // remove runs whenever an instance exists, but the reference is dropped only when
        // isDestroy is true. A non-destroying removal lets the next initMarqee reuse the instance.
        if (marqueeFrameView != null) {
            marqueeFrameView.remove();
            if (isDestroy) {
                marqueeFrameView = null;
            }
        }
    }

    /**
     * 解析数据url
     *
     * @param eventUrl
     */
    public static void analysisUrl(String eventUrl) {
        // Query parameters drive the popup: action "close" removes it without destroying the
        // instance, and any other action may open one. is_alpha and close_button count as true
        // only for "1".
        Uri uri = Uri.parse(eventUrl);
        String url = UriParamUtil.getParam(uri, "url");
        String action = UriParamUtil.getParam(uri, "action");
        String orientation = UriParamUtil.getParam(uri, "landscape");
        boolean isAlpha = UriParamUtil.getParam(uri, "is_alpha").equals("1");
        boolean showClose = UriParamUtil.getParam(uri, "close_button").equals("1");

        if (action.equals("close")) {
            removePopup(false);
        } else {
            int width = 0;
            int height = 0;

            // width and height arrive in dp and are converted with dp2px; absent values stay 0. A
            // non-integer value throws NumberFormatException, which is caught here: the warning is
            // logged and height is set to 0.
            try {
                if (!TextUtils.isEmpty(UriParamUtil.getParam(uri, "width")))
                    width = ScreenUtil.dp2px(Integer.parseInt(UriParamUtil.getParam(uri, "width")));
                if (!TextUtils.isEmpty(UriParamUtil.getParam(uri, "height")))
                    height = ScreenUtil.dp2px(Integer.parseInt(UriParamUtil.getParam(uri, "height")));
            } catch (Exception e) {
                LogUtil.logWarning("popup宽度异常，重置为0");
                height = 0;
            }
            //控制浮层 是否根据触碰位置自动关闭
            boolean shadeClose = (!TextUtils.isEmpty(UriParamUtil.getParam(uri, "shade_close"))
                    && UriParamUtil.getParam(uri, "shade_close").equals("1"));
            //控制浮层 是否固定在小球面板下方
            boolean dockerOrientation = (!TextUtils.isEmpty(UriParamUtil.getParam(uri, "close_docker"))
                    && UriParamUtil.getParam(uri, "close_docker").equals("1"));
            // Defaults to true when absent; only a present value other than "1" turns it off. For
            // example, is_can_back=0 gives false and a missing parameter gives true, while
            // shade_close and close_docker default to false.
            boolean isCanBack = TextUtils.isEmpty(UriParamUtil.getParam(uri, "is_can_back"))
                    || UriParamUtil.getParam(uri, "is_can_back").equals("1");

            // No popup without a url, and the activity passed on is null.
            if (!TextUtils.isEmpty(url)) {
                initPopup(null, width, height, SdkUtils.formatUrl(url), shadeClose, isAlpha, showClose,
                        orientation, dockerOrientation, isCanBack);
            }
        }
    }

    /**
     * 弹出浮层
     */
    public static void initPopup(Activity activity, int width, int height, String url, boolean isShadeClose, boolean isAlpha,
                                 boolean showClose, String orientation, boolean dockerOrientation, boolean isCanBack) {
        // An empty url is ignored. The first call creates the popup manager from
        // PopupFrameView.get().add, and later calls add to it.
        if (!TextUtils.isEmpty(url)) {
            if (popupFrameView == null) {
                popupFrameView = PopupFrameView.get().add(activity, width, height, url,
                        isShadeClose, isAlpha, showClose, orientation, dockerOrientation, isCanBack);
            } else {
                popupFrameView.add(activity, width, height, url, isShadeClose, isAlpha, showClose,
                        orientation, dockerOrientation, isCanBack);
            }
        }
    }


    public static void removePopup(boolean isDestroy) {
        if (popupFrameView != null) {
            // isDestroy is passed through to remove, and only a destroying call drops the
            // reference.
            popupFrameView.remove(isDestroy);
            if (isDestroy) {
                popupFrameView = null;
            }
        }
    }

    /**
     * PayDialogFrame 弹框展示
     *
     * @param activity
     * @param wyPayInfo
     */
    private static void initPayDialogFrame(Activity activity, WyPayInfo wyPayInfo, boolean isCoinOrder) {
        // Any open pay dialog is torn down first; removePayActivity shows the ball, and the lines
        // below hide it again. The dialog gets the current wyOrderId, and wyPayInfo is null when
        // postDelayedCheckOrder reopens an existing order.
        if (sPayDialog != null) {
            removePayActivity();
            sPayDialog = null;
        }
        sPayDialog = PayDialogFrame.getInstance();
        sPayDialog.showPayDialog(activity, wyPayInfo, wyOrderId, isCoinOrder);
        InitUtil.isShowCenterBall = false;
        hideCenterBall();
    }


    /**
     * 关闭支付界面
     */
    public static void removePayActivity() {
        // Restores the ball flag and shows the ball even when no dialog was open.
        if (sPayDialog != null) {
            sPayDialog.onRemove();
            sPayDialog = null;
        }
        InitUtil.isShowCenterBall = true;
        showCenterBall();
    }

    /**
     * PopupDialogFrame 弹框展示
     */
    public static void initPopupDialogFrame(Activity activity, int width, int height, String url, boolean isShadeClose, boolean isAlpha,
                                            boolean showClose, String orientation, boolean dockerOrientation, String title, CallBackListener<String> listener) {
        // Creates a new PopupDialogFrame on each call and stores it as sPopupDialog for
        // removePopupDialog; the ball stays hidden until that removal.
        sPopupDialog = new PopupDialogFrame();
        sPopupDialog.showPopupDialog(activity, width, height, url, isShadeClose, isAlpha, showClose,
                orientation, false, dockerOrientation, title, listener);

        InitUtil.isShowCenterBall = false;
        hideCenterBall();
    }

    /**
     * 关闭popupDialog弹框
     */
    public static void removePopupDialog() {
        // Like removePayActivity, it shows the ball even when no popup dialog was held.
        if (sPopupDialog != null) {
            sPopupDialog.onRemove();
            sPopupDialog = null;
        }
        InitUtil.isShowCenterBall = true;
        showCenterBall();
    }

    /**
     * 展示视频界面
     *
     * @param videoUrl 视频链接
     */
    public static void showVideo(Activity activity, String videoUrl) {
        try {
            // FLAG_ACTIVITY_NEW_TASK starts the video page in a new task. Start failures, such as
            // ActivityNotFoundException, are caught and only logged.
            Intent mIntent = new Intent(activity, WyVideoActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("video_url", videoUrl);
            activity.startActivity(mIntent);
        } catch (Exception e) {
            LogUtil.log("视频播放失败，无法跳转视频页！");
        }
    }

    /**
     * 保存开启微信小游戏所需要的参数
     */
    private static void saveMiniGameData(String gsId, String roleId, String roleGrade) {
        // Empty values leave the previously saved value in place.
        if (!TextUtils.isEmpty(gsId)) {
            SdkConfig.miniGameServerId = gsId;
        }

        if (!TextUtils.isEmpty(roleId)) {
            SdkConfig.miniGameRoleId = roleId;
        }

        if (!TextUtils.isEmpty(roleGrade)) {
            SdkConfig.roleGrade = roleGrade;
        }
    }

    /**
     * 获取微信 api
     */
    public static IWXAPI getWxApi() {
        // The app id comes from SdkConfig, or else from the "wxAppId" cache key, which is then
        // copied into SdkConfig; the method returns null when neither has one. Each call creates a
        // new IWXAPI and registers it with that id.
        if (TextUtils.isEmpty(SdkConfig.wxAppId)) {
            if (TextUtils.isEmpty(CacheUtils.getInstance().getString("wxAppId"))) {
                return null;
            } else {
                SdkConfig.wxAppId = CacheUtils.getInstance().getString("wxAppId");
            }
        }
        IWXAPI api = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
        api.registerApp(SdkConfig.wxAppId);

        return api;
    }

    /**
     * 登录后才展示
     */
    protected static void adView(@NonNull String gls, @NonNull String name,
                                 @NonNull String onTime, @NonNull String offTime, @NonNull String msg_id) {
        // Does nothing before login, with no message or callback.
        if (sIsLoginSuccess) {
            ScreenUtil.showAdView(gls, name, onTime, offTime, msg_id);
        }
    }

    /**
     * 展示广告，需先登录
     */
    public static void wyShowAds(Activity activity, String adType, String adId) {
        // Before login, the ads listener gets a "please login first" failure instead.
        if (sIsLoginSuccess) {
            FusionUtil.getInstance().fusionShowAds(activity, adType, adId);
        } else {
            if (WySDK.sShowAdsListener != null) {
                WySDK.sShowAdsListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
            }
        }
    }


}
