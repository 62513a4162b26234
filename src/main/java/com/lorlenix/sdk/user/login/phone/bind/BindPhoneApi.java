/*
 * Declares the bind-phone requests: fetching an SMS code and binding a phone number to a uid with
 * that code.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * Bind-phone requests.
 */
public interface BindPhoneApi {
    void requestSmsCode(String phone, Observer<ResponseBody> observer);

    void bindPhone(String uid, String phone, String smsCode, Observer<ResponseBody> observer);
}
