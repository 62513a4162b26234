/*
 * Validates the phone form, sends the SMS-code and login requests through the LoginModel, and
 * decides where the screen goes after a successful login. A login response with status "ok" and a
 * user is first reported as a registration when the account is new. It is then saved to SdkUtils
 * and the account store, turned into a UserInfo and passed to handleLoginActions. That method
 * stores the server's follow-up actions in SdkConfig, may notify the login callback at once, and
 * then opens the bind-phone or real-name screen or finishes the login. Failures at any step are
 * shown through view.showMsg.
 */
package com.lorlenix.sdk.user.login.phone;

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
import com.lorlenix.sdk.net.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.CacheUtils;

import java.util.List;

public class PhoneLoginPresenter implements LoginPresenter {
    private PhoneLoginView view;
    private LoginModel model;
    /**
     * Registers itself with the view, which is how the fragment's click guard gets a presenter.
     */
    public PhoneLoginPresenter(PhoneLoginView view, LoginModel model) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Folds the action list into one key. For example, mobile with force "1" plus real_name with
     * force "0" gives "mobile_must&real_name", real_name_must alone gives "real_name_must", and no
     * actions give "". A subscribe action only sets needSubscribe. If a type repeats, its last
     * entry wins.
     */
    private void handleLoginActions(UserInfo user, ResultLoginBody resultLoginBody) {
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        String actionStr = "";
        boolean needSubscribe = false;
        if (actions != null && actions.size() > 0) {
            String bindPhoneAction = "";
            String realNameAction = "";
            for (final ResulLoginActions action : actions) {
                if(action.getType().equals("subscribe")){
                    needSubscribe=true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        bindPhoneAction = "mobile_must";
                    } else {
                        bindPhoneAction = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        realNameAction = "real_name_must";
                    } else {
                        realNameAction = "real_name";
                    }
                }
            }
            if (!bindPhoneAction.equals("") && !realNameAction.equals("")) {
                actionStr = bindPhoneAction + "&" + realNameAction;
            } else if (!(bindPhoneAction.equals("") && realNameAction.equals(""))) {
                actionStr = bindPhoneAction + realNameAction;
            }
        }
        SdkConfig.loginActions = actionStr;
        SdkConfig.needSubscribe=needSubscribe;
        // With immediate callback on, the login listener is told of success here, before any
        // follow-up screen opens.
        if(WyMiddle.mIsCallBackImmediately){
            notifyLoginSuccess(user);
        }
        if (!actionStr.equals("")) {
            // An optional phone binding is not offered again within a day after "don't remind again"
            switch (actionStr) {
                // With the flag set and the day not yet over, the break leaves the switch and
                // falls to finishLogin. Otherwise, or with no flag, the bind-phone screen opens.
                case "mobile":
                    if (CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string"))
                            , false)) {
                        long time = CacheUtils.getInstance().getLong("key_no_remind_again_time");
                        // 86400000 ms is 24 hours. The time is read under the literal key
                        // key_no_remind_again_time, not the resource-named key used for the flag.
                        if (System.currentTimeMillis() - time < 86400000L) {
                                break;
                        } else {
                                view.openBindPhoneFragment(user);
                                return;
                        }
                    } else {
                        view.openBindPhoneFragment(user);
                        return;
                    }
                case "real_name":
                case "real_name_must":
                    view.openRealNameFragment(user);
                    return;
                // A forced binding always opens the bind-phone screen, whatever the real-name
                // action is.
                case "mobile_must":
                case "mobile_must&real_name":
                case "mobile_must&real_name_must":
                    view.openBindPhoneFragment(user);
                    return;
                // With an optional binding, a recent "don't remind" skips only the binding and the
                // real-name screen opens instead. Every key built above has a case, and only the
                // skipped plain "mobile" case leaves the switch without opening a screen.
                case "mobile&real_name":
                case "mobile&real_name_must":
                    if (CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string"))
                            , false)) {
                        long time = CacheUtils.getInstance().getLong("key_no_remind_again_time");
                        if (System.currentTimeMillis() - time < 86400000L) {
                            view.openRealNameFragment(user);
                            return;
                        } else {
                            view.openBindPhoneFragment(user);
                            return;
                        }
                    } else {
                        view.openBindPhoneFragment(user);
                        return;
                    }
            }
        }
        // Reached with an empty key or a skipped optional binding; every screen opened above
        // returns before this.
        view.finishLogin(true, user, "");
    }

    /**
     * The account is written to SdkUtils and to the local store before any screen opens, so the
     * follow-up screens and later account lists can see it. The store receives
     * PasswordUtil.encrypt of the password, while the UserInfo passed on is built from the
     * response fields as returned, with the phone-code login type and the current time in
     * milliseconds.
     */
    private void saveLoginResult(ResultLoginBody resultLoginBody, String phoneNumber) {
        SdkUtils.saveUserInfo(resultLoginBody, null);
        model.saveUser(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), PasswordUtil.encrypt(resultLoginBody.getUser().getPassword()), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), phoneNumber);

        UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId()
                , resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), "", System.currentTimeMillis());
        handleLoginActions(userInfo, resultLoginBody);
    }
    /**
     * Does nothing when no login listener is registered; only the uid and token are passed on.
     */
    private void notifyLoginSuccess(UserInfo userInfo){
        if(WyMiddle.sLoginCallbackListener!=null){
            WyUserInfo wyUserInfo=new WyUserInfo(userInfo.getUid(),userInfo.getToken());
            WyMiddle.sLoginCallbackListener.onSuccess(wyUserInfo);
        }
    }
    @Override
    public void start() {
    }

    @Override
    public void sendSmsCode() {
        String phoneNumber = view.getPhoneNumber();
        // Only the phone-number check runs here; on failure no request is made.
        if (!SdkUtils.isPhoneNumber(phoneNumber)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        model.requestSmsCode(phoneNumber, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                String msg;
                try {
                    ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        // Status "ok" starts the countdown, which disables the send button, and
                        // then shows the sent message; any other status shows the server's errmsg.
                        if (!resultSmsCodeBody.getStatus().equals("ok")) {
                            LogUtil.logWarning(resultSmsCodeBody.getErrmsg());
                            view.showMsg(resultSmsCodeBody.getErrmsg());
                        } else {
                            view.startCountDown();
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send", "string")));
                        }
                    } else {
                        msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:" + "resultSmsCodeBody is null";
                        view.showMsg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:" + e;
                    view.showMsg(msg);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

    @Override
    public void login() {
        final String phoneNumber = view.getPhoneNumber();
        // The phone is checked before the code, so when both are invalid only the phone message
        // appears; an empty code stops before any request.
        if (TextUtils.isEmpty(phoneNumber) || !SdkUtils.isPhoneNumber(phoneNumber)) {
            view.showInputError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        String code = view.getVerificationCode();
        if (TextUtils.isEmpty(code)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_verification_code", "string")));
            return;
        }
        model.requestLogin(phoneNumber, code, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                String tip;
                try {
                    // super.onNext runs first with the body, and getBody takes no argument of its
                    // own. Any exception from parsing or handling, including inside
                    // handleLoginActions, is caught below and shown as a login failure.
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (!resultLoginBody.getStatus().equals("ok")) {
                            LogUtil.logWarning(resultLoginBody.getErrmsg());
                            view.showMsg(resultLoginBody.getErrmsg());

                        } else {
                            if (resultLoginBody.getUser() != null) {
                                // A created value of "1" marks a new account. The fusion
                                // registration and the register listener run before
                                // saveLoginResult, so they come before any login success callback.
                                if(resultLoginBody.getUser().getCreated().equals("1")){
                                    FusionUtil.getInstance().fusionRegister("mobile",resultLoginBody.getUser().getId());
                                    if(WySDK.sRegisterAccountListener!=null) {
                                        WyUserInfo wyUserInfo=new WyUserInfo(resultLoginBody.getUser().getId(),resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                saveLoginResult(resultLoginBody, phoneNumber);
                            } else {
                                tip = "msg:" + "resultLoginBody.getUser() is null";
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + tip);
                            }
                        }
                    } else {
                        tip = "msg:" + "resultLoginBody is null";
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + tip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tip = "msg:" + e;
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + tip);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }
}
