/*
 * Implements the account-and-password login and registration flow between the view and AccountApi.
 * checkInput validates the typed fields and calls view.login(). loginOrRegister then sends the
 * request: a check value of true sends a login, and false sends a registration. A successful
 * response with a user goes through completeLogin, which saves the session and hands it to
 * routeByActions. routeByActions turns the server's "actions" list into a tag in SdkConfig and
 * then shows phone binding, real-name verification or the finished login. Each failure path shows
 * a message and hides the loading indicator.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

public class WyAccountPresenter implements WyAccountPresenterContract {

    private WyAccountView view;
    private AccountApi accountApi;

    /**
     * Registers itself on the view right away, so the view must be ready to accept a presenter
     * when this is built.
     */
    public WyAccountPresenter(WyAccountView view,AccountApi accountApi) {
        this.view = view;
        this.accountApi = accountApi;
        this.view.setPresenter(this);
    }

    @Override
    public void checkInput() {
        String accout = view.getAccount();
        String pwd = view.getPassword();
        if (!SdkUtils.isMatchRegex(accout)){
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_right_account","string")));
            return;
        }

        if (TextUtils.isEmpty(pwd)){
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_pwd","string")));
            return;
        }

        if (pwd.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length","integer"))){
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pwd_length","string")));
            return;
        }
        view.login();
    }

    @Override
    public void loginOrRegister(final boolean check) {

        final String accout = view.getAccount();
        // The password is encrypted once here, and that encrypted form is what both the request
        // and the saved account info receive.
        final String pwd = PasswordUtil.encrypt(view.getPassword());

        if (check){

            accountApi.loginByAccount(accout, pwd, new WyObserver<ResponseBody>("") {
                // Empty and does not call super, so this class never keeps the Disposable.
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        // Reads the parsed body only after super.onNext has handled the response.
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);

                        if (resultLoginBody != null){
                            // Only status "ok" with a non-null user reaches completeLogin. Every
                            // other branch shows a message and hides loading itself, because
                            // completeLogin is the only path that hides loading later.
                            if (resultLoginBody.getStatus().equals("ok")) {

                                if (resultLoginBody.getUser() != null) {
                                    completeLogin(resultLoginBody, accout, pwd, "");


                                } else {
                                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string")) + ",msg:resultLoginBody.getUser() is null");
                                    view.hideLoading();
                                }


                            } else {
                                LogUtil.log(resultLoginBody.getErrmsg());
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.hideLoading();
                            }
                        }else {
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string")) + ",msg:resultLoginBody is null");
                            view.hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail","string")) + ",msg:" + e);
                        view.hideLoading();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    view.hideLoading();
                }

            });

        }else {
            accountApi.registerAccount(accout, pwd, new WyObserver<ResponseBody>("") {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {

                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                        if (resultLoginBody != null){

                            if (!resultLoginBody.getStatus().equals("ok")){

                                view.showMsg(resultLoginBody.getErrmsg());
                                view.hideLoading();
                                LogUtil.log(resultLoginBody.getErrmsg());
                            }else {

                                if (resultLoginBody.getUser() != null){

                                    // created "1" marks an account this call just made. In that
                                    // case fusionRegister runs and the register listener gets the
                                    // id and token before the shared completeLogin step. Otherwise
                                    // those two steps are skipped and the flow is the same as a
                                    // plain login.
                                    if (resultLoginBody.getUser().getCreated().equals("1")){
                                        FusionUtil.getInstance().fusionRegister("WyAccount",resultLoginBody.getUser().getId());

                                        if (WySDK.sRegisterAccountListener != null){
                                            WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(),resultLoginBody.getUser().getToken());
                                            WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                        }
                                    }
                                    //注册并登录成功
                                    completeLogin(resultLoginBody, accout, pwd, "");


                                }else {
                                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail","string")) + ",msg:resultLoginBody.getUser() is null");
                                    view.hideLoading();
                                }


                            }
                        }else {
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail","string")) + ",msg:resultLoginBody is null");
                            view.hideLoading();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail","string")) + ",msg:" + e);
                        view.hideLoading();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    view.hideLoading();
                }

            });
        }
    }

    /**
     * 完成登录
     */
    private void completeLogin(ResultLoginBody resultLoginBody, String accout, String pwd, String sign) {

        // Runs in order: save the login body, store the account through accountApi with the
        // account login-type string, then route. Both callers pass "" for sign.
        SdkUtils.saveUserInfo(resultLoginBody, null);
        accountApi.saveAccountInfo(
                resultLoginBody.getUser().getId(),accout, pwd, resultLoginBody.getUser().getToken(),
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account","string")), sign);
        // The UserInfo passed on carries the encrypted password and the current time in
        // milliseconds.
        routeByActions(
                new UserInfo(
                        resultLoginBody.getUser().getId(),
                        accout,
                        pwd,
                        resultLoginBody.getUser().getToken(),
                        SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")),
                        "",
                        System.currentTimeMillis()
                ),
                resultLoginBody
        );
    }

    /**
     * 通知登录回调
     */
    private void notifyLoginCallback(UserInfo userInfo) {

        // Only the uid and token reach the outside listener. Nothing happens when no listener is
        // set.
        if (WyMiddle.sLoginCallbackListener != null) {
            WyUserInfo uInfo = new WyUserInfo(userInfo.getUid(), userInfo.getToken());
            WyMiddle.sLoginCallbackListener.onSuccess(uInfo);
        }
    }

    /**
     * 根据accout校验的类型进行路由
     */
    private void routeByActions(UserInfo userInfo, ResultLoginBody resultLoginBody){

        // Folds the server actions into signTag, which stays "" when the list is null or empty.
        List<ResulLoginActions> actionsList = resultLoginBody.getActions();
        String signTag = "";
        boolean needSubscribe = false;

        if (actionsList != null && actionsList.size() > 0) {

            String isBindPhone = "";
            String isReamName = "";
            // Each action type sets its own variable, so a later entry of the same type overwrites
            // an earlier one. "subscribe" is tracked separately and never affects signTag.
            for (ResulLoginActions actions : actionsList) {

                if (actions.getType().equals("subscribe")) {
                    needSubscribe = true;
                }

                if (actions.getType().equals("mobile")) {

                    if (actions.getForce().equals("1")) {
                        isBindPhone = "mobile_must";
                    } else {
                        isBindPhone = "mobile";
                    }

                } else if (actions.getType().equals("real_name")) {
                    if (actions.getForce().equals("1")) {
                        isReamName = "real_name_must";
                    } else {
                        isReamName = "real_name";
                    }
                }
            }

            // Two set parts are joined with "&", and a single set part is used alone. For example,
            // mobile with force "1" plus real_name with force "0" gives "mobile_must&real_name",
            // while only real_name with force "1" gives "real_name_must".
            if (isBindPhone.equals("") || isReamName.equals("")) {
                if (isBindPhone.equals("") && isReamName.equals("")) {
                    signTag = "";
                } else {
                    signTag = isBindPhone + "" + isReamName;
                }
            } else {
                signTag = isBindPhone + "&" + isReamName;
            }
        }
        //给sdk内部的成员标记
        SdkConfig.loginActions = signTag;
        SdkConfig.needSubscribe = needSubscribe;
        // With immediate callback on, the host learns of the login now, before any bind-phone or
        // real-name screen appears.
        if (WyMiddle.mIsCallBackImmediately) {
            notifyLoginCallback(userInfo);
        }

        if (!signTag.equals("")) {
            view.hideLoading();
            switch (signTag) {
                case "mobile"://绑定提示
                    // The optional bind prompt is skipped when "no remind again" is set and less
                    // than 24*60*60*1000 = 86,400,000 ms have passed since
                    // key_no_remind_again_time. break then falls through to onLoginFinished.
                    if (CacheUtils.getInstance().getBoolean(
                        SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again","string")),false)){
                        if (System.currentTimeMillis() - CacheUtils.getInstance().getLong("key_no_remind_again_time") < 24*60*60*1000){
                            //选了不再提示且未满一天，不显示绑定提示框
                            break;
                        }
                    }
                    view.showBindPhone(userInfo);
                    return;
                case "real_name":
                case "real_name_must":
                    view.showRealName(userInfo);
                    return;
                case "mobile&real_name":
                case "mobile&real_name_must":
                    // Within the same 24-hour no-remind window, the optional phone prompt is
                    // skipped and the real-name screen is shown instead.
                    if (CacheUtils.getInstance().getBoolean(
                        SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again","string")),false)){
                        if (System.currentTimeMillis() - CacheUtils.getInstance().getLong("key_no_remind_again_time") < 24*60*60*1000){
                            view.showRealName(userInfo);
                            return;
                        }
                    }
                    view.showBindPhone(userInfo);//显示绑定提示手机弹窗
                    return;
                // Forced binding shows the bind screen every time and ignores the no-remind
                // setting.
                case "mobile_must"://去绑定页面
                case "mobile_must&real_name":
                case "mobile_must&real_name_must":
                    view.showBindPhone(userInfo);
                    return;
                default:
                    break;
            }
        }else {
            view.hideLoading();
        }
        // Reached when signTag is empty or the optional phone prompt was suppressed. Every case
        // that opens a screen returns before this line.
        view.onLoginFinished(true,userInfo,"");
    }

    @Override
    public void start() {

    }
}
