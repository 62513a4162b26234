/*
 * Sends the SMS-code and code-login requests through ApiRequestManager and writes accounts to
 * AccountDao, the store that FirstLoginPresenterImpl later lists. Each request takes its type
 * string from a string resource, and responses go to the caller's Observer.
 */
package com.lorlenix.sdk.user.login.phone;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.db.AccountDao;

public class PhoneLoginModel implements LoginModel {
    @Override
    public void requestSmsCode(String phoneNumber, Observer<ResponseBody> observer) {
        String type = SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_login", "string"));
        ApiRequestManager.getInstance().getVerificationCode(RequestBuilder.getInstance()
                .buildSmsCode(phoneNumber, type), observer);
    }

    @Override
    public void requestLogin(String phoneNumber, String code, Observer<ResponseBody> observer) {
        String type = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string"));
        // Only the type, phone number and code are filled in the login request; the other
        // arguments are empty strings or null. The same type is passed again to login().
        ApiRequestManager.getInstance().login(RequestBuilder.getInstance()
                .loginRequest("", "", "", "", type, "", phoneNumber, code, "", "", null), type, observer);
    }

    @Override
    public void saveUser(@NonNull String uid, @NonNull String account, @NonNull String pwd, @NonNull String token, @NonNull String loginType, @NonNull String phone) {
        AccountDao.saveAccount(uid, account, pwd, token, loginType, phone);
    }

}
