/*
 * Contract between the visitor login screen and its LoginPresenter. prepareLogin receives a
 * successful result and onLoginResult routes it onward, while the other methods show the account,
 * the password and messages, open account switching, or close.
 */
package com.lorlenix.sdk.user.login.visitor;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;

public abstract interface VisitorView extends BaseView<LoginPresenter>
{
  public abstract void onLoginResult(UserInfo paramUserInfo, ResultLoginBody paramResultLoginBody);

  public abstract void prepareLogin(UserInfo paramUserInfo, ResultLoginBody paramResultLoginBody);

  public abstract void showPassword(String paramString);

  public abstract void openSwitchAccount(UserInfo paramUserInfo);

  public abstract void showAccount(String paramString);

  public abstract void close();

  public abstract void showMsg(String paramString);
}
