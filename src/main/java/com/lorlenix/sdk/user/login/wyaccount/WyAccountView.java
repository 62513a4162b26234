/*
 * Declares the callbacks the account presenter uses to drive its screen. They read the typed
 * account and password, start the login step, show the screen again after a request, show a
 * message, and move on to real-name, phone binding or finishing the login flow.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

public interface WyAccountView extends BaseView<WyAccountPresenterContract> {

    /**
     * 跳转实名制页面
     */
    void showRealName(UserInfo accountInfo);

    /**
     * 当前的登录连接完成
     *
     * @param accountInfo     用户信息
     * @param msg             返回信息
     */
    void onLoginFinished(boolean success, UserInfo accountInfo, String msg);

    /**
     * 显示绑定手机号页面
     */
    void showBindPhone(UserInfo accountInfo);

    /**
     * 隐藏指示器
     */
    void hideLoading();

    /**
     * 登录或注册
     */
    void login();

    /**
     * 获取账号
     */
    String getAccount();

    /**
     * 获取密码
     */
    String getPassword();

    /**
     * 显示吐司信息
     */
    void showMsg(String msg);
}
