/*
 * An activity that runs a web game in a full-screen WebView and bridges it to WySDK. onCreate
 * picks the game URL, optionally reads the notch size, forwards setup to WySDK and loads the page.
 * Page script calls JsBridge, registered as WyGameSdk, to log in, log out, commit role info, pay
 * and switch account. Results go back by loading javascript: URLs that call named page functions
 * with escaped string arguments. Each lifecycle callback forwards to the matching WySDK method
 * after calling super.
 */
package com.lorlenix.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.BaseActivity;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.sdk.net.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.sdk.ui.notch.NotchHelper;
import com.lorlenix.sdk.ui.notch.NotchScreen;
import com.lorlenix.sdk.utils.JsonUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

public class SplUtil extends BaseActivity {

    /**
     * Static so that notifySwitchAccount can reach the page without an instance. It holds the view
     * of the most recently created instance and stays null until one has run initWebView.
     */
    private static WebView webView;
    private String url;
    /**
     * Filled from the last successful login, together with token.
     */
    private String uid;
    private String token;
    /**
     * Cached in initWebView for onResume and the delayed full-screen step in onKeyDown.
     */
    private Window window;

    private void showToast(String s) {
        ToastUtil.show(s);
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null argument stays null, and String.format then writes the text null inside the
        // quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a'b\ becomes a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        window = getWindow();
        ScreenUtil.setFullScreen(window);

        webView = findViewById(SdkUtils.getResourceId("wy_spl_wv_id", "id"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every @JavascriptInterface method of JsBridge becomes callable from page script as
        // WyGameSdk.name(...).
        webView.addJavascriptInterface(new JsBridge(this), "WyGameSdk");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setBackgroundColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_black_text_color", "color")));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL starting with the string resource wy_close_splash closes this activity. If
                // SdkConfig.notifyInitOnSplashClose is set, it also reports init success to the
                // stored init callback.
                if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_close_splash", "string")))) {
                    LogUtil.log("wy_eg");
                    finish();
                    if (SdkConfig.notifyInitOnSplashClose) {
                        if (WyMiddle.sInitCallbackListener != null) {
                            WyMiddle.sInitCallbackListener.onSuccess(SdkUtils.getStringById(SdkUtils.getResourceId("wy_init_success", "string")));
                        }
                    }
                    return true;

                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Only the game's own site (scheme and host) stays in this view with the bridge; other sites open in the browser
                    if (SdkUtils.isSameSite(url, SplUtil.this.url)) {
                        // Defers to the base WebViewClient, so the WebView loads same-site pages
                        // itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    SdkUtils.openUrl(url);
                    return true;
                } else {
                    // Any other scheme is swallowed and not loaded.
                    return true;
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Loads the URL chosen in onCreate again.
     */
    private void reloadPage() {
        webView.loadUrl(url);
    }


    /**
     * Bridge methods are called on a WebView background thread, not the main thread. Methods that
     * touch the SDK UI or the WebView therefore post their work with runOnUiThread.
     */
    class JsBridge {
        public JsBridge(Context context) {

        }


        @JavascriptInterface
        public int getNotchWidth() {
            // Returns the value initNotch last stored in SdkConfig.
            return SdkConfig.notchWidth;
        }

        @JavascriptInterface
        public int getNotchHeight() {
            return SdkConfig.notchHeight;
        }

        @JavascriptInterface
        public void wyLogin() {

            SplUtil.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WySDK.login(SplUtil.this, new CallBackListener<WyUserInfo>() {
                        @Override
                        public void onSuccess(WyUserInfo result) {
                            uid = result.getUid();
                            token = result.getToken();
                            // Calls the page's success function with uid and token as two
                            // single-quoted, escaped arguments.
                            String url = String.format("javascript:wyLogin_Success_Callback('%s','%s')", escapeJs(result.getUid()), escapeJs(result.getToken()));
                            webView.loadUrl(url);
                        }

                        @Override
                        public void onFail(String msg) {
                            showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")));

                            String url = String.format("javascript:wyLogin_Fail_Callback('%s')", escapeJs(msg));
                            webView.loadUrl(url);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void wyLogout() {
            SplUtil.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WySDK.logout(SplUtil.this);
                }
            });
        }

        @JavascriptInterface
        public void wyCommitRoleInfo(String jsonData) {

            try {
                WyRoleInfo wyRoleInfo = new WyRoleInfo();
                ReqSendRoleInfoBody reqSendRoleInfo = JsonUtil.fromJson(jsonData, ReqSendRoleInfoBody.class);
                if(reqSendRoleInfo != null) {
                    if(reqSendRoleInfo.getRole() != null){
                        wyRoleInfo.setGameServerId(reqSendRoleInfo.getRole().getServer());
                        wyRoleInfo.setRoleLev(reqSendRoleInfo.getRole().getLevel());
                        wyRoleInfo.setRoleName(reqSendRoleInfo.getRole().getName());
                        wyRoleInfo.setRoleId(reqSendRoleInfo.getRole().getId());
                        // extend is copied only when present, so a missing value leaves
                        // WyRoleInfo's own value alone.
                        if(reqSendRoleInfo.getRole().getExtend() != null){
                            wyRoleInfo.setExtend(reqSendRoleInfo.getRole().getExtend());
                        }
                    }
                    if(reqSendRoleInfo.getUser() != null){
                        wyRoleInfo.setUid(reqSendRoleInfo.getUser().getId());
                    }
                }
                WySDK.commitRoleInfo(wyRoleInfo);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wyAutoSwitchLogin(boolean isAutoSwitchLogin) {
            // Only stores the flag in SdkConfig for other SDK code to read.
            SdkConfig.autoSwitchLogin = isAutoSwitchLogin;
        }

        @JavascriptInterface
        public void wyPay(String jsonData) {

            SplUtil.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        WyPayInfo wyPayInfo = new WyPayInfo();
                        // Maps the page's order fields onto WyPayInfo. For example, cp_order_id
                        // becomes CpBillNo and cp_extra_info becomes ExtraInfo.
                        ReqCreateOrderBody reqCreateOrderBody = JsonUtil.fromJson(jsonData, ReqCreateOrderBody.class);
                        if(reqCreateOrderBody != null) {
                            if(reqCreateOrderBody.getOrder() != null){
                                wyPayInfo.setServerId(reqCreateOrderBody.getOrder().getServer());
                                wyPayInfo.setItem(reqCreateOrderBody.getOrder().getItem());
                                wyPayInfo.setItemId(reqCreateOrderBody.getOrder().getItem_id());
                                wyPayInfo.setRoleId(reqCreateOrderBody.getOrder().getRole_id());
                                wyPayInfo.setRoleLevel(reqCreateOrderBody.getOrder().getRole_level());
                                wyPayInfo.setRoleName(reqCreateOrderBody.getOrder().getRole_name());
                                wyPayInfo.setCpBillNo(reqCreateOrderBody.getOrder().getCp_order_id());
                                wyPayInfo.setOrderAmount(reqCreateOrderBody.getOrder().getAmount());
                                wyPayInfo.setExtraInfo(reqCreateOrderBody.getOrder().getCp_extra_info());
                            }
                            if(reqCreateOrderBody.getUser() != null){
                                wyPayInfo.setUid(reqCreateOrderBody.getUser().getId());
                            }
                        }
                        WySDK.pay(SplUtil.this, wyPayInfo, new CallBackListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                                showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_success", "string")));

                                String url = String.format("javascript:wyPay_Success_Callback('%s')", escapeJs(result));
                                webView.loadUrl(url);
                            }

                            @Override
                            public void onFail(String msg) {
                                showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));

                                String url = String.format("javascript:wyPay_Fail_Callback('%s')", escapeJs(msg));
                                webView.loadUrl(url);
                            }

                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // An exception while building or starting the payment is reported to the
                        // page as a failure carrying the wy_pay_fail text.
                        String url = String.format("javascript:wyPay_Fail_Callback('%s')", escapeJs(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string"))));
                        webView.loadUrl(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void wySwitchAccount() {
            SplUtil.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    WySDK.switchAccount();

                }
            });
        }
    }


    private void initNotch() {
        WySDK.setScreenFull(this);

        try {
            NotchHelper.getInstance().getNotchInfo(this, new NotchScreen.NotchListener() {
                @Override
                public void onResult(NotchScreen.NotchInfo notchResult) {

                    // Only the first notch rectangle is used.
                    if (notchResult != null && notchResult.rects != null && notchResult.rects.size() > 0) {
                        // Pixel sizes are divided by ScreenUtil.getScale(). For example, a
                        // 120px-wide rectangle at scale 3 gives a notchWidth of 40.
                        SdkConfig.notchWidth = (int) (notchResult.rects.get(0).width() / ScreenUtil.getScale());
                        SdkConfig.notchHeight = (int) (notchResult.rects.get(0).height() / ScreenUtil.getScale());
                        LogUtil.log("setFullScreen notchHeight:" + SdkConfig.notchHeight + ",Scale:" + ScreenUtil.getScale());
                    }
                }
            });
        } catch (Exception e1) {
            // On failure, the notch values already in SdkConfig are left unchanged.
            LogUtil.log("setFullScreen getNotchInfo:" + e1);
        }
    }

    public static void notifySwitchAccount() {
        // Calls the page's switch-account function on the static view, so an instance must already
        // have run onCreate.
        webView.loadUrl("javascript:wySwitchAccountListener()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WySDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(0, 0);
        setContentView(SdkUtils.getResourceId("wy_activity_spl_util", "layout"));

        // The notch is read only when fullScreenFlag is not "1".
        if (!SdkConfig.fullScreenFlag.equals("1")) {
            initNotch();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.overridePendingTransition(0, 0);
        WySDK.onCreate(this);

        // Registers a switch-account listener whose onLogout does nothing.
        WySDK.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
            }
        });

        // Chooses the URL in order: the intent's webGameUrl extra, then SdkConfig.defaultUrl, then
        // SdkConfig.fallbackUrl. Each later choice is used only if the one before is empty.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("webGameUrl");
        }
        if (TextUtils.isEmpty(url)) {
            url = SdkConfig.defaultUrl;
        }
        if (TextUtils.isEmpty(url)) {
            url = SdkConfig.fallbackUrl;
        }
        // initWebView must run first, because it finds the view and assigns the static webView
        // field that reloadPage uses.
        initWebView();
        reloadPage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WySDK.onDestroy(this);

        // Tears down this screen's own view, not one a shell started since has put in the static field
        WebView ownView = findViewById(SdkUtils.getResourceId("wy_spl_wv_id", "id"));
        ownView.removeAllViews();
        ownView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                // Back first steps through the WebView's history. With no history left, full
                // screen is reapplied after 500 ms and WySDK.exit is asked to handle leaving, with
                // an empty exit listener.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            ScreenUtil.setFullScreen(window);

                        }
                    }, 500);//延时0.5秒触发


                    WySDK.exit(SplUtil.this, new OnExitListener() {
                        @Override
                        public void onExit() {

                        }
                    });
                }
                break;
            default:
                break;
        }

        // Every path except the history step returns false, and super.onKeyDown is never called.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WySDK.onNewIntent(this, intent);


    }

    @Override
    protected void onPause() {
        super.onPause();
        WySDK.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WySDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WySDK.onRestart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies full screen on every resume, using the window cached in initWebView.
        ScreenUtil.setFullScreen(window);
        WySDK.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WySDK.onStart(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        WySDK.onStop(this);
    }
}
