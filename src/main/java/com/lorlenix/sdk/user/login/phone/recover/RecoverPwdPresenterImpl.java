/*
 * Validates the recovery form and turns it into network calls. Requesting a code checks the phone
 * and then, on an "ok" reply, starts the view's countdown. Submitting checks the phone and code,
 * stores both, then checks the password length, encrypts it and sends the reset. On success the
 * view shows the returned account name with the plain password. Every failure ends in a showMsg
 * call.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.sdk.net.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 重置密码
 */
public class RecoverPwdPresenterImpl implements RecoverPwdPresenter {
    /**
     * Both collaborators are fixed at construction.
     */
    private RecoverPwdView view;
    private RecoverPwdModelContract model;

    /**
     * submitReset writes these after validating them, and resetPassword reads them, so
     * resetPassword depends on submitReset having run first.
     */
    private String phone;
    private String code;

    /**
     * Attaching itself to the view is what lets the fragment's buttons reach this presenter.
     */
    public RecoverPwdPresenterImpl(RecoverPwdView view, RecoverPwdModelContract model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    private void showAccountAndPassword(String wkAccount, String password) {
        //显示账号密码
        view.showAccountInfo(wkAccount, password);
    }

    @Override
    public void start() {

    }

    /**
     * 发送验证码
     */
    @Override
    public void requestCode() {
        //获取手机号
        String phoneNumber = view.getPhone();
        // An invalid number shows a message, and no request is made.
        if (!SdkUtils.isPhoneNumber(phoneNumber)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        //发送验证码
        model.requestSmsCode(phoneNumber, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                // super.onNext runs first, and the body is read through getBody only after it.
                super.onNext(responseBody);
                try {
                    ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        // Only "ok" starts the countdown; any other status shows the server's
                        // errmsg. A null status throws and is reported by the catch below.
                        if (resultSmsCodeBody.getStatus().equals("ok")) {
                            view.startCountDown();
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send", "string")));
                        } else {
                            LogUtil.log(resultSmsCodeBody.getErrmsg());
                            view.showMsg(resultSmsCodeBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:resultSmsCodeBody is null");
                    }
                } catch (Exception e) {
                    // The catch covers parsing failures and exceptions from the view calls alike,
                    // and shows the exception text after the failure message.
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:" + e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // No view update happens on error, so the button stays enabled and no countdown
                // starts.
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 提交重置
     */
    @Override
    public void submitReset() {
        //获取手机号
        phone = view.getPhone();
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }

        //获取验证码
        code = view.getCode();
        if (TextUtils.isEmpty(code)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_verification_code", "string")));
            return;
        }
        resetPassword();
    }

    /**
     * 重置密码
     */
    public void resetPassword() {
        //获取密码
        final String pwd = view.getPassword();
        // The length is measured on the trimmed text against the wy_pwd_min_length integer
        // resource.
        if (pwd.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer"))) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pwd_length", "string")));
            return;
        }
        // Only the encrypted copy goes to the server; pwd stays plain for display on success.
        final String mdpwd = PasswordUtil.encrypt(pwd);
        // phone and code here are the fields that submitReset stored.
        model.resetPassword(phone, code, mdpwd, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultResetPwdBody resultResetPwdBody = getBody(ResultResetPwdBody.class);
                    if (resultResetPwdBody != null) {
                        if (resultResetPwdBody.getStatus().equals("ok")) {
                            // Success requires both a user and a name. Otherwise the failure
                            // message is shown even though the status was "ok".
                            if (resultResetPwdBody.getUser() != null && resultResetPwdBody.getUser().getName() != null) {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_success", "string")));
                                String wyAccount = resultResetPwdBody.getUser().getName();
                                showAccountAndPassword(wyAccount, pwd);
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail", "string")) + ",msg: resultResetPwdBody.getUser() is null");
                            }
                        } else {
                            LogUtil.log(resultResetPwdBody.getErrmsg());
                            view.showMsg(resultResetPwdBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail", "string")) + ",msg:resultResetPwdBody is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail", "string")) + ",msg:" + e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // As in requestCode, errors only reach the base observer, and the form stays as it
                // was.
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }
}
