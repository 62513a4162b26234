/*
 * Declares what the first login panel asks of its presenter: opening guest, account or phone
 * login, logging in with a token or a WeChat code, and listing saved accounts.
 */
package com.lorlenix.sdk.user.login.first;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BasePresenter;

import java.util.List;

public interface FirstLoginPresenter extends BasePresenter {
    /**
     * 切换成游客界面
     */
    void showVisitorLogin();

    /**
     * 跳转到账号登录或者注册
     */
    void showAccountLogin();

    /**
     * 显示手机号登录和注册
     */
    void showPhoneLoginEntry();

    /**
     * 使用token登录
     */
    void loginWithToken(String account, String token);

    /**
     * 获取用户列表
     */
    List<UserInfo> getAccountList();

    /**
     * 微信登陆
     *
     * @param code 微信授权码
     */
    void loginWithCode(String code);

}
