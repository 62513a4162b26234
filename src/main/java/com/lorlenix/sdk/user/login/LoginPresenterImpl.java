/*
 * Runs the login flow between the dialog view and the account model. start() opens the first-login
 * screen when no account is saved, otherwise it asks the view to schedule checkToken, which
 * reloads the saved account and logs in again by token. A successful reply is stored and its
 * action list is reduced to a force string in SdkConfig. That string decides whether to ask for
 * phone binding, open the real-name check or close the dialog. Failures fall back to the
 * switch-account screen, and the other entry points each open one sub-screen.
 */
package com.lorlenix.sdk.user.login;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

public class LoginPresenterImpl implements LoginPresenter {
    private LoginView view;
    private LoginModel model;

    /**
     * The presenter registers itself with the view here, so building it is enough to wire the
     * view.
     */
    public LoginPresenterImpl(LoginView loginView, LoginModel loginModel) {
        view = loginView;
        model = loginModel;
        view.setPresenter(this);
    }

    /*
     * 登录结果回调
     * 根据登录后返回的用户信息，以及设定的请求参数，判断是否需要绑定手机号和进行实名验证，并根据此进行登录跳转
     * */
    private void handleLoginResult(UserInfo loginedUser, ResultLoginBody resultLoginBody) {


        view.hideLoading();

        String force = "";
        boolean subscribeEnabled = false;

        // Both saves happen before any routing, including when the dialog simply closes.
        SdkUtils.saveUserInfo(resultLoginBody, null);
        model.saveUserInfo(loginedUser);

        List<ResulLoginActions> actions = resultLoginBody.getActions();
        if (actions != null && actions.size() > 0) {
            String mobile = "";
            String realname = "";
            // A later action of the same type overwrites an earlier one; force "1" picks the _must
            // variant, and "subscribe" is checked on its own.
            for (int i = 0; i < actions.size(); i++) {
                ResulLoginActions resulLoginActions = actions.get(i);
                String type = resulLoginActions.getType();
                if (type.equals("subscribe")) {
                    subscribeEnabled = true;
                }
                if (type.equals("mobile")) {
                    String mobileForce = resulLoginActions.getForce();
                    if (mobileForce.equals("1")) {
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                } else if (type.equals("real_name")) {
                    String realnameForce = resulLoginActions.getForce();
                    if (realnameForce.equals("1")) {
                        realname = "real_name_must";
                    } else {
                        realname = "real_name";
                    }
                }
            }
            // Example: mobile with force "1" and real_name with force "0" give
            // "mobile_must&real_name". real_name alone with force "1" gives "real_name_must". With
            // no mobile or real_name action, force stays empty.
            if (!mobile.equals("") && !realname.equals("")) {
                force = mobile + "&" + realname;
            } else if (!mobile.equals("") || !realname.equals("")) {
                force = mobile + realname;
            }
        }
        /*是否是必须绑定*/
        SdkConfig.loginActions = force;
        SdkConfig.needSubscribe = subscribeEnabled;
        // With immediate callback on, the login listener is told of success now, before any bind
        // or real-name screen is shown.
        if(WyMiddle.mIsCallBackImmediately == true){
            notifyLoginSuccess(loginedUser);
        }

        if(force.equals("")){
            view.closeLogin(true,loginedUser,"");
        }else {
            // Covers all eight strings the loop above can build, so index stays -1 only for an
            // empty force, which the branch above already handles.
            int index = -1;
            switch (force) {
                case "mobile":
                    index = 0;
                    break;
                case "real_name":
                    index = 1;
                    break;
                case "real_name_must":
                    index = 2;
                    break;
                case "mobile&real_name":
                    index = 3;
                    break;
                case "mobile&real_name_must":
                    index = 4;
                    break;
                case "mobile_must":
                    index = 5;
                    break;
                case "mobile_must&real_name":
                    index = 6;
                    break;
                case "mobile_must&real_name_must":
                    index = 7;
                    break;
            }
            switch (index) {
                // Optional binding: asks when the no-remind flag is unset or was set 24 hours or
                // more ago (86,400,000 ms). Inside that window it breaks out and the dialog closes
                // as a success.
                case 0:
                    //仅仅手机绑定，看是否24小时内有不再提醒的行为
                    if (CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again","string")), false)) {//是否不再提醒
                        long preTime = CacheUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - preTime >= 24 * 60 * 60 * 1000) {//超过24小时
                            view.showAskBindPhone(loginedUser);
                            return;
                        }
                    } else {//没提醒再提
                        view.showAskBindPhone(loginedUser);
                        return;
                    }
                    break;
                // Forced and optional real-name both open the same screen.
                case 1:
                    view.showRealNameView(loginedUser);/*实名认证，不强制*/
                    return;
                case 2:
                    view.showRealNameView(loginedUser);/*进入实名认证，强制*/
                    return;
                // Within 24 hours of a no-remind choice, phone binding is skipped and the
                // real-name screen opens; otherwise the phone question comes first.
                case 3:
                    //都不强制
                    if (CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again","string")), false)) {//是否不再提醒
                        long preTime = CacheUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - preTime < 24 * 60 * 60 * 1000) {//没超过24小时
                            view.showRealNameView(loginedUser);
                            return;
                        }
                    }
                    view.showAskBindPhone(loginedUser);
                    return;
                // Same rule as case 3; a forced real-name check does not change the route here.
                case 4:
                    //手机可选，实名认证强制
                    if (CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again","string")), false)) {//是否不再提醒
                        long preTime = CacheUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - preTime < 24 * 60 * 60 * 1000) {//没超过24小时
                            view.showRealNameView(loginedUser);
                            return;
                        }
                    }
                    view.showAskBindPhone(loginedUser);
                    return;
                // Forced phone binding always asks, whatever the real-name setting or the
                // no-remind flag.
                case 5:
                case 6:
                case 7:
                    //手机必须绑定
                    view.showAskBindPhone(loginedUser);
                    return;

            }

