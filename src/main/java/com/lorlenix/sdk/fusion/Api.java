/*
 * Sends the SDK's server requests for visitor login, account re-login, oauth-based fusion login,
 * order creation, account removal and two report calls. Each one is built by RequestBuilder, sent
 * through ApiRequestManager and answered by an anonymous WyObserver whose onNext reads the typed
 * result through getBody. Visitor and re-login results pass through loginSuccesss or
 * registerSuccess, which store the user through SdkUtils and AccountDao, and then through
 * resultCpLogin, which turns the server's actions into a bind-action string in SdkConfig and
 * notifies WyMiddle.sLoginCallbackListener. Fusion login ends in resultFusionLogin and reports to
 * WySDK listeners instead. Results reach callers only through static listeners, and each is
 * null-checked, so an unset listener drops the outcome.
 */
package com.lorlenix.sdk.fusion;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorlenix.sdk.db.UserInfoCursor;
import com.lorlenix.sdk.db.AccountDao;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.net.result.ResultAccountRemove.ResultAccountRemoveBody;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;
import com.lorlenix.sdk.subscribe.WyMqttService;
import com.lorlenix.sdk.ui.SplUtil;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton with no state of its own apart from sInstance; everything shared between calls lives
 * in static fields of SdkConfig, FusionUtil, WyMiddle and WySDK.
 */
public class Api {
    /**
     * volatile is required for the double-checked locking below, so a thread that skips the lock
     * never sees a half-built instance.
     */
    private static volatile Api sInstance;

