/*
 * Logs in with an account chosen on the switch-account screen, and also lists and removes the
 * accounts that the model has saved. login sends the credentials through SwitchLoginModel. A
 * successful response copies the uid and token into the UserInfo and passes it to
 * handleLoginResult. That method saves the account and reduces the server's action list to a key
 * stored in SdkConfig. It may fire the global login callback, then routes the view to phone
 * binding or real-name verification, or closes the login. Every failed or unusable response ends
 * in view.onLoginFailed.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.CacheUtils;

import java.util.List;

public class SwitchLoginPresenter
  implements AccountPresenter
{
  private AccountView view;
  private SwitchLoginModel model;

  /**
   * Creating the presenter is enough to wire it: the constructor registers itself with the view,
   * so callers need not keep the instance.
   */
  public SwitchLoginPresenter(AccountView paramAccountView, SwitchLoginModel paramSwitchLoginModel)
  {
    this.view = paramAccountView;
    this.model = paramSwitchLoginModel;
    paramAccountView.setPresenter(this);
  }

  /**
   * Marks the view's request as finished, saves the login body and account, and then builds a key
   * from the actions. Each action type keeps only its last entry, and force "1" marks it
   * mandatory. For example, [mobile force "1", real_name force "0", subscribe] gives
   * "mobile_must&real_name" with needSubscribe true. That key maps to screen 6, which opens phone
   * binding.
   */
  private void handleLoginResult(UserInfo paramUserInfo, ResultLoginBody paramResultLoginBody)
  {
    this.view.onLoginFailed();
    SdkUtils.saveUserInfo(paramResultLoginBody, null);
    this.model.saveAccount(paramUserInfo);
    List<ResulLoginActions> localList = paramResultLoginBody.getActions();
    String loginActions;
    boolean needSubscribe;
    if ((localList != null) && (localList.size() > 0))
    {
      String strMobile = "";
      String strRealName = "";
      needSubscribe = false;
      for (ResulLoginActions localResulLoginActions : localList)
      {
        if (localResulLoginActions.getType().equals("subscribe"))
          needSubscribe = true;
        if (localResulLoginActions.getType().equals("mobile"))
        {
          if (localResulLoginActions.getForce().equals("1"))
          {
            strMobile = "mobile_must";
            continue;
          }
          strMobile = "mobile";
          continue;
        }
        if (localResulLoginActions.getType().equals("real_name"))
        {
          if (localResulLoginActions.getForce().equals("1"))
          {
            strRealName = "real_name_must";
            continue;
          }
          strRealName = "real_name";
        }
      }
      // Joins with "&" only when both kinds are present, so a lone action gives a bare key such as
      // "real_name_must".
      if ((!strMobile.equals("")) && (!strRealName.equals("")))
        loginActions = strMobile + "&" + strRealName;
      else if ((strMobile.equals("")) && (strRealName.equals("")))
        loginActions = "";
      else
        loginActions = strMobile + strRealName;
    }
    else
    {
      loginActions = "";
      needSubscribe = false;
    }
    // These globals are written before any navigation, so the next screens can read the pending
    // actions and the subscribe flag.
    SdkConfig.loginActions = loginActions;
    SdkConfig.needSubscribe = needSubscribe;
    // When the flag is set, the game callback fires now, before any phone or real-name screen is
    // shown.
    if (WyMiddle.mIsCallBackImmediately)
      notifyLoginCallback(paramUserInfo);
    if (!loginActions.equals(""))
    {
      // Map the pending action combination to the screen that follows the login
      int nextScreen = -1;
      switch (loginActions)
      {
      case "mobile_must&real_name":
        nextScreen = 6;
        break;
      case "mobile_must":
        nextScreen = 5;
        break;
      case "mobile":
        nextScreen = 0;
        break;
      case "real_name":
        nextScreen = 1;
        break;
      case "mobile&real_name_must":
        nextScreen = 4;
        break;
      case "mobile_must&real_name_must":
        nextScreen = 7;
        break;
      case "mobile&real_name":
        nextScreen = 3;
        break;
      case "real_name_must":
        nextScreen = 2;
        break;
      default:
        break;
      }
      // Screens 1 and 2 always ask for the real name and screens 5 to 7 always ask to bind a
      // phone. Screens 0, 3 and 4 depend on whether "don't remind again" was chosen within the
      // last 24 hours (86400000 ms).
      switch (nextScreen)
      {
      case 0:
        // The optional phone prompt stays hidden for a day after "don't remind again"
        if ((CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) && (System.currentTimeMillis() - CacheUtils.getInstance().getLong("key_no_remind_again_time") < 86400000L))
          break;
        this.view.showBindPhone(paramUserInfo);
        return;
      case 1:
      case 2:
        this.view.showRealNameView(paramUserInfo);
        return;
      // For optional phone plus real name, a recent "don't remind again" skips straight to
      // real-name verification.
      case 3:
      case 4:
        if ((CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) && (System.currentTimeMillis() - CacheUtils.getInstance().getLong("key_no_remind_again_time") < 86400000L))
        {
          this.view.showRealNameView(paramUserInfo);
          return;
        }
        this.view.showBindPhone(paramUserInfo);
        return;
      case 5:
      case 6:
      case 7:
        this.view.showBindPhone(paramUserInfo);
        return;
      default:
        break;
      }
    }
    // Reached when there are no actions or when the only optional phone prompt is suppressed. The
    // login view then closes as a success.
    this.view.closeLoginView(true, paramUserInfo, "");
  }

  /**
   * paramString is the login type sent with the account and password. The observer turns each
   * outcome into either handleLoginResult or onLoginFailed.
   */
  private void requestLogin(final UserInfo paramUserInfo, String paramString)
  {
    this.model.login(paramUserInfo.getAccount(), paramUserInfo.getPwd(), paramString, new WyObserver<ResponseBody>("")
    {
      @Override
      public void onComplete()
      {
        super.onComplete();
      }

      @Override
      public void onError(@NonNull Throwable paramThrowable)
      {
        super.onError(paramThrowable);
        SwitchLoginPresenter.this.view.onLoginFailed();
      }

      @Override
      public void onNext(@NonNull ResponseBody paramResponseBody)
      {
        super.onNext(paramResponseBody);
        try
        {
          // getBody parses the response into a ResultLoginBody. Anything it throws lands in the
          // catch below.
          ResultLoginBody localResultLoginBody = getBody(ResultLoginBody.class);
          if (localResultLoginBody != null)
          {
            if (localResultLoginBody.getStatus().equals("ok"))
            {
              if (localResultLoginBody.getUser() != null)
              {
                // Only a status of "ok" with a user object counts as success. The phone is cleared
                // because this response carries none.
                paramUserInfo.setUid(localResultLoginBody.getUser().getId());
                paramUserInfo.setToken(localResultLoginBody.getUser().getToken());
                paramUserInfo.setPhone("");
                SwitchLoginPresenter.this.handleLoginResult(paramUserInfo, localResultLoginBody);
                return;
              }
              SwitchLoginPresenter.this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
              SwitchLoginPresenter.this.view.onLoginFailed();
              return;
            }
            // For a non-ok status the server's errmsg is shown and logged.
            SwitchLoginPresenter.this.view.showMsg(localResultLoginBody.getErrmsg());
            SwitchLoginPresenter.this.view.onLoginFailed();
            LogUtil.logError(localResultLoginBody.getErrmsg());
            return;
          }
          SwitchLoginPresenter.this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
          SwitchLoginPresenter.this.view.onLoginFailed();
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          SwitchLoginPresenter.this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + localException);
          SwitchLoginPresenter.this.view.onLoginFailed();
        }
      }

      @Override
      public void onSubscribe(@NonNull Disposable paramDisposable)
      {
      }
    });
  }

  /**
   * Does nothing when no listener is registered. Otherwise it passes only the uid and token.
   */
  private void notifyLoginCallback(UserInfo paramUserInfo)
  {
    if (WyMiddle.sLoginCallbackListener != null)
    {
      WyUserInfo localWyUserInfo = new WyUserInfo(paramUserInfo.getUid(), paramUserInfo.getToken());
      WyMiddle.sLoginCallbackListener.onSuccess(localWyUserInfo);
    }
  }

  /**
   * Stores the user before the request starts, then logs in with the account login type.
   */
  @Override
  public void login(UserInfo paramUserInfo)
  {
    SdkUtils.saveUserInfo(null, paramUserInfo);
    requestLogin(paramUserInfo, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")));
  }

  @Override
  public void removeAccount(String paramString)
  {
    this.model.removeAccount(paramString);
  }

  @Override
  public void showPopup()
  {
    // Reads the saved accounts from the model and hands the whole list to the view.
    this.view.showAccounts(this.model.getAccounts());
  }

  @Override
  public void start()
  {
  }
}
