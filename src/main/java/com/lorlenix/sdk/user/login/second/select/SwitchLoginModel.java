/*
 * Declares the saved-account data layer: saving, removing by uid and listing accounts, and logging
 * in with a chosen account's credentials.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;

import java.util.List;

/**
 * 已保存帐号选择登录的Model
 */
public interface SwitchLoginModel {

    void saveAccount(UserInfo accountInfo);

    void removeAccount(String uid);

    void login(String account, String password, String loginType, Observer<ResponseBody> observer);

    List<UserInfo> getAccounts();
}
