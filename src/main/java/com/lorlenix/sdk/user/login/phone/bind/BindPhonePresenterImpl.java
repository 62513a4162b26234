/*
 * Checks the bind screen's input and issues the two network calls behind it: requesting an SMS
 * code and binding the phone to a uid. Input is read from the view on each call rather than
 * stored. Results go back through showMsg, startCountDown and onBindSuccess. The constructor links
 * itself to the view, so creating an instance is all the wiring the fragment needs.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.sdk.net.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

public class BindPhonePresenterImpl implements BindPhonePresenter {
    private BindPhoneApi api;
    private BindPhoneView view;

    public BindPhonePresenterImpl(BindPhoneView view, BindPhoneApi api) {
        this.api = api;
        this.view = view;
        // Runs in the constructor, so the fragment's presenter is set before any click can reach
        // checkPresenter.
        this.view.setPresenter(BindPhonePresenterImpl.this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendSmsCode() {
        String phone = view.getPhone();
        // An invalid number stops here with a toast, and no request is sent.
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        api.requestSmsCode(phone, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        // Only a status of exactly ok starts the countdown; any other status shows
                        // the server's errmsg and leaves the code button usable.
                        if (resultSmsCodeBody.getStatus().equals("ok")) {
                            view.startCountDown();
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send", "string")));
                        } else {
                            LogUtil.logWarning(resultSmsCodeBody.getErrmsg());
                            view.showMsg(resultSmsCodeBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:resultSmsCodeBody is null");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:" + exception);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

    @Override
    public void bindPhone(@NonNull String uid) {
        String phone = view.getPhone();
        // The phone is checked before the code, so when both are invalid only the phone message
        // appears.
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        String smsCode = view.getCode();
        if (TextUtils.isEmpty(smsCode)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_verification_code", "string")));
            return;
        }
        // uid is sent as given; the fragment only calls this with a non-empty uid.
        api.bindPhone(uid, phone, smsCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultBindPhoneBody resultBindPhoneBody = getBody(ResultBindPhoneBody.class);
                    if (resultBindPhoneBody != null) {
                        // The success toast is shown before onBindSuccess, which moves on to the
                        // next screen or ends login.
                        if (resultBindPhoneBody.getStatus().equals("ok")) {
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_success", "string")));
                            view.onBindSuccess();
                        } else {
                            LogUtil.logWarning(resultBindPhoneBody.getErrmsg());
                            view.showMsg(resultBindPhoneBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_fail", "string")) + "msg:resultBindPhoneBody is null");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_fail", "string")) + "msg:" + exception);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }
}
