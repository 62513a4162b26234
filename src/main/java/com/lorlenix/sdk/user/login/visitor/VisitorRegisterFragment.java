/*
 * Runs a visitor login through a LoginPresenter. With a WeChat code or a stored visitor account it
 * runs that login instead. When the presenter delivers a result to prepareLogin, the fragment
 * keeps the user and body, asks for storage permission if needed, and saves a screenshot of the
 * shown credentials. A three-second countdown then calls onLoginResult. onLoginResult chooses
 * phone binding, real-name verification or closing the login view from the server's actions.
 * setPresenter must run before onActivityCreated, or the fragment closes itself.
 */
package com.lorlenix.sdk.user.login.visitor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginAccountFragment;
import com.lorlenix.sdk.user.login.second.select.AccountRepository;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginPresenter;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.BitmapUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.ToastUtil;

import java.util.List;

public class VisitorRegisterFragment extends BaseFragment
  implements VisitorView
{
  private TextView accountTv;
  private TextView passwordTv;
  private TextView tipsTv;
  private TextView countDownTv;
  private ProgressBar countDownPb;
  private LinearLayout rootLayout;
  /**
   * loginBody and loginUser are held across the permission request, so onRequestPermissionsResult
   * can resume the countdown with them.
   */
  private ResultLoginBody loginBody;
  private String wxCode;
  private UserInfo accountInfo;
  private UserInfo loginUser;
  private LoginPresenter presenter;
  /**
   * Kept so onDestroyView can cancel the countdown before it reaches onLoginResult.
   */
  private CountDownTimer countDownTimer;

  /**
   * On a missing presenter this logs and toasts the error, pops the fragment and returns false.
   * Callers must stop when it returns false.
   */
  private boolean checkPresenter()
  {
    if (this.presenter == null)
    {
      String str = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + VisitorRegisterFragment.class.getSimpleName() + " mPresenter is null";
      LogUtil.log(str);
      ToastUtil.show(str);
      close();
      return false;
    }
    return true;
  }

  public static VisitorRegisterFragment newInstance()
  {
    return new VisitorRegisterFragment();
  }

  /**
   * Saves the login body and builds an action key, keeping the last entry of each type; force "1"
   * makes it mandatory. For example, a single real_name action with force "1" gives
   * "real_name_must". That maps to screen 2 and opens real-name verification. An empty or null
   * action list clears SdkConfig.loginActions and needSubscribe.
   */
  @Override
  public void onLoginResult(UserInfo paramUserInfo, ResultLoginBody paramResultLoginBody)
  {
    SdkUtils.saveUserInfo(paramResultLoginBody, null);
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
    // Set before navigating, so the following screens can read which actions are still pending.
    SdkConfig.loginActions = loginActions;
    SdkConfig.needSubscribe = needSubscribe;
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
      // Screens 1 and 2 open real-name verification and screens 5 to 7 open phone binding. For 0,
      // 3 and 4, a "don't remind again" within 24 hours (86400000 ms) hides the optional phone
      // prompt.
      switch (nextScreen)
      {
      case 0:
        // The optional phone prompt stays hidden for a day after "don't remind again"
        if ((CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) && (System.currentTimeMillis() - CacheUtils.getInstance().getLong("key_no_remind_again_time") < 86400000L))
          break;
        openBindPhone(paramUserInfo);
        return;
      case 1:
      case 2:
        openRealName(paramUserInfo);
        return;
      case 3:
      case 4:
        if ((CacheUtils.getInstance().getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) && (System.currentTimeMillis() - CacheUtils.getInstance().getLong("key_no_remind_again_time") < 86400000L))
        {
          openRealName(paramUserInfo);
          return;
        }
        openBindPhone(paramUserInfo);
        return;
      case 5:
      case 6:
      case 7:
        openBindPhone(paramUserInfo);
        return;
      default:
        break;
      }
    }
    // Reached when no action applies or the lone optional phone prompt is suppressed, and finishes
    // the login as a success.
    removeLoginView(true, paramUserInfo, "");
  }

  /**
   * The tips text is hidden during capture so it is left out of the image. The bitmap is copied
   * before the drawing cache is switched off, because switching it off discards the cache. The tip
   * reappears only if the save succeeds.
   */
  private void saveScreenshot()
  {
    this.tipsTv.setVisibility(View.GONE);
    this.rootLayout.setDrawingCacheEnabled(true);
    Bitmap localBitmap1 = this.rootLayout.getDrawingCache();
    Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1);
    this.rootLayout.setDrawingCacheEnabled(false);
    if (BitmapUtils.saveBitmap(localBitmap2))
    {
      this.tipsTv.setVisibility(View.VISIBLE);
      this.tipsTv.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_account_info_saved", "string")));
    }
  }

  public void startCountdown(final UserInfo paramUserInfo, final ResultLoginBody paramResultLoginBody)
  {
    this.countDownPb.setVisibility(View.VISIBLE);
    // Three seconds with a one-second tick show about three steps before the login finishes. The
    // timer is cancelled if the view goes away.
    this.countDownTimer = new CountDownTimer(3000L, 1000L)
    {
      @Override
      public void onFinish()
      {
        VisitorRegisterFragment.this.onLoginResult(paramUserInfo, paramResultLoginBody);
      }

      @Override
      public void onTick(long paramLong)
      {
        // onTick gets the remaining milliseconds; integer division shows whole seconds, so 2400 ms
        // displays 2.
        VisitorRegisterFragment.this.countDownTv.setText(SdkUtils.getAppContext().getString(SdkUtils.getResourceId("wy_entering_game", "string"), new Object[] { paramLong / 1000L + "" }));
      }
    }
    .start();
  }

  @Override
  public void close()
  {
    popBack();
  }

  /**
   * Passes straight to WyMiddle, which owns closing the login UI.
   */
  public void removeLoginView(boolean paramBoolean, UserInfo paramUserInfo, String paramString)
  {
    WyMiddle.removeLoginView(paramBoolean, paramUserInfo, paramString);
  }

  /**
   * Skipped when no listener is registered; otherwise only the uid and token reach it.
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
   * Chooses the login by priority. A WeChat code comes first, then a stored account whose login
   * type is visitor, and otherwise a new visitor login. The back button is hidden, and the layout
   * is hidden for the first two paths, which have no credentials to show.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    if (this.backButton != null)
      this.backButton.setVisibility(View.GONE);
    Bundle localBundle = getArguments();
    if (localBundle != null)
    {
      this.wxCode = localBundle.getString("wx_login_code");
      this.accountInfo = ((UserInfo)localBundle.getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string"))));
      localBundle.getString("visitor_login_again_uid");
      localBundle.getString("visitor_login_again_account");
      localBundle.getString("visitor_login_again_pwd");
      localBundle.getString("visitor_login_again_type");
      if (!TextUtils.isEmpty(this.wxCode))
      {
        if (checkPresenter())
        {
          this.rootLayout.setVisibility(View.GONE);
          this.presenter.loginWeixin(this.wxCode);
        }
        return;
      }
      // A stored account of any other login type falls through to a new visitor login.
      if ((this.accountInfo != null) && (this.accountInfo.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))))
      {
        if (checkPresenter())
        {
          this.rootLayout.setVisibility(View.GONE);
          this.presenter.autoLogin(this.accountInfo);
        }
        return;
      }
    }
    if (!checkPresenter())
      return;
    this.presenter.requestVisitorLogin();
  }

  /**
   * Request code 1 matches prepareLogin. A first result of 0 means granted and also saves the
   * screenshot. The countdown starts either way, so a refusal only skips the screenshot.
   */
  @Override
  public void onRequestPermissionsResult(int paramInt, @NonNull String[] paramArrayOfString, @NonNull int[] paramArrayOfInt)
  {
    super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
    if (paramInt == 1)
    {
      if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0))
      {
        saveScreenshot();
        startCountdown(this.loginUser, this.loginBody);
        return;
      }
      this.tipsTv.setText(SdkUtils.getResourceId("wy_authorization_permissions_fail", "string"));
      startCountdown(this.loginUser, this.loginBody);
    }
  }

  @Override
  public void onDestroyView()
  {
    // Cancelling here stops onFinish from navigating after the view is gone.
    super.onDestroyView();
    if (this.countDownTimer != null)
      this.countDownTimer.cancel();
  }

  /**
   * Focus is requested so the key listener below receives the back key.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    getView().setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
      {
        // Returns true only for the back key's release, reporting it handled; every other key
        // event is left unhandled.
        return (KeyEvent.ACTION_UP == paramKeyEvent.getAction()) && (KeyEvent.KEYCODE_BACK == paramInt);
      }
    });
  }

  /**
   * Keeps the user and body for a possible permission callback. A check result other than 0 means
   * the permission is missing. It is then requested with code 1, and the flow continues in
   * onRequestPermissionsResult; otherwise the screenshot and countdown start at once.
   */
  @Override
  @RequiresApi(api=23)
  public void prepareLogin(UserInfo paramUserInfo, ResultLoginBody paramResultLoginBody)
  {
    this.loginBody = paramResultLoginBody;
    this.loginUser = paramUserInfo;
    paramResultLoginBody.getUser().getId();
    paramResultLoginBody.getUser().getToken();
    if (ContextCompat.checkSelfPermission(SdkUtils.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
    {
      requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
      return;
    }
    saveScreenshot();
    startCountdown(this.loginUser, paramResultLoginBody);
  }

  @Override
  public void setPresenter(LoginPresenter paramLoginPresenter)
  {
    this.presenter = paramLoginPresenter;
  }

  @Override
  public void showAccount(String paramString)
  {
    ViewStyleUtils.applyStyle(this.accountTv);
    this.accountTv.setText(paramString);
  }

  @Override
  public void showMsg(String paramString)
  {
    ToastUtil.show(paramString);
  }

  @Override
  public void showPassword(String paramString)
  {
    ViewStyleUtils.applyStyle(this.passwordTv);
    this.passwordTv.setText(paramString);
  }

  /**
   * Passes the user under the account-info key and replaces the current fragment in the
   * wy_base_fragment container.
   */
  public void openBindPhone(UserInfo paramUserInfo)
  {
    AskBindPhoneFragment localAskBindPhoneFragment = new AskBindPhoneFragment();
    Bundle localBundle = new Bundle();
    localBundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), paramUserInfo);
    localAskBindPhoneFragment.setArguments(localBundle);
    FragmentUtils.replaceFragment(getFragmentManager(), localAskBindPhoneFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
  }

  public void openRealName(UserInfo paramUserInfo)
  {
    RealNameFragment localRealNameFragment = new RealNameFragment();
    Bundle localBundle = new Bundle();
    localBundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), paramUserInfo);
    localRealNameFragment.setArguments(localBundle);
    FragmentUtils.replaceFragment(getFragmentManager(), localRealNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
  }

  /**
   * The new presenter registers itself with the fragment in its constructor, so no reference is
   * kept here.
   */
  @Override
  public void openSwitchAccount(UserInfo paramUserInfo)
  {
    SwitchLoginAccountFragment localSwitchLoginAccountFragment = SwitchLoginAccountFragment.newInstance();
    Bundle localBundle = new Bundle();
    localBundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), paramUserInfo);
    localSwitchLoginAccountFragment.setArguments(localBundle);
    AccountRepository localAccountRepository = new AccountRepository();
    new SwitchLoginPresenter(localSwitchLoginAccountFragment, localAccountRepository);
    FragmentUtils.replaceFragment(getFragmentManager(), localSwitchLoginAccountFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle)
  {
    // The fragment is the touch listener for its root view. Every view field is bound here, and
    // later methods read them without null checks.
    View localView = paramLayoutInflater.inflate(SdkUtils.getResourceId("wy_dialog_visitor_register", "layout"), paramViewGroup, false);
    localView.setOnTouchListener(this);
    this.accountTv = ((TextView)localView.findViewById(SdkUtils.getResourceId("xx_account_tv", "id")));
    this.passwordTv = ((TextView)localView.findViewById(SdkUtils.getResourceId("wy_pwd_tv", "id")));
    this.tipsTv = ((TextView)localView.findViewById(SdkUtils.getResourceId("wy_tips_tv", "id")));
    this.countDownTv = ((TextView)localView.findViewById(SdkUtils.getResourceId("wy_count_down_tv", "id")));
    this.countDownPb = ((ProgressBar)localView.findViewById(SdkUtils.getResourceId("wy_count_down_pb", "id")));
    this.rootLayout = ((LinearLayout)localView.findViewById(SdkUtils.getResourceId("wy_root_ll", "id")));
    ViewStyleUtils.applyStyle(this.rootLayout);
    return localView;
  }
}
