package com.lorlenix.sdk.user.login.wyaccount;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * 帐号注册登录的Presenter
 */
public interface WyAccountPresenterContract extends BasePresenter {

    /**
     * 校验帐号和密码，通过后由view发起登录或注册
     */
    void checkInput();

    /**
     * @param check true登录，false注册
     */
    void loginOrRegister(boolean check);
}
