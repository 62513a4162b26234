package com.lorlenix.sdk.user.login.visitor;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.db.AccountDao;

/**
 * Model that sends visitor, WeChat and token logins through the shared login request builder.
 */
public class VisitorModelImpl
  implements LoginModel
{
  @Override
  public void requestVisitorLogin(Observer<ResponseBody> paramObserver)
  {
    // The login type resource string is passed twice: once in the request body and once as the
    // type argument to the request manager.
    ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", "", "", SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "", "", "", "", "", null), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), paramObserver);
  }

  @Override
  public void requestWxLogin(String paramString, Observer<ResponseBody> paramObserver)
  {
    // The WeChat code goes in the sixth builder slot, where other login types leave it empty.
    ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", "", "", SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")), paramString, "", "", "", "", null), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")), paramObserver);
  }

  @Override
  public void requestTokenLogin(String paramString1, String paramString2, String paramString3, String paramString4, Observer<ResponseBody> paramObserver)
  {
    String str = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
    // For a token check, uid, token, account and pwd fill the first four builder slots and the rest
    // stay empty.
    ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest(paramString1, paramString4, paramString2, paramString3, str, "", "", "", "", "", null), str, paramObserver);
  }

  @Override
  public void saveCredentials(@NonNull String paramString1, @NonNull String paramString2)
  {
    AccountDao.updateToken(paramString1, paramString2);
  }

  @Override
  public void saveAccountInfo(@NonNull String paramString1, @NonNull String paramString2, @NonNull String paramString3, @NonNull String paramString4, @NonNull String paramString5, @NonNull String paramString6)
  {
    AccountDao.saveAccount(paramString1, paramString2, paramString3, paramString4, paramString5, paramString6);
  }
}
