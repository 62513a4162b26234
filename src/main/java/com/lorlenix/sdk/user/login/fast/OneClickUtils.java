/*
 * Drives one-tap phone-number login through the gateway auth SDK. initAuthHelper must run first:
 * it builds the shared token listener, obtains the auth helper and sets up the auth page, and
 * until then checkEnvironment, preLoginAccelerate and startOneClickLogin do nothing.
 * startOneClickLogin asks for a login token and shows a spinner. A token result reaches the
 * listener, which hands the token to requestLogin. The server reply is stored by saveLoginResult
 * and routed by handleLoginActions either to the real-name page or to closing the login view.
 * State is shared through the singleton's fields and through static flags on WyMiddle and
 * SdkConfig.
 */
package com.lorlenix.sdk.user.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

import java.util.List;

/**
 * One process-wide instance holds the auth helper, the listener and the callbacks, so every caller
 * sees the same login state.
 */
public class OneClickUtils {
    /**
     * volatile makes a fully built instance visible to other threads before they skip the lock in
     * getInstance.
     */
    private static volatile OneClickUtils instance = null;
    /**
     * Stays null until initAuthHelper runs; every public entry point checks for null.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Built once in initAuthHelper and passed again by startOneClickLogin, so token results from
     * both paths reach the same handlers.
     */
    private TokenResultListener tokenListener;
    private String vendor = "aliyun";
    private CallBackListener<String> loginCallback;
    /**
     * One-shot: called on the first token result, success or failure, then set to null so later
     * results skip it.
     */
    private CallBackListener<String> tokenCallback;
    public boolean tokenAvailable = false;
    /**
     * Host for the real-name page; when null, openRealNameFragment closes the login view instead.
     */
    private Fragment fragment;
    private ProgressDialog progressDialog;
    private boolean tokenRequesting;
    private void saveAccount(@NonNull String uid, @NonNull String account, @NonNull String pwd, @NonNull String token, @NonNull String loginType, @NonNull String phone) {
        AccountDao.saveAccount(uid, account, pwd, token, loginType, phone);
    }
    /**
     * Quits the auth page before asking WyMiddle to remove the login view, passing through the
     * restore flag, the user and the message.
     */
    private void finishLogin(boolean restoreWindows, UserInfo userInfo, String error_msg) {
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
        WyMiddle.removeLoginView(restoreWindows, userInfo, error_msg);
    }
    /**
     * Only the uid and token are passed to the game's listener; does nothing when no listener is
     * registered.
     */
    private void notifyLoginSuccess(UserInfo userInfo) {
        if (WyMiddle.sLoginCallbackListener != null) {
            WyUserInfo info = new WyUserInfo(userInfo.getUid(), userInfo.getToken());
            WyMiddle.sLoginCallbackListener.onSuccess(info);
        }
    }
    /**
     * Order matters: the account is stored before handleLoginActions
     * may open the real-name page or close the login view.
     */
    private void saveLoginResult(UserInfo userInfo, ResultLoginBody resultLoginBody) {
        SdkUtils.saveUserInfo(resultLoginBody, null);
        String username = resultLoginBody.getUser().getName();
        String password = resultLoginBody.getUser().getPassword();
        // The password is stored only in encrypted form; "6" is the one-click login type.
        saveAccount(resultLoginBody.getUser().getId(), username, PasswordUtil.encrypt(password),
                resultLoginBody.getUser().getToken(), "6", "");
        handleLoginActions(userInfo, resultLoginBody);
    }
    private void showError(String error) {
        ToastUtil.showErrorToast(error);
        LogUtil.logError(error);
        // The auth listener was cleared for this login, so the auth page closes; a new attempt sets it again
        dismissAuthPage();
    }
    private void dismissAuthPage() {
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
    }
    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads from both creating one.
     */
    public static OneClickUtils getInstance() {
        if (instance == null) {
            synchronized (OneClickUtils.class) {
                if (instance == null) {
                    instance = new OneClickUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the same environment check as initAuthHelper again; the outcome arrives through
     * tokenListener.
     */
    public void checkEnvironment() {
        if (authHelper != null) {
            authHelper.checkEnvAvailable(2);
        }
    }

    /**
     * Pre-fetches the number with the given timeout. Success is only logged and failure is
     * ignored, so callers learn nothing from this call.
     */
    public void preLoginAccelerate(int timeout) {
        if (authHelper != null) {
            authHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
                @Override
                public void onTokenSuccess(String ret) {
                    LogUtil.log("预取号成功: " + ret);
                }

                @Override
                public void onTokenFailed(String ret, String vendor) {
                }
            });
        }
    }

    /**
     * The fragment is stored even when init has not run. showFailToast is reset so this attempt
     * can show one failure toast, the token request gets a 5000 ms limit, and the spinner stays
     * until either listener outcome dismisses it.
     */
    public void startOneClickLogin(Activity activity, Fragment fragment) {
        this.fragment = fragment;
        if (authHelper != null) {
            showFailToast = true;
            authHelper = PhoneNumberAuthHelper.getInstance(SdkUtils.getAppContext(), tokenListener);
            authHelper.getLoginToken(SdkUtils.getAppContext(), 5000);
            showLoadingDialog(activity, SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_loading_hide", "string")));
        }
    }
    /**
     * Each call builds a new cancelable spinner; dismissLoadingDialog closes only the latest one.
     */
    public void showLoadingDialog(Context context,String text) {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(
                ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    /**
     * The user is passed as a Parcelable under a key read from string resources, and the page
     * replaces the content of the wy_base_fragment container in the host fragment's manager.
     */
    public void openRealNameFragment(UserInfo userInfo) {
        RealNameFragment realnameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")),userInfo);
        realnameFragment.setArguments(bundle);
        if (fragment != null) {
            FragmentUtils.replaceFragment(fragment.getFragmentManager(), realnameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
        } else {
            WyMiddle.removeLoginView(true, userInfo, "");
        }
    }
    /**
     * Collapses the server's actions into one string. For example, mobile with force "1" plus
     * real_name with force "0" gives "mobile_must&real_name"; a later action of the same type
     * overwrites an earlier one. Only exactly "real_name" or "real_name_must" opens the real-name
     * page. Any combined or mobile-only value, or no actions at all, finishes the login.
     */
    public void handleLoginActions(UserInfo userInfo, ResultLoginBody resultLoginBody) {
        String result = "";
        boolean isSubscribe = false;
        // Collects the pending actions, e.g. "mobile_must&real_name"
        if (resultLoginBody.getActions() != null && resultLoginBody.getActions().size() > 0) {
            String mobile = "";
            String name = "";
            for (ResulLoginActions action : resultLoginBody.getActions()) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        name = "real_name_must";
                    } else {
                        name = "real_name";
                    }
                }
            }
            if (!mobile.equals("") && !name.equals("")) {
                result = mobile + "&" + name;
            } else if (!mobile.equals("") || !name.equals("")) {
                result = mobile + name;
            }
        }
        // Written even when empty, so values left by a previous login are cleared.
        SdkConfig.loginActions = result;
        SdkConfig.needSubscribe = isSubscribe;
        // With immediate callback on, the game is told of success before any real-name page is
        // shown.
        if (WyMiddle.mIsCallBackImmediately) {
            notifyLoginSuccess(userInfo);
        }
        if (!result.equals("")) {
            switch (result) {
                case "real_name":
                    openRealNameFragment(userInfo);
                    break;
                case "real_name_must":
                    openRealNameFragment(userInfo);
                    break;
                default:
                    finishLogin(true, userInfo, "");
                    break;
            }
            // Closes the auth page in the real-name cases, where finishLogin is not called.
            dismissAuthPage();
        } else {
            finishLogin(true, userInfo, "");
        }
    }

    /**
     * Stores the one-shot callback, then creates the listener before the helper, because
     * getInstance takes it. The environment check started here reports through onTokenSuccess or
     * onTokenFailed, which sets tokenAvailable and WyMiddle.isEnableOneClick.
     */
    public void initAuthHelper(CallBackListener<String> callback) {
        tokenCallback = callback;
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                if (tokenCallback != null) {
                    tokenCallback.onSuccess("");
                    tokenCallback = null;
                }
                // Any success result, including the environment check, marks one-click as
                // available.
                tokenAvailable = true;
                dismissLoadingDialog();
                WyMiddle.isEnableOneClick = true;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    if ("600001".equals(tokenRet.getCode())) {
                    }
                    // For this code the page is pre-fetched with a 5000 ms limit.
                    if ("600024".equals(tokenRet.getCode())) {
                        preLoginAccelerate(5000);
                    }
                    // This result carries a token: the auth listener is cleared, then the token is
                    // exchanged with the server.
                    if ("600000".equals(tokenRet.getCode())) {
                        authHelper.setAuthListener(null);
                        tokenRequesting = false;
                        requestLogin(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fires only when LoginViewDialogFrame.sAutoDismiss is set, and at most once per
                // assignment of loginCallback.
                if (loginCallback != null && LoginViewDialogFrame.sAutoDismiss) {
                    loginCallback.onSuccess("");
                    loginCallback = null;
                }
            }

            @Override
            public void onTokenFailed(String error) {
                if (tokenCallback != null) {
                    tokenCallback.onFail("");
                    tokenCallback = null;
                }
                SdkConfig.oneClickFailMsg = error;
                tokenAvailable = false;
                dismissLoadingDialog();
                if (loginCallback != null && LoginViewDialogFrame.sAutoDismiss) {
                    loginCallback.onFail("");
                    loginCallback = null;
                }
                // An error containing 取消登录 (cancel login) neither disables one-click nor shows a
                // toast.
                if (!error.contains("取消登录")) {
                    WyMiddle.isEnableOneClick = false;
                    // Splits the JSON-like text on a quote followed by a comma. For example,
                    // {"code":"X","msg":"fail"} becomes {"code":"X and "msg":"fail"}. The second
                    // piece contains msg, so it is shown with the failure suffix; showFailToast
                    // limits this to one toast per attempt.
                    String[] split = error.split("\",");
                    for (String s : split) {
                        if (s.contains("msg")) {
                            if (showFailToast) {
                                ToastUtil.show(s + "，" + SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_fail_hide", "string")));
                                showFailToast = false;
                            }
                        }
                    }
                }
                tokenRequesting = false;
                // The auth page is closed on every failure, including a user cancel.
                dismissAuthPage();
            }
        };
        authHelper = PhoneNumberAuthHelper.getInstance(SdkUtils.getAppContext(), tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(SdkConfig.authSdkInfo);
        authHelper.checkEnvAvailable(2);
        // Earlier custom views are removed before adding new ones, so calling init again does not
        // stack them.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(SdkUtils.getResourceId("wy_include_title", "layout"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The back button in the custom title bar closes the auth page.
                        findViewById(SdkUtils.getResourceId("wy_back_iv", "id")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                authHelper.quitLoginPage();
                            }
                        });
                    }
                })
                .build());
        // The privacy link gets an empty URL when none is configured. The page is a 350 by 240
        // dialog that is not pinned to the bottom, and it follows the sensor orientation.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_agreement", "string")), SdkConfig.userAgreementUrl == null ? "" : SdkConfig.userAgreementUrl)
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                .setNavHidden(true)
                .setCheckboxHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(false)
                .setSwitchAccHidden(true)
                .setNumberFieldOffsetX(0)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSize(24)
                .setNumFieldOffsetY(0)
                .setPrivacyOffsetY(130)
                .setPrivacyBefore(SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_hit", "string")))
                .setPageBackgroundPath("dialog_page_background")
                .setLogBtnOffsetY(60)
                .setNavText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_btn_tv", "string")))
                .setNavTextSize(15)
                .setSloganOffsetY(33)
                .setSloganTextSize(12)
                .setLogBtnMarginLeftAndRight(0)
                .setLogBtnWidth(250)
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnHeight(50)
                .setLogBtnBackgroundPath("wy_yj_login_btn_bg")
                .setDialogWidth(350)
                .setDialogHeight(240)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                .create());
    }
    /**
     * Set by startOneClickLogin and cleared after the first failure toast.
     */
    private boolean showFailToast = false;
    /**
     * Sends a fast-type login request with only the login type, the token and the vendor set.
     * Every failure path of the reply ends in showError, which closes the auth page.
     */
    protected void requestLogin(@NonNull String login_token) {
        ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", "", "", SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_fast", "string")), "", "", "", login_token, vendor, null)
                , SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_fast", "string")), new WyObserver<ResponseBody>("") {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                            if (resultLoginBody != null) {
                                if (resultLoginBody.getStatus().equals("ok")) {
                                    if (resultLoginBody.getUser() != null) {
                                        // A created value of "1" means a new account: fusion
                                        // registration and the register listener both run before
                                        // the login is stored.
                                        if (resultLoginBody.getUser().getCreated().equals("1")) {
                                            FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                                            if (WySDK.sRegisterAccountListener != null) {
                                                WyUserInfo userInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                                WySDK.sRegisterAccountListener.onRegister(userInfo);
                                            }
                                        }
                                        // The login type comes from the fast-login string resource
                                        // and the timestamp is the current time.
                                        UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(),
                                                resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_fast", "string")), "", System.currentTimeMillis());
                                        saveLoginResult(userInfo, resultLoginBody);
                                    } else {
                                        showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + "resultLoginBody.getUser() is null");
                                    }
                                } else {
                                    showError(resultLoginBody.getErrmsg());
                                }
                            } else {
                                showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + "resultLoginBody is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        // Network or transport failures show the network-error text followed by
                        // the throwable.
                        showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + throwable);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }
    /**
     * Does nothing when no dialog was ever created; both listener outcomes call it.
     */
    public void dismissLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
