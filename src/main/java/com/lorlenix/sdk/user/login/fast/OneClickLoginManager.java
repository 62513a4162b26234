/*
 * Runs a one-click phone-number login through OneClickSdk and then signs the user in with the
 * backend. initOneClick starts the SDK and, on result code 1022, checkOneClickReady queries phone
 * info to set oneClickReady and notify a listener. startOneClickLogin shows a spinner, installs
 * the page style from buildAuthConfig and opens the auth page; a returned token goes to
 * verifyToken, which sends it to the login API. A successful response passes through
 * completeLogin, which stores the user, and then handleLoginActions, which opens the real-name
 * page or closes the login view based on the server's action list. The singleton keeps state
 * between these calls: the host fragment, the progress dialog and the readiness flag.
 */
package com.lorlenix.sdk.user.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import vendor.login.oneclick.OneClickSdk;

import com.tencent.tendinsv.listener.d;
import com.tencent.tendinsv.listener.f;
import com.tencent.tendinsv.listener.g;
import com.tencent.tendinsv.tool.c_2;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginManager {
    /**
     * Host fragment from the latest startOneClickLogin call; showRealNameFragment uses its
     * FragmentManager, and closes the login view instead when it is null.
     */
    private Fragment fragment;
    /**
     * Only one dialog is referenced at a time; showProgress replaces it and the first callback in
     * startOneClickLogin dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Sent unchanged as the provider argument of the login request built in verifyToken.
     */
    private String provider = "qcloud";
    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a
     * reference to a partly built object.
     */
    private volatile static OneClickLoginManager instance;
    /**
     * Starts false and is written only in checkOneClickReady's callback, where it becomes true
     * only for result code 1022.
     */
    public boolean oneClickReady = false;

    /**
     * Three drawables are looked up by resource name on every call, so those names must resolve in
     * the app's resources; they are fed into the builder with fixed sizes and texts.
     */
    public static c_2 buildAuthConfig(Context context) {
        // 一键登录授权页样式配置
        Drawable wy_200_shape_gradient_bg_checked = context.getResources().getDrawable(SdkUtils.getResourceId("wy_yj_login_btn_bg", "drawable"));
        Drawable wy_200_shape_gradient_bg_un_checked = context.getResources().getDrawable(SdkUtils.getResourceId("wy_coupon_un_select_list_bg", "drawable"));
        Drawable wy_icon_back = context.getResources().getDrawable(SdkUtils.getResourceId("wy_iv_back", "drawable"));
        c_2.b_2 builder =
                new c_2.b_2();
        // The agreement link falls back to an empty string when SdkConfig.userAgreementUrl is
        // null, and the hint text comes from the wy_fast_login_hit string resource with bracket
        // strings appended.
        builder
                .a(true, 350, 240, 0, 0, false)
                .a(wy_200_shape_gradient_bg_un_checked)
                .b("")
                .c(wy_icon_back)
                .h(ScreenUtil.dp2px(25.0F))
                .e(ScreenUtil.dp2px(25.0F))
                .g(20)
                .f(300)
                .b(true)
                .i(0)
                .c(true)
                .j(25)
                .n(40)
                .o(13)
                .b(70)
                .d(250)
                .a(50)
                .a("一键登录")
                .c(18)
                .b(wy_200_shape_gradient_bg_checked)
                .a(true)
                .b(15,15)
                .l(20)
                .c(0,0)
                .k(20)
                .e(true)
                .m(12)
                .d(true)
                .f(true)
                .a(Color.parseColor("#919095"),Color.parseColor("#FF0000"))
                .a("用户协议",SdkConfig.userAgreementUrl != null ? SdkConfig.userAgreementUrl : "")
                .a(SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_hit","string"))+ "《","》和《","》、《","","》");
        return builder.a();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static OneClickLoginManager getInstance() {
        if (instance == null) {
            synchronized (OneClickLoginManager.class) {
                if (instance == null) {
                    instance = new OneClickLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * The null check lets this run before showProgress has ever been called.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The fragment is stored first so a later real-name step can reach it, and the config is set
     * before openLoginAuth so the page opens with that style; the Activity is used only for the
     * dialog.
     */
    public void startOneClickLogin(Activity activity, Fragment fragment) {
        this.fragment = fragment;
        showProgress(activity, SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_loading_hide","string")));
        c_2 authConfig = buildAuthConfig(SdkUtils.getAppContext());
        OneClickSdk.getInstance().setAuthConfig(authConfig);
        // The first listener always dismisses the spinner. Code 1023 toasts the failure text plus
        // innerDesc, e.g. {"innerDesc":"x"} gives "<wy_login_fail>,x"; code 1000 shows nothing;
        // any other code, or 1023 with unparsable JSON, falls through to the network-error toast.
        OneClickSdk.getInstance().openLoginAuth(true, new g() {
            @Override
            public void a(int i, String s) {
                dismissProgress();
                if (i == 1023) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))+","+jsonObject.optString("innerDesc"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(i == 1000) {
                    return;
                }
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error","string")));
            }
        }, new f() {
            // Code 1000 carries the token: a non-empty one goes to verifyToken, an empty one
            // closes the view as a failure. Code 1011 is ignored, other codes toast innerDesc, and
            // a JSON error on any path closes the view as a failure with the exception text.
            @Override
            public void a(int i, String s) {
                try {
                    if (i==1000) {
                        JSONObject jsonObject = new JSONObject(s);
                        String token = jsonObject.optString("token");
                        if (!TextUtils.isEmpty(token)) {
                            verifyToken(token);
                        } else {
                            closeLoginView(false, null, (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))));
                        }
                    } else if (i != 1011) {
                        JSONObject jsonObject = new JSONObject(s);
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))+","+jsonObject.optString("innerDesc"));
                    }
                } catch (JSONException e) {
                    closeLoginView(false, null, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))+","+e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call builds a new cancelable spinner on the given context; startOneClickLogin passes
     * its Activity here.
     */
    public void showProgress(Context context, String msg) {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * The stored account gets the password encrypted through PasswordUtil, login type "6" and an
     * empty phone, while the UserInfo handed on carries the plain password and the current time.
     */
    private void completeLogin(ResultLoginBody userBody) {
        SdkUtils.saveUserInfo(userBody, null);
        saveAccount(userBody.getUser().getId(), userBody.getUser().getName(),
                PasswordUtil.encrypt(userBody.getUser().getPassword()),
                userBody.getUser().getToken(), "6", "");
        handleLoginActions(new UserInfo(userBody.getUser().getId(), userBody.getUser().getName(), userBody.getUser().getPassword(),
                userBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_fast","string")),"", System.currentTimeMillis()), userBody);
    }

    private void saveAccount(@NonNull String uid, @NonNull String account, @NonNull String pwd,
                             @NonNull String token, @NonNull String loginType, @NonNull String phone) {
        AccountDao.saveAccount(uid, account, pwd, token, loginType, phone);
    }

    /**
     * Failure paths pass false with a null user; success paths pass true with the logged-in user
     * and an empty message.
     */
    private void closeLoginView(boolean isSuccess, UserInfo user, String msg) {
        WyMiddle.removeLoginView(isSuccess, user, msg);
    }

    /**
     * Does nothing when no listener is registered; only uid and token reach the listener.
     */
    private void notifyLoginSuccess(UserInfo user) {
        if (WyMiddle.sLoginCallbackListener != null) {
            WyUserInfo wyUserInfo = new WyUserInfo(user.getUid(), user.getToken());
            WyMiddle.sLoginCallbackListener.onSuccess(wyUserInfo);
        }
    }

    /**
     * The same text is shown to the user and written to the log.
     */
    private void showError(String error) {
        ToastUtil.show(error);
        LogUtil.log(error);
    }

    /**
     * The user travels as a Parcelable under the key held in the wy_key_account_info string
     * resource, and the page replaces the content of the wy_base_fragment container.
     */
    public void showRealNameFragment(UserInfo user) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), user);
        realNameFragment.setArguments(bundle);
        /**
         * login 调用 startOneClickLogin 时，如果mFragment拿不到就关闭弹窗
         */
        if (fragment != null) {
            FragmentUtils.replaceFragment(fragment.getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
        } else {
            WyMiddle.removeLoginView(true, user, "");
        }
    }

    /**
     * Reduces the server's action list to one type string. Example: mobile with force "1",
     * real_name with force "0" and subscribe give "mobile_must&real_name" and needSubscribe true.
     * A later action of the same type overwrites an earlier one.
     */
    public void handleLoginActions(UserInfo user, ResultLoginBody data) {
        String typ = "";
        boolean havSubscribe = false;
        List<ResulLoginActions> actions = data.getActions();
        if (actions != null && actions.size() > 0) {
            String mobile = "";
            String name = "";
            for (ResulLoginActions item : actions) {
                if (item.getType().equals("subscribe")) {
                    havSubscribe = true;
                }
                if (item.getType().equals("mobile")) {
                    if (item.getForce().equals("1")) {
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                } else if (item.getType().equals("real_name")) {
                    if (item.getForce().equals("1")) {
                        name = "real_name_must";
                    } else {
                        name = "real_name";
                    }
                }
            }
            // Both present are joined with "&", a single one is used alone, and none leaves the
            // string empty.
            if (!mobile.equals("") && !name.equals("")) {
                typ = mobile + "&" + name;
            } else if (!(mobile.equals("") && name.equals(""))) {
                typ = mobile + name;
            }
        }
        // Written even when empty, so the previous login's actions never carry over.
        SdkConfig.loginActions = typ;
        SdkConfig.needSubscribe = havSubscribe;
        // With immediate callback on, the listener hears of success before the view closes or the
        // real-name page appears.
        if (WyMiddle.mIsCallBackImmediately) {
            notifyLoginSuccess(user);
        }
        if (typ.equals("")) {
            closeLoginView(true, user, "");
            return;
        }
        // Only a lone real-name action opens the real-name page; any mobile action, alone or
        // combined, closes the view as a success.
        switch (typ) {
            case "real_name":
            case "real_name_must":
                showRealNameFragment(user);
                break;
            default:
                closeLoginView(true, user, "");
                break;
        }
    }
    /**
     * 校验 token
     *
     */
    protected void verifyToken(@NonNull String token) {
        // The request leaves most fields empty and sends the fast-login type, the token and
        // provider; the response is read by the WyObserver below.
        ApiRequestManager.getInstance().login(
                RequestBuilder
                        .getInstance()
                        .loginRequest("", "", "", "",
                                SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_fast","string")), "", "", "",
                                token, provider, null
                        ),
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_fast","string")),
                new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }
            @Override
            public void onNext(@NonNull ResponseBody loginBody) {
                super.onNext(loginBody);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody!= null) {
                        // Anything other than status "ok" shows the server's errmsg.
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser()!= null) {
                                // Created "1" marks a new account: the registration is reported
                                // and the register listener called before completeLogin.
                                if (resultLoginBody.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister( "oneclick", resultLoginBody.getUser().getId());
                                    if (WySDK.sRegisterAccountListener!= null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                // Saving comes before the action handling, so stored
                                // account data is in place when the login view closes or the
                                // real-name page opens.
                                completeLogin(resultLoginBody);
                            } else {
                                showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))+",msg:"+"resultLoginBody.getUser() is null");
                            }
                        } else {
                            showError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))+",msg:"+"resultLoginBody is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))+",msg:"+e);
                }
            }
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Transport failures show the network-error text with the exception appended.
                showError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error","string"))+",msg:"+e);
            }
            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Uses SdkConfig.oneClickAppId; readiness is checked only after code 1022, and other codes are
     * only logged, so oneClickReady stays false.
     */
    public void initOneClick() {
        OneClickSdk.getInstance().init(SdkUtils.getAppContext(), SdkConfig.oneClickAppId, new d() {
            @Override
            public void a(int i, String s) {
                if (i == 1022) {
                    checkOneClickReady();
                } else {
                    LogUtil.log("tx oneClick init fail：" + s);
                }
            }
        });
    }

    public void checkOneClickReady() {
        OneClickSdk.getInstance().getPhoneInfo(new com.tencent.tendinsv.listener.c_2() {
            @Override
            public void a(int i, String s) {
                // The flag is rewritten on every result, so a later failure resets it to false.
                oneClickReady = i == 1022;
                if (i == 1022) {
                    if (WyMiddle.mOneClickLoginCallBackListener != null) {
                        WyMiddle.mOneClickLoginCallBackListener.onSuccess("");
                    }
                } else {
                    // The error message is stored only on failure and is left as it is after a
                    // later success.
                    SdkConfig.oneClickErrorMsg = s;
                }
            }
        });
    }
}
