package com.lorlenix.sdk.user.login.first;

import com.lorlenix.sdk.base.BaseView;

/**
 * 第一层登录抽屉视图
 */
public interface FirstLoginView extends BaseView<FirstLoginPresenter> {

    /**
     * 账号注册
     *
     * @param isLogin 是否是登录
     */
    void showAccountRegister(boolean isLogin);

    /**
     * 游客注册
     *
     * @param uid   游客uid
     * @param token 游客token
     */
    void showVisitorRegister(String uid, String token);

    /**
     * 微信授权码登录注册
     *
     * @param code 微信授权码
     */
    void showWxRegister(String code);

    /**
     * 游客自动登录注册
     */
    void showSavedVisitorRegister();

    /**
     * 手机号登录
     */
    void showPhoneLogin();
}
