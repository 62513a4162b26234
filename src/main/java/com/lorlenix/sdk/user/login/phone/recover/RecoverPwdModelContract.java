package com.lorlenix.sdk.user.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * 重置密码
 */
public interface RecoverPwdModelContract {
    /**
     * 发送短信验证码
     *
     * @param phoneNum
     * @param subscriber
     */
    void requestSmsCode(String phoneNum, Observer<ResponseBody> subscriber);

    /**
     * 重置密码
     *
     * @param phoneNum
     * @param code
     * @param pwd
     * @param subscriber
     */
    void resetPassword(String phoneNum, String code, String pwd, Observer<ResponseBody> subscriber);
}