            // Reached only from case 0 when a no-remind choice is under 24 hours old.
            view.closeLogin(true,loginedUser,"");
        }


    }

    @Override
    public void onChangePassword() {
        view.showChangePwd();
    }

    @Override
    public void onPrivacyPolicy() {
        view.showPrivacyPolicy();
    }

    @Override
    public void onRealNameCheck() {
        // Passes whatever loadAccount returns, which is null when no account is saved.
        UserInfo loginedUser = model.loadAccount();
        view.showRealNameView(loginedUser);
    }

    @Override
    public void onAccountSelect() {
        UserInfo loginedUser = model.loadAccount();
        if (loginedUser != null) {
            view.showSwitchAccount(loginedUser);/*有帐号，选帐号*/
        } else {
            view.showFirstLogin();//无帐号，选登录方式
        }
    }

    @Override
    public void onAskBindPhone() {
        UserInfo loginedUser = model.loadAccount();
        view.showAskBindPhone(loginedUser);
    }

    @Override
    public void onBindPhone() {
        view.showBindPhone();
    }


    //<editor-fold  desc="自动登录">
    //尝试用token登录(checkToken)
    @Override
    public void checkToken() {
        //从缓存读取用户信息
        UserInfo userInfo = model.loadAccount();
        String sdkTypeEnter = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token","string"));
        String loginType = sdkTypeEnter;
        // The cached account goes to SdkUtils.saveUserInfo, with null for the reply, before the
        // request is sent.
        SdkUtils.saveUserInfo(null, userInfo);
        /*自动登录*/
        loginWithToken(userInfo, loginType);
    }

    //用token登录
    private void loginWithToken(UserInfo loginedUser, String accountTypeToken) {
        // Sends the saved account and password with the token login type. Each failure path below
        // hides loading and reopens the switch-account screen with the same user.
        model.requestLogin(loginedUser.getAccount(), loginedUser.getPwd(), accountTypeToken, new WyObserver<ResponseBody>("") {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            // A null body, a status other than "ok", a missing user or any
                            // exception each take the failure route.
                            ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                            if (resultLoginBody != null) {
                                if (resultLoginBody.getStatus().equals("ok")) {
                                    /*用户信息*/
                                    if (resultLoginBody.getUser() != null) {
                                        // Only uid and token come from the reply and phone is
                                        // cleared; account, password and the other fields stay
                                        // from the saved record.
                                        loginedUser.setUid(resultLoginBody.getUser().getId());
                                        loginedUser.setToken(resultLoginBody.getUser().getToken());
                                        loginedUser.setPhone("");

                                        handleLoginResult(loginedUser, resultLoginBody);
                                    } else {
                                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))
                                                + ",msg:" + "resultLoginBody.getUser() is null");/*登录失败-服务器异常*/
                                        view.hideLoading();
                                        view.showSwitchAccount(loginedUser);
                                    }
                                } else {//登录错误提示，再次打开切换帐号界面
                                    view.showMsg(resultLoginBody.getErrmsg());
                                    view.hideLoading();
                                    view.showSwitchAccount(loginedUser);
                                    LogUtil.log(resultLoginBody.getErrmsg());
                                }
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string")) + ",msg:" + "resultLoginBody is null");
                                view.hideLoading();
                                view.showSwitchAccount(loginedUser);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string"))
                                    + ",msg:" + e);/*登录失败-服务器返回异常*/
                            view.hideLoading();
                            view.showSwitchAccount(loginedUser);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors from the request take the same fallback as a rejected login,
                        // beyond whatever super.onError does.
                        super.onError(e);
                        view.hideLoading();
                        view.showSwitchAccount(loginedUser);
                    }


                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                }
        );
    }


    //</editor-fold >

    @Override
    public void start() {
        //0:打开，调用presenter.start()，初始化登陆方式(有帐号或无帐号，对应登陆界面或注册界面)
        /*还没有配置帐号，无法自动登录*/
        if (model.isAccountEmpty()) view.showFirstLogin();
        else {
            // The view posts checkToken to its handler, so start() returns before the request is
            // made.
            view.scheduleTokenCheck();//自动登录
        }
    }

    private void notifyLoginSuccess(UserInfo userInfo){
        // With no listener registered, success is not reported here.
        if (WyMiddle.sLoginCallbackListener != null) {
            // Only uid and token are passed to the listener.
            WyUserInfo wyUserInfo = new WyUserInfo(userInfo.getUid(), userInfo.getToken());
            WyMiddle.sLoginCallbackListener.onSuccess(wyUserInfo);
        }
    }
}
