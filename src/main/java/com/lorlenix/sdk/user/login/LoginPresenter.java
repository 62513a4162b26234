/*
 * Actions the login dialog forwards to its presenter, one per screen it can open, plus the token
 * auto-login.
 */
package com.lorlenix.sdk.user.login;

import com.lorlenix.sdk.base.BasePresenter;

public interface LoginPresenter extends BasePresenter {
    void onChangePassword();

    void onPrivacyPolicy();

    void onRealNameCheck();

    void onAccountSelect();

    void onAskBindPhone();

    void onBindPhone();

    //尝试用token登录
    void checkToken();

}
