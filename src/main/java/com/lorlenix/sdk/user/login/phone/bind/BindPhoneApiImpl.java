/*
 * Turns bind-phone requests into signed calls. RequestBuilder builds a signature from the inputs,
 * ApiRequestManager sends it, and the caller's observer receives the raw response.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

public class BindPhoneApiImpl implements BindPhoneApi{
    @Override
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // The wy_sms_code_phone_bind string resource goes to the signature builder along with the
        // phone.
        String sign = RequestBuilder.getInstance().buildSmsCode(phone, SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_phone_bind", "string")));
        ApiRequestManager.getInstance().getVerificationCode(sign, observer);
    }

    @Override
    public void bindPhone(String uid, String phone, String smsCode, Observer<ResponseBody> observer) {
        String sign = RequestBuilder.getInstance().buildBindPhone(uid, phone, smsCode);
        ApiRequestManager.getInstance().bindPhone(sign, observer);
    }
}
