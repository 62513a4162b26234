/*
 * Defines the screen side of the account-switch flow, which the presenter drives to show the
 * account list or a message, open the real-name or bind-phone screen, report a failed login, or
 * close.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

import java.util.List;

public interface AccountView extends BaseView<AccountPresenter> {

    /**
     * 展示账号列表
     */
    void showAccounts(List<UserInfo> accounts);


    void closeLoginView(boolean isSuccess, UserInfo userInfo, String error);

    /**
     * 跳转至 提醒绑定手机界面
     */
    void showBindPhone(UserInfo accountInfo);

    /**
     * 登陆失败 提示
     */
    void onLoginFailed();

    void showMsg(String msg);

    void showRealNameView(UserInfo userInfo);
}
