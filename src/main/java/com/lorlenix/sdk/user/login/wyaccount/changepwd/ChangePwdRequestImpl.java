/*
 * Builds the change-password request from the two already-encrypted passwords and hands it, with
 * the caller's observer, to ApiRequestManager, whose raw ResponseBody goes to that observer.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

public class ChangePwdRequestImpl implements ChangePwdRequest {
    @Override
    public void changePassword(String oldPwd, String newPwd, Observer<ResponseBody> callback) {
        ApiRequestManager.getInstance().changePassword(RequestBuilder.getInstance().changePassword(oldPwd, newPwd), callback);
    }
}
