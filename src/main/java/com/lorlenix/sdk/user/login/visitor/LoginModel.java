/*
 * Declares the requests for visitor, WeChat-code and token login, each reporting the raw response
 * to an Observer, plus updating a saved account's token and saving full account details.
 */
package com.lorlenix.sdk.user.login.visitor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * 游客、微信、token登录的Model
 */
public interface LoginModel {

    void requestVisitorLogin(Observer<ResponseBody> observer);

    void requestWxLogin(String code, Observer<ResponseBody> observer);

    void requestTokenLogin(String uid, String account, String pwd, String token, Observer<ResponseBody> observer);

    /**
     * 更新已保存帐号的token
     */
    void saveCredentials(String uid, String token);

    /**
     * 保存帐号
     */
    void saveAccountInfo(String uid, String account, String pwd, String token, String loginType, String phone);
}
