/*
 * Declares the account data layer: logging in with account and password, registering a new user
 * name, and saving the returned account details locally.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * 帐号注册登录的Model
 */
public interface AccountApi {

    void loginByAccount(String account, String password, Observer<ResponseBody> observer);

    /**
     * 保存帐号信息，依次为 uid, account, pwd, token, loginType, phone
     */
    void saveAccountInfo(String uid, String account, String pwd, String token, String loginType, String phone);

    void registerAccount(String userName, String password, Observer<ResponseBody> observer);
}
