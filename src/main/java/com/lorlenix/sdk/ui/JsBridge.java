/*
 * Exposes methods to JavaScript running in a WebView. Most getters hand the page values read from
 * SdkConfig, while the action methods forward page events to the SDK. These calls arrive off the
 * main thread, so anything that touches views or the web view is posted through the activity with
 * runOnUiThread. Replies reach the page by loading a javascript: URL into the web view, which only
 * the two-argument constructor supplies. coinPay is the main round trip: it parses an order JSON,
 * starts an H5 coin payment and reports the outcome through the page's wyPay_Callback function.
 */
package com.lorlenix.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorlenix.google.gson.Gson;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.sdk.api.WyMiniGame;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.AppInstallUtil;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.JsonUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

/**
 * H5回调混合开发类
 */
public class JsBridge {

  private Activity activity;
  private WebView webView;

  /**
   * Leaves webView null, so loadOnUiThread skips its callback scripts.
   */
  public JsBridge(Activity activity) {
    this.activity = activity;
  }

  public JsBridge(Activity activity, WebView webView) {
    this.activity = activity;
    this.webView = webView;
  }

  /**
   * 获取接口地址
   */
  @JavascriptInterface
  public String getApiUrl() {
    // Returns an empty string instead of null when no API URL is configured.
    if (!TextUtils.isEmpty(SdkConfig.apiUrl)) {
      return SdkConfig.apiUrl;
    }
    return "";
  }

  /**
   * Reports a win only when WyMiniGame.getInstance() is non-null. The listener gets onFinish with
   * true, and the channel id is cached under loginUid + miniGameServerId + miniGameRoleId; for
   * example uid "7", server 3 and role 12 give the key "7312".
   */
  @JavascriptInterface
  public void miniGameCompletion(String channelId) {
    LogUtil.log("Js miniGameCompletion");
    if (WyMiniGame.getInstance() != null) {
      if (WySDK.mMiniGameListener != null) {
        WySDK.mMiniGameListener.onFinish(channelId, true);
      }
      CacheUtils.getInstance().put(SdkConfig.loginUid + SdkConfig.miniGameServerId + SdkConfig.miniGameRoleId, channelId);
    }
  }

  /**
   * Reports a loss with onFinish(channelId, false); unlike a win, nothing is cached and no mini
   * game instance is checked.
   */
  @JavascriptInterface
  public void miniGameLose(String channelId) {
    LogUtil.log("Js miniGameLose");
    if (WySDK.mMiniGameListener != null) {
      WySDK.mMiniGameListener.onFinish(channelId, false);
    }
  }

