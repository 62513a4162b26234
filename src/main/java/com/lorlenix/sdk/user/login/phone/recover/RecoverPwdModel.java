/*
 * Sends the two recovery requests through ApiRequestManager, with request bodies built by
 * RequestBuilder. Results go to the Observer the caller passes in, so all response handling lives
 * in the presenter.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

public class RecoverPwdModel implements RecoverPwdModelContract {
    /**
     * 发送验证码
     *
     * @param phoneNum
     * @param bodyWyObserver
     */
    @Override
    public void requestSmsCode(String phoneNum, Observer<ResponseBody> bodyWyObserver) {
        // The wy_sms_code_forget_pwd string is sent with the phone number to mark this SMS
        // request's purpose.
        ApiRequestManager.getInstance().getVerificationCode(RequestBuilder.getInstance().buildSmsCode(phoneNum,
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_forget_pwd", "string"))), bodyWyObserver);
    }

    /**
     * 重置密码
     *
     * @param phoneNum
     * @param code
     * @param pwd
     * @param subscriber
     */
    @Override
    public void resetPassword(String phoneNum, String code, String pwd, Observer<ResponseBody> subscriber) {
        // The password is passed through unchanged, and the presenter supplies it already
        // encrypted.
        ApiRequestManager.getInstance().resetPassword(RequestBuilder.getInstance().buildResetPwdBody(phoneNum, code, pwd), subscriber);
    }
}
