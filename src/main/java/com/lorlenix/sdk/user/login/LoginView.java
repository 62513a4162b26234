/*
 * Screen operations the login presenter drives: messages, closing with a result, and switching
 * between the login dialog's sub-screens.
 */
package com.lorlenix.sdk.user.login;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

public interface LoginView extends BaseView<LoginPresenter> {

    void showMsg(String msg);

    void hideLoading();

    void closeLogin(boolean success, UserInfo loginedUser, String msg);

    void showSwitchAccount(UserInfo loginedUser);//显示切换帐号界面
    //显示隐私协议界面
    void showPrivacyPolicy();
    //显示绑定手机号界面
    void showBindPhone();
    //显示询问绑定手机号界面
    void showAskBindPhone(UserInfo loginedUser);

    void showFirstLogin();

    void showRealNameView(UserInfo loginedUser);

    void showChangePwd();

    /**
     * Asks the view to start the token login later through the presenter's checkToken.
     */
    void scheduleTokenCheck();
}