    /**
     * The first null check avoids taking the lock once the instance exists; the second, inside the
     * lock, stops two threads that both saw null from each creating an Api.
     */
    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    /**
     * Picks the stored account to log in with: when the account table has rows, every row is
     * scanned and the last visitor-type row wins. For example, rows [visitor A, account B, visitor
     * C] give C. A found visitor is sent with the check-token login type; otherwise a fresh
     * request with no credentials and type "0" is sent.
     */
    public void visitorLogin(final Activity activity) {

        UserInfo accountInfo = null;
        if (!isFirstLogin()) {
            //如果不是第一次登录，则开始处理账号
            List<UserInfo> listAccounts = getLoginAccountList();
            if (listAccounts != null && listAccounts.size() > 0) {
                for (UserInfo item : listAccounts) {
                    //处理数据，使用最后一个游客最为当前登录账号
                    if (item.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))) {
                        accountInfo = item;
                    }
                }
            }
        } else {
            accountInfo = null;
        }

        // accountInfo is only ever assigned a visitor row above, so this branch is taken exactly
        // when a stored visitor exists.
        if (accountInfo != null && accountInfo.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))) {
            visitorLoginApi(activity, accountInfo, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string")));
        } else {
            // With null account info, visitorLoginApi sends empty uid, token, account and
            // password, and a successful reply is routed to registerSuccess as a new visitor.
            visitorLoginApi(activity, null, "0");
        }
    }

    /**
     * Returns true only when AccountDao.queryAccounts yields zero rows; the cursor is closed
     * before returning.
     */
    private boolean isFirstLogin() {
        boolean is = true;
        Cursor cursor = AccountDao.queryAccounts();
        if (cursor.getCount() > 0) {
            is = false;
        } else {
            is = true;
        }
        cursor.close();
        return is;
    }

    /**
     * Reads every row from the first until after the last, converting each through
     * UserInfoCursor.getUserInfo. The finally block closes the cursor even if a row conversion
     * throws. The returned list is always a new list and never null.
     */
    public List<UserInfo> getLoginAccountList() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        UserInfoCursor cursor = new UserInfoCursor(AccountDao.queryAccounts());
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getUserInfo());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * 游客登录
     */
    private void visitorLoginApi(final Activity activity, final UserInfo accountInfo, final String loginType) {
        // These empty defaults are what loginRequest receives when no stored account is passed,
        // which is the new-visitor case.
        String uid = "";
        String token = "";
        String account = "";
        String password = "";

        // The stored account's credentials are copied out and its info saved through
        // SdkUtils.saveUserInfo before the request is sent, so that info is in place whatever the
        // server answers.
        if (accountInfo != null) {
            uid = accountInfo.getUid();
            token = accountInfo.getToken();
            account = accountInfo.getAccount();
            password = accountInfo.getPwd();

            //存储用户信息
            SdkUtils.saveUserInfo(null, accountInfo);

        }

        // loginType goes both into the request body and to login itself. onSubscribe keeps no
        // Disposable, so this request cannot be cancelled from Api.
        ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest(uid, token, account, password, loginType, "", "", "", "", "", null), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                // getBody is called only after super.onNext has been given responseBody; the raw
                // body is never passed to getBody directly.
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        // Routes on status. "ok" with a user is success, "ok" without a user is a
                        // failure, "relogin" retries with the stored account, and any other status
                        // reports the server errmsg. A null status throws inside the try and ends
                        // up in the catch below as an onFail.
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // For a stored visitor, the in-memory account gets the new uid and
                                // token before loginSuccesss, which itself saves from
                                // resultLoginBody and updates the token in the database. Without a
                                // stored account the user is new, so registerSuccess runs with
                                // isUserInit true.
                                if (accountInfo != null) {
                                    accountInfo.setUid(resultLoginBody.getUser().getId());
                                    accountInfo.setToken(resultLoginBody.getUser().getToken());
                                    loginSuccesss(activity, resultLoginBody, "", "");
                                } else {
                                    registerSuccess(activity, resultLoginBody, "visitor", true, "", "", "");
                                }
                            } else {
                                //登录异常
                                if (WyMiddle.sLoginCallbackListener != null) {
                                    WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                }
                            }
                        } else {
                            // "relogin" switches to an account-and-password login through reLogin
                            // with the wk-account login type. That retry is only possible when
                            // stored credentials exist.
                            if (resultLoginBody.getStatus().equals("relogin")) {
                                String accountLogintype = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string"));
                                if (accountInfo != null) {
                                    reLogin(activity, accountInfo, accountLogintype);
                                } else {
                                    if (WyMiddle.sLoginCallbackListener != null) {
                                        WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:accountInfo is null");
                                    }
                                    LogUtil.logError(resultLoginBody.getErrmsg());
                                }
                            } else {
                                if (WyMiddle.sLoginCallbackListener != null) {
                                    WyMiddle.sLoginCallbackListener.onFail(resultLoginBody.getErrmsg());
                                }
                                LogUtil.logError(resultLoginBody.getErrmsg());
                            }
                        }
                    } else {
                        //登录异常
                        if (WyMiddle.sLoginCallbackListener != null) {
                            WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        }
                    }
                } catch (Exception e) {
                    // Any exception raised further down lands here and is reported as onFail with
                    // the exception text. This includes a listener's onSuccess thrown inside
                    // loginSuccesss or registerSuccess.
                    e.printStackTrace();
                    if (WyMiddle.sLoginCallbackListener != null) {
                        WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Transport failures never reach onNext; they are reported with the network-error
                // string plus the exception's text.
                super.onError(e);
                e.printStackTrace();
                if (WyMiddle.sLoginCallbackListener != null) {
                    WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 账号密码登录 直接账号密码登录
     */
    private void reLogin(final Activity activity, final UserInfo accountInfo, final String loginType) {
        // accountInfo is dereferenced at once, so callers must pass a non-null account; the only
        // caller, visitorLoginApi, does. Unlike visitorLoginApi this observer has no "relogin"
        // branch, so a second relogin status ends as onFail instead of retrying again.
        String uid = accountInfo.getUid();
        String token = accountInfo.getToken();
        String account = accountInfo.getAccount();
        String password = accountInfo.getPwd();

        ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest(uid, token, account, password, loginType, "", "", "", "", "", null), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                accountInfo.setUid(resultLoginBody.getUser().getId());
                                accountInfo.setToken(resultLoginBody.getUser().getToken());
                                // The phone is blanked only on the in-memory account object;
                                // loginSuccesss works from resultLoginBody and does not read
                                // accountInfo.
                                accountInfo.setPhone("");
                                loginSuccesss(activity, resultLoginBody, "", "");
                            } else {
                                //登录异常
                                if (WyMiddle.sLoginCallbackListener != null) {
                                    WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                }
                            }
                        } else {
                            if (WyMiddle.sLoginCallbackListener != null) {
                                WyMiddle.sLoginCallbackListener.onFail(resultLoginBody.getErrmsg());
                            }
                            LogUtil.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        //登录异常
                        if (WyMiddle.sLoginCallbackListener != null) {
                            WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WyMiddle.sLoginCallbackListener != null) {
                        WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                e.printStackTrace();
                if (WyMiddle.sLoginCallbackListener != null) {
                    WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 用户登录成功
     */
    public void loginSuccesss(Activity activity, ResultLoginBody resultLoginBody, String idType, String idNumber) {
        //存储用户信息
        SdkUtils.saveUserInfo(resultLoginBody, null);

        //更新数据库中的 token
        AccountDao.updateToken(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());

        //处理登录数据
        resultCpLogin(activity, resultLoginBody, true, idType, idNumber);

    }

    /**
     * 注册成功
     */
    private void registerSuccess(Activity activity, ResultLoginBody body, String loginType, boolean isUserInit, String idType, String idNumber, String phone) {
        //判断是否调用接口注册
        if (body.getUser() != null && body.getUser().getCreated().equals("1")) {
            //融合登录的注册回调
            FusionUtil.getInstance().fusionRegister(loginType, body.getUser().getId());
        }

        //存储用户信息
        SdkUtils.saveUserInfo(body, null);

        // The stored login type is always the visitor string. The loginType parameter only reaches
        // fusionRegister above, which runs only when the server marks the user as created with
        // "1". The password is passed through PasswordUtil.encrypt before AccountDao.saveAccount
        // stores it with the token.
        String type = "";
        type = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));

        //写入数据库
        AccountDao.saveAccount(body.getUser().getId(), body.getUser().getName(), PasswordUtil.encrypt(body.getUser().getPassword()), body.getUser().getToken(), type, phone);

        // resultCpLogin runs last, after SdkUtils.saveUserInfo and the database write, so the
        // listener is told only once the account is stored.
        resultCpLogin(activity, body, isUserInit, idType, idNumber);

    }

    /**
     * 登录结果回调处理
     */
    private void resultCpLogin(Activity activity, ResultLoginBody resultLoginBody, boolean isUserInit, String idType, String idNumber) {

        // Builds bindAction from the server's actions. For example, [{type:mobile, force:1},
        // {type:real_name, force:0}] gives "mobile_must&real_name", a lone optional mobile action
        // gives "mobile", and no actions give "". When a type repeats, the last entry wins.
        String bindAction = "";
        // Set when any action has type "subscribe"; it is published through
        // SdkConfig.needSubscribe below.
        boolean needSubscribe = false;
        if (resultLoginBody.getActions() != null && resultLoginBody.getActions().size() > 0) {
            //如果返回 actions 字段，则需要额外的动作

            String mobile = "";
            String realName = "";

            for (ResulLoginActions item : resultLoginBody.getActions()) {

                //判断是否需要订阅消息
                if (item.getType().equals("subscribe")) {
                    needSubscribe = true;
                }

                //判断手机号绑定
                if (item.getType().equals("mobile")) {
                    // force "1" marks the step as mandatory and appends "_must"; any other force
                    // value yields the optional form.
                    if (item.getForce().equals("1")) {
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                }

                //判断实名认证
                if (item.getType().equals("real_name")) {
                    if (item.getForce().equals("1")) {
                        realName = "real_name_must";
                    } else {
                        realName = "real_name";
                    }
                }
            }

            //判断拼接
            if (!mobile.equals("") && !realName.equals("")) {
                // The two parts are joined with "&" only when both exist; when just one exists,
                // concatenating with the empty other part returns that one unchanged.
                bindAction = mobile + "&" + realName;
            } else if (!mobile.equals("") || !realName.equals("")) {
                bindAction = mobile + realName;
            }

        }

        // Both SdkConfig fields are overwritten on every call, so a login without actions resets
        // them to "" and false instead of keeping a previous login's values.
        SdkConfig.loginActions = bindAction;
        SdkConfig.needSubscribe = needSubscribe;

        if (resultLoginBody.getUser() != null) {
            // bindAction travels inside WyUserInfo, so the listener learns which binding steps the
            // server asked for.
            WyUserInfo userInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(), bindAction);
            if (WyMiddle.sLoginCallbackListener != null) {
                WyMiddle.sLoginCallbackListener.onSuccess(userInfo);
            }
        } else {
            // Without a user there is no id or token to report, so only the generic login-failure
            // string is sent.
            if (WyMiddle.sLoginCallbackListener != null) {
                WyMiddle.sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")));
            }
        }
    }

    /**
     * 融合登录-登录成功处理
     */
    private void resultFusionLogin(ResultLoginBody resultLoginBody) {

        // Computes bindAction exactly as resultCpLogin does but ignores "subscribe" actions and
        // leaves SdkConfig.needSubscribe alone; fusionLogin calls WyMqttService.subscribeIfAsked
        // itself before reaching here.
        String bindAction = "";
        if (resultLoginBody.getActions() != null && resultLoginBody.getActions().size() > 0) {
            //如果返回 actions 字段，则需要额外的动作

            String mobile = "";
            String realName = "";

            for (ResulLoginActions item : resultLoginBody.getActions()) {

                //判断手机号绑定
                if (item.getType().equals("mobile")) {
                    if (item.getForce().equals("1")) {
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                }

                //判断实名认证
                if (item.getType().equals("real_name")) {
                    if (item.getForce().equals("1")) {
                        realName = "real_name_must";
                    } else {
                        realName = "real_name";
                    }
                }
            }

            //判断拼接
            if (!mobile.equals("") && !realName.equals("")) {
                bindAction = mobile + "&" + realName;
            } else if (!mobile.equals("") || !realName.equals("")) {
                bindAction = mobile + realName;
            }

        }

        SdkConfig.loginActions = bindAction;

        // When FusionUtil.isShowBindMobileOrRealName is set and any action exists, a binding
        // screen is opened instead of calling the fusion login listener here.
        if (FusionUtil.getInstance().isShowBindMobileOrRealName && !bindAction.equals("")) {
            //弹出绑定手机号或实名认证
            switch (bindAction) {
                case "mobile_must":
                case "mobile":
                    WyMiddle.showAskBindPhoneFragment(true);
                    break;
                case "real_name_must":
                case "real_name":
                    WyMiddle.showRealNameFragment(true);
                    break;
                case "mobile_must&real_name_must":
                case "mobile&real_name_must":
                case "mobile_must&real_name":
                case "mobile&real_name":
                    WyMiddle.showAskBindPhoneFragment(true);
                    break;
            }
        } else {
            // This WyUserInfo carries only id and token, without bindAction, unlike the one built
            // in resultCpLogin.
            WyUserInfo userInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
            if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                WySDK.sCallBackListenerFusionSdkLogin.onSuccess(userInfo);
            }
        }
    }



    /**
     * Proceeds when shopId and the default report URL are both non-empty, or when a
     * "BaseUrlVivoReport" value is cached. With a cached URL the request is sent even for an empty
     * shopId. The result reaches no listener; failures are only logged.
     */
    public void vivoReport(String shopId) {
        if (!((!TextUtils.isEmpty(shopId) && !TextUtils.isEmpty(SdkConfig.VIVO_REPORT_DEFAULT_URL)) || !TextUtils.isEmpty(CacheUtils.getInstance().getString("BaseUrlVivoReport")))) {
            return;
        }

        ApiRequestManager.getInstance().vivoReport(RequestBuilder.getInstance().vivoReportRequest(shopId), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultPublicBody resultPublicBody = getBody(ResultPublicBody.class);
                    if (resultPublicBody != null) {
                        // An "ok" status needs no action; only a non-ok status with an errmsg is
                        // logged.
                        if (resultPublicBody.getStatus().equals("ok")) {
                        } else {
                            if (resultPublicBody.getErrmsg() != null) {
                                LogUtil.log("vivo上报渠道来源error:" + resultPublicBody.getErrmsg());
                            }
                        }
                    } else {
                        LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Network errors are passed to the base observer only and are not logged here.
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }


    /**
     * Skipped only when neither the default test-report URL nor a cached "BaseUrlTestReport" value
     * is present. The reply is only inspected for logging, and nothing is reported back to a
     * caller.
     */
    public void testReport(String title, String content) {
        if (TextUtils.isEmpty(SdkConfig.TEST_REPORT_DEFAULT_URL) && TextUtils.isEmpty(CacheUtils.getInstance().getString("BaseUrlTestReport"))) {
            return;
        }

        ApiRequestManager.getInstance().testReport(RequestBuilder.getInstance().testReportRequest(title, content), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultPublicBody resultPublicBody = getBody(ResultPublicBody.class);
                    if (resultPublicBody != null) {
                        if (resultPublicBody.getStatus().equals("ok")) {
                            //上报完成
                        }
                    } else {
                        LogUtil.log(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")));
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
    }


    /**
     * Goes through getInstance() rather than this, so the report runs on the singleton whichever
     * Api object it is called on.
     */
    public void testReportApi(String title, String content) {
        getInstance().testReport(title, content);
    }

    /**
     * Skipped unless a default or cached account-removal URL exists. On "ok" the steps run in
     * order: toast, sidebar removal, deletion of the local row, logout, logout notification, then
     * an optional account switch. Deleting the row before switching means a later
     * getLoginAccountList no longer returns the removed account.
     */
    public void accountRemove(final Activity activity) {
        if (TextUtils.isEmpty(SdkConfig.ACCOUNT_REMOVE_DEFAULT_URL) && TextUtils.isEmpty(CacheUtils.getInstance().getString("BaseUrlAccountRemove"))) {
            return;
        }

        ApiRequestManager.getInstance().accountRemove(RequestBuilder.getInstance().accountRemoveRequest(), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultAccountRemoveBody resultAccountRemoveBody = getBody(ResultAccountRemoveBody.class);
                    if (resultAccountRemoveBody != null) {
                        if (resultAccountRemoveBody.getStatus().equals("ok")) {
                            ToastUtil.show("账号注销成功！");

                            CenterMagnetView.removeSidebar();

                            //已删除，清除数据库
                            if (!TextUtils.isEmpty(resultAccountRemoveBody.getUid())) {
                                deleteAccount(resultAccountRemoveBody.getUid());
                            }

                            WySDK.logout(activity);
                            if (WySDK.sSwitchAccountListener != null) {
                                WySDK.sSwitchAccountListener.onLogout();

                                // The SplUtil notification sits inside the listener check, so it
                                // also needs sSwitchAccountListener to be set, besides a non-empty
                                // splAppKey and splEnabled.
                                if (!TextUtils.isEmpty(SdkConfig.splAppKey) && SdkConfig.splEnabled) {
                                    SplUtil.notifySwitchAccount();
                                }
                            }

                            //注销账号后切换账号
                            if (SdkConfig.switchAccountAfterRemove) {
                                //直接切换账号
                                WySDK.switchAccount();
                            }
                        } else {
                            ToastUtil.show("账号注销失败,msg:" + resultAccountRemoveBody.getErrmsg());
                        }
                    } else {
                        //网络问题
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("账号注销失败,msg:" + e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Transport errors are only passed to the base observer; no toast is shown for
                // them.
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private void deleteAccount(String uid){
        // The uid is passed as a bound argument to the "uid = ?" placeholder and not concatenated
        // into the where clause.
        AccountDao.deleteAccount("uid = ?", new String[]{uid});
    }

    /***
     * 融合 sdk 登录
     */
    public void fusionLogin(String type, String appId, String oauthUid, String oauthToken, ReqLoginOauthUserExtend extend) {
        // Wraps the app id, the external uid and token, and extend into an oauth block. The
        // request carries empty SDK credentials and login type "0". Outcomes go to
        // WySDK.sCallBackListenerFusionSdkLogin, not to WyMiddle's listener.
        ReqLoginOauthApp app = new ReqLoginOauthApp(appId);
        ReqLoginOauthUser user = new ReqLoginOauthUser(oauthUid, oauthToken, extend);
        ReqLoginOauth oauth = new ReqLoginOauth(app, user, type);
        ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", "", "", "0", "", "", "", "", "", oauth), "0", new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // The id and token are captured before any saving, so the register
                                // callbacks below receive the same values the server sent.
                                WyUserInfo userInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());

                                //保持用户信息
                                SdkUtils.saveUserInfo(resultLoginBody, null);

                                //写入数据库
                                AccountDao.saveAccount(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), PasswordUtil.encrypt(resultLoginBody.getUser().getPassword()), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "");

                                //订阅消息
                                WyMqttService.subscribeIfAsked(resultLoginBody);

                                // For a newly created user ("1"), both sRegisterAccountListener
                                // and fusionRegister run before resultFusionLogin reports the
                                // login itself.
                                if (resultLoginBody.getUser().getCreated().equals("1")) {
                                    //注册成功回调
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WySDK.sRegisterAccountListener.onRegister(userInfo);
                                    }
                                    //融合登录的注册回调
                                    FusionUtil.getInstance().fusionRegister(type, resultLoginBody.getUser().getId());
                                }

                                // The oauth user is cached only when both nested objects are
                                // present; otherwise FusionUtil keeps whatever value it already
                                // held.
                                if (resultLoginBody.getUser().getOauth() != null && resultLoginBody.getUser().getOauth().getUser() != null) {
                                    //缓存登录返回的 oauth.user
                                    FusionUtil.getInstance().resultLoginUserOauthUser = resultLoginBody.getUser().getOauth().getUser();
                                }

                                //登录成功处理
                                resultFusionLogin(resultLoginBody);
                            } else {
                                //登录异常
                                if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                                    WySDK.sCallBackListenerFusionSdkLogin.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                }
                            }
                        } else {
                            if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                                WySDK.sCallBackListenerFusionSdkLogin.onFail(resultLoginBody.getErrmsg());
                            }
                            LogUtil.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        //登录异常
                        if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                            WySDK.sCallBackListenerFusionSdkLogin.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                        WySDK.sCallBackListenerFusionSdkLogin.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                e.printStackTrace();
                if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                    WySDK.sCallBackListenerFusionSdkLogin.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }


    /***
     * 融合 sdk 支付
     */
    public void fusionPay(String data, WyPayInfo payInfo, ReqCreateOrderExtend extend) {
        // Creates an order from data, payInfo and extend. A non-null sign is stored before the
        // order id is reported, so the pay listener can read FusionUtil.fusionSign during
        // onSuccess. When the order has no id, neither onSuccess nor onFail is called.
        ApiRequestManager.getInstance().createOrder(RequestBuilder.getInstance().createOrderRequest(data, payInfo, extend), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultCreateOrderBody resultCreateOrderBody = getBody(ResultCreateOrderBody.class);
                    if (resultCreateOrderBody != null) {
                        if (resultCreateOrderBody.getStatus().equals("ok")) {
                            if (resultCreateOrderBody.getOrder() != null) {
                                if (resultCreateOrderBody.getOrder().getSign() != null) {
                                    FusionUtil.getInstance().fusionSign = resultCreateOrderBody.getOrder().getSign();
                                }
                                if (resultCreateOrderBody.getOrder().getId() != null) {
                                    String orderId = resultCreateOrderBody.getOrder().getId();
                                    if (WySDK.sCallBackListenerFusionPay != null) {
                                        WySDK.sCallBackListenerFusionPay.onSuccess(orderId);
                                    }
                                }
                            } else {
                                //下单异常
                                if (WySDK.sCallBackListenerFusionPay != null) {
                                    WySDK.sCallBackListenerFusionPay.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:resultCreateOrderBody.getOrder() is null");
                                }
                            }
                        } else {
                            // A non-ok status is logged before the listener is told, and errmsg is
                            // passed through unchanged.
                            LogUtil.logError(resultCreateOrderBody.getErrmsg());
                            if (WySDK.sCallBackListenerFusionPay != null) {
                                WySDK.sCallBackListenerFusionPay.onFail(resultCreateOrderBody.getErrmsg());
                            }
                        }
                    } else {
                        //下单异常
                        if (WySDK.sCallBackListenerFusionPay != null) {
                            WySDK.sCallBackListenerFusionPay.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:resultCreateOrderBody is null");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (WySDK.sCallBackListenerFusionPay != null) {
                        WySDK.sCallBackListenerFusionPay.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:" + e);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Reports transport failures with the network-error string and the exception text;
                // unlike the login observers, no stack trace is printed here.
                super.onError(e);
                if (WySDK.sCallBackListenerFusionPay != null) {
                    WySDK.sCallBackListenerFusionPay.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }
}
