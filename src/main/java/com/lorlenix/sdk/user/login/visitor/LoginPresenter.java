package com.lorlenix.sdk.user.login.visitor;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BasePresenter;

/**
 * 游客、微信、token登录的Presenter
 */
public interface LoginPresenter extends BasePresenter {

    /**
     * 新游客登录（注册）
     */
    void requestVisitorLogin();

    /**
     * 已保存的游客帐号再次登录
     */
    void autoLogin(UserInfo userInfo);

    /**
     * 微信授权码登录
     */
    void loginWeixin(String code);
}
