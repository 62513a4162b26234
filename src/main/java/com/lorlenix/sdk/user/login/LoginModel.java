/*
 * Declares the login entry's data layer: checking and reading saved accounts, sending a login
 * request whose raw response goes to an Observer, and saving a UserInfo.
 */
package com.lorlenix.sdk.user.login;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;

/**
 * 登录入口的数据层：本地帐号与登录请求
 */
public interface LoginModel {

    /**
     * 本地是否没有保存的帐号
     */
    boolean isAccountEmpty();

    /**
     * 读取最近一次保存的帐号，没有时返回null
     */
    UserInfo loadAccount();

    void requestLogin(String account, String password, String lgnType, Observer<ResponseBody> observer);

    void saveUserInfo(UserInfo userInfo);
}