  /**
   * 刷新MiniGame界面
   */
  @JavascriptInterface
  public void continueMiniGame() {
    // Calls the page's updateConfig function on the main thread, where WebView methods must run.
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          String jsStr = "javascript:updateConfig()";
          LogUtil.log("jsStr:" + jsStr);
          webView.loadUrl(jsStr);
        }
      });
    }
  }

  /**
   * Copies item, item id and amount from the order block and the uid from the user block; either
   * block may be absent, which leaves those fields unset. Any exception from parsing or from
   * starting the payment shows the pay-fail toast.
   */
  @JavascriptInterface
  public void coinPay(String params) {
    try {
      WyPayInfo wyPayInfo = new WyPayInfo();
      ReqCreateOrderBody reqCreateOrderBody = JsonUtil.fromJson(params, ReqCreateOrderBody.class);
      if (reqCreateOrderBody != null) {
        if (reqCreateOrderBody.getOrder() != null) {
          wyPayInfo.setItem(reqCreateOrderBody.getOrder().getItem());
          wyPayInfo.setItemId(reqCreateOrderBody.getOrder().getItem_id());
          wyPayInfo.setOrderAmount(reqCreateOrderBody.getOrder().getAmount());
        }
        if (reqCreateOrderBody.getUser() != null) {
          wyPayInfo.setUid(reqCreateOrderBody.getUser().getId());
        }
      }

      if (activity != null) {
        // Both outcomes show a toast and pass the result string to wyPay_Callback; only success
        // also removes the user-center sidebar.
        WySDK.h5CoinPay(activity, wyPayInfo, new CallBackListener<String>() {
          @Override
          public void onSuccess(String result) {
            ToastUtil.show(SdkUtils.getStringById(
                SdkUtils.getResourceId("wy_pay_success", "string")));
            // The result goes between single quotes in the script, so a result of ok gives
            // javascript:wyPay_Callback('ok').
            String jsStr = String.format("javascript:wyPay_Callback('%s')", result);
            loadOnUiThread(jsStr);
            CenterMagnetView.removeSidebar();
          }

          @Override
          public void onFail(String result) {
            ToastUtil.show(SdkUtils.getStringById(
                SdkUtils.getResourceId("wy_pay_fail", "string")));
            String jsStr = String.format("javascript:wyPay_Callback('%s')", result);
            loadOnUiThread(jsStr);
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
    }
  }

  /** Loads the script into the page's web view, where this bridge has one, on the main thread. */
  private void loadOnUiThread(final String jsStr) {
    if (webView != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          webView.loadUrl(jsStr);
        }
      });
    }
  }

  @JavascriptInterface
  public void getServices() {
    // Opens the customer service URL only when one is configured; otherwise the call does nothing.
    if (!TextUtils.isEmpty(SdkConfig.customerServiceUrl)) {
      SdkUtils.openUrl(SdkConfig.customerServiceUrl);
    }
  }

  @JavascriptInterface
  public String getToken() {
    // Returns an empty string instead of null when no token is set.
    if (!TextUtils.isEmpty(SdkConfig.loginToken)) {
      return SdkConfig.loginToken;
    }
    return "";
  }

  /**
   * Unlike getToken, this returns the field as it is, so a null uid reaches the page as null.
   */
  @JavascriptInterface
  public String getUid() {
    return SdkConfig.loginUid;
  }

  /**
   * Builds an HTML fragment with one label and value per line, joined with <br>; the last line is
   * the host app's package name from the application context.
   */
  @JavascriptInterface
  public String getInformation() {
    return "server_version\uff1a"
        + SdkConfig.serverVersion
        + "<br>"
        + "run_env\uff1a"
        + SdkConfig.runMode
        + "<br>"
        + "product_id\uff1a"
        + SdkConfig.productId
        + "<br>"
        + "versionId\uff1a"
        + SdkConfig.VERSION_ID
        + "<br>"
        + "packageId\uff1a"
        + SdkConfig.PACKAGE_ID
        + "<br>"
        + "campaignId\uff1a"
        + SdkConfig.CAMPAIGN_ID
        + "<br>"
        + "wySdkVersion\uff1a"
        + SdkConfig.SDK_VERSION
        + "<br>"
        + "packageId\uff1a"
        + SdkUtils.getAppContext().getPackageName();
  }

  @JavascriptInterface
  public String getMiniGameConfig() {
    LogUtil.log("Js getMiniGameConfig");
    return SdkConfig.miniGameConfig;
  }

  @JavascriptInterface
  public String getRoleInfo() {
    LogUtil.log("Js getRoleInfo");
    return SdkConfig.lastRoleInfo;
  }

  /**
   * Serializes the current level, server, role and role grade into a JSON string with the keys
   * level, serverId, roleId and roleGrade.
   */
  @JavascriptInterface
  public String getMiniGameCurrentConfig() {
    LogUtil.log("Js getMiniGameCurrentConfig");
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("level", SdkConfig.miniGameScore);
    jsonObject.addProperty("serverId", SdkConfig.miniGameServerId);
    jsonObject.addProperty("roleId", SdkConfig.miniGameRoleId);
    jsonObject.addProperty("roleGrade", SdkConfig.roleGrade);
    String json = new Gson().toJson(jsonObject);
    LogUtil.log("json:" + json);
    return json;
  }

  @JavascriptInterface
  public String getVersionCode() {
    return SdkConfig.SDK_VERSION;
  }

  /** 隐藏游戏 */
  @JavascriptInterface
  public void hideMiniGame() {
    // Hides the mini game on the UI thread, and only when the bridge has an activity to post
    // through.
    LogUtil.log("Js hideMiniGame");
    if (activity != null) {
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              WyMiniGame.getInstance().hideMiniGame();
            }
          });
    }
  }

  /** 暂停游戏 */
  @JavascriptInterface
  public void pauseMiniGame() {
    if (activity != null) {
      activity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {}
          });
    }
  }

  /** 判断app是否安装 */
  @JavascriptInterface
  public boolean isApkInstall(String packageName) {
    // Uses the application context, so it does not depend on the bridge's activity.
    return AppInstallUtil.isAppInstalled(SdkUtils.getAppContext(), packageName);
  }
}
