package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * Change-password request; both passwords arrive already encrypted.
 */
public interface ChangePwdRequest {
    /**
     * The callback receives the raw response body, and parsing it is left to the caller.
     */
    void changePassword(String oldPwd, String newPwd, Observer<ResponseBody> callback);
}
