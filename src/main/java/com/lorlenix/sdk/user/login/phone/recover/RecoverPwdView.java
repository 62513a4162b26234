package com.lorlenix.sdk.user.login.phone.recover;

import com.lorlenix.sdk.base.BaseView;

/**
 * Passive view driven by RecoverPwdPresenter. Input getters return trimmed text, and results come
 * back through the show methods.
 */
public interface RecoverPwdView extends BaseView<RecoverPwdPresenter> {

    /**
     * 开始倒计时
     */
    void startCountDown();

    /**
     * 显示Toast
     * @param msg
     */
    void showMsg(String msg);

    /**
     * 展示
     *
     * @param wkAccount
     * @param password
     */
    void showAccountInfo(String wkAccount, String password);

    /**
     * 获取手机号
     *
     * @return
     */
    String getPhone();

    /**
     * 获取验证码
     *
     * @return
     */
    String getCode();

    /**
     * 获取密码
     *
     * @return
     */
    String getPassword();
}
