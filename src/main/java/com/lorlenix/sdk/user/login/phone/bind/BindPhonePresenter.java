package com.lorlenix.sdk.user.login.phone.bind;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * Bind-phone presenter: sends the SMS code and binds the number to a uid.
 */
public interface BindPhonePresenter extends BasePresenter {
    void sendSmsCode();

    /**
     * uid is the account that receives the number. Phone and code are not parameters.
     */
    void bindPhone(String uid);
}
