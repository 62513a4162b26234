/*
 * Builds login requests and hands them to ApiRequestManager together with an Observer. There are
 * three kinds: a visitor login, a WeChat-code login and a token check, each tagged with a
 * login-type string read from resources. The same type string goes into the request body and is
 * passed alongside it. Account and token data are persisted through AccountDao.
 */
package com.lorlenix.sdk.user.login.visitor;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.db.AccountDao;

public class VisitorModelImpl
  implements LoginModel
{
  @Override
  public void requestVisitorLogin(Observer<ResponseBody> paramObserver)
  {
    // A visitor login sends every credential slot empty, so only the login type identifies the
    // request.
    ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", "", "", SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "", "", "", "", "", null), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), paramObserver);
  }

  @Override
  public void requestWxLogin(String paramString, Observer<ResponseBody> paramObserver)
  {
    // The WeChat code goes in the sixth builder slot; every other credential stays empty.
    ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", "", "", SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")), paramString, "", "", "", "", null), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")), paramObserver);
  }

  @Override
  public void requestTokenLogin(String uid, String account, String pwd, String token, Observer<ResponseBody> paramObserver)
  {
    String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
    // For a token check, uid, token, account and pwd fill the first four builder slots and the rest
    // stay empty.
    ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest(uid, token, account, pwd, loginType, "", "", "", "", "", null), loginType, paramObserver);
  }

  @Override
  public void saveCredentials(@NonNull String uid, @NonNull String token)
  {
    // Updates only the stored token for this uid.
    AccountDao.updateToken(uid, token);
  }

  @Override
  public void saveAccountInfo(@NonNull String uid, @NonNull String account, @NonNull String pwd, @NonNull String token, @NonNull String loginType, @NonNull String phone)
  {
    // Writes the full account record, including the login type and phone, for later switch or auto
    // login.
    AccountDao.saveAccount(uid, account, pwd, token, loginType, phone);
  }
}
