/*
 * Operations the phone login presenter drives on its screen: reading the phone and code inputs,
 * showing messages, starting the send-code countdown, opening follow-up screens and ending the
 * login.
 */
package com.lorlenix.sdk.user.login.phone;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

public interface PhoneLoginView extends BaseView<LoginPresenter> {
    void finishLogin(boolean success, UserInfo userInfo, String msg);
    String getPhoneNumber();
    void openBindPhoneFragment(UserInfo userInfo);
    String getVerificationCode();
    void showInputError(String error);
    void openRealNameFragment(UserInfo userInfo);
    void startCountDown();
    void showMsg(String msg);
}
