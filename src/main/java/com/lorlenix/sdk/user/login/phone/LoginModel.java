/*
 * Declares the phone-login data layer: requesting an SMS code, logging in with phone and code, and
 * saving the resulting user locally.
 */
package com.lorlenix.sdk.user.login.phone;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * Phone-login requests and the local account store.
 */
public interface LoginModel {
    void requestSmsCode(String phoneNumber, Observer<ResponseBody> observer);

    void requestLogin(String phoneNumber, String code, Observer<ResponseBody> observer);

    void saveUser(String uid, String account, String pwd, String token, String loginType, String phone);
}
