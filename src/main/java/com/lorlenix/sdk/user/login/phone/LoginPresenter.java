package com.lorlenix.sdk.user.login.phone;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * Phone-login presenter: sends the SMS code and logs in with phone plus code.
 */
public interface LoginPresenter extends BasePresenter {
    /**
     * Takes no arguments, so the phone number is not passed in here.
     */
    void sendSmsCode();

    void login();
}
