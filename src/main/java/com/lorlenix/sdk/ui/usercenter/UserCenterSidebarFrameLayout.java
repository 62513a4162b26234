/*
 * Hosts the user-center H5 page inside a frameless dialog fragment shown as a sidebar, kept as one
 * lazily created shared instance. initViews sizes the web container from the configured or cached
 * size (420 dp by default), sets up the WebView and loads the page through refreshWebView, which
 * picks a one-shot pendingUrl or the center URL with token and orientation parameters. The
 * WebViewClient routes SDK-defined URL schemes to account, payment, clipboard and app-launch
 * actions, keeps http(s) pages from recorded hosts in the WebView and sends other sites to
 * openUrl. Static flags shared with other SDK classes control reloading after phone binding and
 * closing on rotation.
 */
package com.lorlenix.sdk.ui.usercenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.ui.SplUtil;
import com.lorlenix.sdk.utils.AppInstallUtil;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.NetworkUtil;
import com.lorlenix.sdk.utils.ParamUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ShareUtil;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.UriParamUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用户中心侧边栏弹窗，内嵌H5页面
 */
public class UserCenterSidebarFrameLayout extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 下次刷新时优先加载的URL
     */
    public static String pendingUrl = "";
    /**
     * 绑定手机号之后是否重新加载页面
     */
    public static boolean reloadAfterBind = false;
    /**
     * 是否需要在显示的时候刷新
     */
    public static boolean needReloadOnShow = false;
    /**
     * 配置改变时是否关闭浮窗
     */
    public static boolean closeOnConfigChange = true;
    /**
     * Single shared instance, created under a class lock in getInstance and cleared by onRemove;
     * volatile so the double-checked null test sees a fully built object.
     */
    private static volatile UserCenterSidebarFrameLayout instance;
    /**
     * Layout view
     */
    private RelativeLayout drawerLayout;
    private LinearLayout wxLoginProgressLayout;
    private LinearLayout sharkShowLayout;
    private LinearLayout centerBallLayout;
    private RelativeLayout centerBallCloseLayout, webViewContainer;
    private WebView webView;
    private ImageView centerBallCloseIcon, centerBallDisplayIcon, sharkCloseIcon;
    private TextView errorText;
    private ProgressBar progressBar;
    /**
     * 页面加载是否出错
     */
    private boolean loadError = false;
    /**
     * SDK交给侧边栏加载过的页面所在的主机，只有这些主机的页面留在带JS桥的WebView里
     */
    private final Set<String> sdkHosts = new HashSet<String>();
    /**
     * Created and registered with the app id parsed from the WeChat login URL, then used to send
     * the auth request; it is rebuilt each time such a URL carries a non-empty app id.
     */
    private IWXAPI wxApi;

    /**
     * Activity passed to showFragment; used as the context for the confirmation dialogs.
     */
    public Activity activity;

    /**
     * Looks up the child views by resource name, sizes the web container for the current
     * orientation, then builds and loads the WebView before wiring click handlers. refreshWebView
     * uses progressBar, errorText and webView, so the lookups and initWebView must run before it.
     */
    private void initViews(View view) {
        drawerLayout = view.findViewById(SdkUtils.getResourceId("wy_drawer_layout", "id"));
        wxLoginProgressLayout = view.findViewById(SdkUtils.getResourceId("wy_center_ball_wx_login_progress_ll", "id"));
        centerBallLayout = view.findViewById(SdkUtils.getResourceId("wy_ly_center_ball", "id"));
        sharkShowLayout = view.findViewById(SdkUtils.getResourceId("wy_ly_shark_show", "id"));
        centerBallCloseLayout = view.findViewById(SdkUtils.getResourceId("wy_ly_center_ball_close", "id"));
        centerBallCloseIcon = view.findViewById(SdkUtils.getResourceId("wy_center_ball_close_iv", "id"));
        centerBallDisplayIcon = view.findViewById(SdkUtils.getResourceId("wy_center_ball_display_iv", "id"));
        sharkCloseIcon = view.findViewById(SdkUtils.getResourceId("wy_ly_shark_show_close_iv", "id"));
        errorText = view.findViewById(SdkUtils.getResourceId("wy_center_ball_error_tv", "id"));
        progressBar = view.findViewById(SdkUtils.getResourceId("wy_center_ball_progress", "id"));
        webViewContainer = view.findViewById(SdkUtils.getResourceId("wy_center_web_view_ly", "id"));
        // In landscape the size value sets the panel width; in portrait the same value sets its
        // height instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = webViewContainer.getLayoutParams();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            webViewContainer.measure(w, h);//测量
            int size = 0;
            // Server config wins over the cached value, and either must be a decimal integer
            // string because parseInt throws otherwise. For example "360" gives dp2px(360), while
            // an empty config and empty cache leave size at 0 and fall back to 420 dp.
            if (!TextUtils.isEmpty(SdkConfig.centerH5Width)) {
                size = Integer.parseInt(SdkConfig.centerH5Width);
            } else if (!TextUtils.isEmpty(CacheUtils.getInstance().getString("sCenterH5Width"))) {//上面取不到值的时候使用本地缓存的中心宽
                size = Integer.parseInt(CacheUtils.getInstance().getString("sCenterH5Width"));
            }
            //没有从服务器和缓存中得到值，应用默认值
            layoutParams.width = ScreenUtil.dp2px(size != 0 ? size : 420);
            webViewContainer.setLayoutParams(layoutParams);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = webViewContainer.getLayoutParams();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            webViewContainer.measure(w, h); //测量
            int size = 0;
            // Same lookup and fallback as the landscape branch, applied to the height.
            if (!TextUtils.isEmpty(SdkConfig.centerH5Width)) {
                size = Integer.parseInt(SdkConfig.centerH5Width);
            } else if (!TextUtils.isEmpty(CacheUtils.getInstance().getString("sCenterH5Width"))) {//上面取不到值的时候使用本地缓存的中心宽
                size = Integer.parseInt(CacheUtils.getInstance().getString("sCenterH5Width"));
            }
            //没有从服务器和缓存中得到值，应用默认值
            layoutParams.height = ScreenUtil.dp2px(size != 0 ? size : 420);
            webViewContainer.setLayoutParams(layoutParams);
        }
        errorText.setText("加载超时，请检查您的网络\n点击页面重试");
        initWebView(view);
        refreshWebView();

        // Registering a listener also makes each view clickable; the progress overlay has no
        // branch in onClick, so taps on it are only consumed.
        wxLoginProgressLayout.setOnClickListener(this);
        sharkShowLayout.setOnClickListener(this);
        centerBallCloseLayout.setOnClickListener(this);
        centerBallCloseIcon.setOnClickListener(this);
        centerBallDisplayIcon.setOnClickListener(this);
        sharkCloseIcon.setOnClickListener(this);
        errorText.setOnClickListener(this);
    }

    /**
     * Configures the WebView with JavaScript and DOM storage on and the cache bypassed, so each
     * load goes to the network.
     */
    private void initWebView(View view) {
        webView = view.findViewById(SdkUtils.getResourceId("wy_center_ball_wv", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Page scripts reach JsBridge through the WyGameSdk object; the bridge is bound to the
        // host activity at setup time.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "WyGameSdk");
        // 允许JS自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        WebViewClient webViewClient = new WebViewClient() {
            /**
             * 页面加载完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load, success or failure; a failure flagged by the error
                // callbacks shows the retry text instead of the page and resets the flag so the
                // next load starts clean.
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (!loadError) {
                    errorText.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    loadError = false;
                    errorText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            /**
             * 通知应用程序一个页面开始加载
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

            }

            /**
             * 通知应用程序有一个错误
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String tempLogMsg = "center onReceivedError";
                // The error description is only read on Android M and later, so older versions log
                // the bare message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tempLogMsg += ":" + error.getDescription();
                }
                LogUtil.log(tempLogMsg);
                // Errors count as a load failure only while the device is offline; with a
                // connection the page is still shown when it finishes.
                if (!NetworkUtil.isConnected()) {
                    loadError = true;
                    progressBar.setVisibility(View.GONE);
                }
            }

            /**
             * 通知主机应用程序WebView接收到一个HTTP错误
             */
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.log("center onReceivedHttpError:" + errorResponse.getStatusCode());
                // Same offline-only rule as onReceivedError; an HTTP status code alone never flags
                // loadError.
                if (!NetworkUtil.isConnected()) {
                    loadError = true;
                    progressBar.setVisibility(View.GONE);
                }
            }

            /**
             * 拦截SDK自定义协议
             *
             * @param view view
             * @param url  url
             * @return 是否已处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Branches are tested in order and the first match wins, comparing against scheme
                // strings from resources; some need an exact match, others a prefix. Every path
                // returns true except the known-host web branch, so any URL no branch matches,
                // including unknown schemes, is consumed and never loaded.
                if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_url", "string")))) {//切换账号协议
                    CommonDialog tempDialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"), SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_hint", "string")), new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Only on confirm is the sidebar removed; the SDK switch runs only
                            // when switchAccountEnabled is set, and the game listener is told of
                            // the logout. The SplUtil notice needs a listener plus an enabled,
                            // non-empty key. The dialog is dismissed either way.
                            if (confirm) {
                                closeCenter();
                                if (SdkConfig.switchAccountEnabled) {
                                    WySDK.switchAccount();
                                }
                                SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                                if (null != switchAccountListener) {
                                    switchAccountListener.onLogout();
                                    LogUtil.log("sSwitchAccountListener.onLogout()");
                                    if (!TextUtils.isEmpty(SdkConfig.splAppKey) && SdkConfig.splEnabled) {
                                        SplUtil.notifySwitchAccount();
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    tempDialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
                    tempDialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
                    tempDialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_switch_account", "string")));
                    tempDialog.show();
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_login_url", "string")))) {//重新登录协议
                    // Unlike the switch-account scheme, this asks no confirmation and calls
                    // switchAccount regardless of switchAccountEnabled.
                    closeCenter();
                    SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                    if (null != switchAccountListener) {
                        switchAccountListener.onLogout();
                    }
                    WySDK.switchAccount();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_url", "string")))) {//绑定手机号码协议
                    // Marks the page for reload; setContainerVisible clears the flag on the next
                    // show and reloads only if reloadAfterBind is also true.
                    needReloadOnShow = true;
                    CenterMagnetView.collapseSidebar();
                    WyMiddle.showBindMobileFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_password_url", "string")))) {//修改密码协议
                    CenterMagnetView.collapseSidebar();
                    WyMiddle.showChangePwdFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")))) {//拨打电话的Url
                    // The text after the prefix is passed on as the phone number to dial.
                    SdkUtils.dial(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")).length()));
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")))) {
                    // The whole URL is decoded before the prefix length is cut off, so the prefix
                    // must read the same before and after decoding.
                    SdkUtils.openUrl(SdkUtils.urlDecode(url).substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")).length()));
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_back", "string"))) || url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_close", "string")))) {//App内部回退协议
                    closeCenter();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")))) {//调用微信app登录
                    // The app id is parsed from the part after the prefix and stored globally; an
                    // empty result keeps the parameter-error toast.
                    SdkConfig.wxAppId = ParamUtil.extractValue(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")).length()));
                    String tempToastMsg = "wy_wx_login_parameter_error";
                    if (!TextUtils.isEmpty(SdkConfig.wxAppId)) {
                        wxApi = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
                        wxApi.registerApp(SdkConfig.wxAppId);
                        if (wxApi.isWXAppInstalled()) {//判断wx有没有安装
                            // The visible overlay marks the pending login and onResume hides it
                            // when the fragment comes back to the foreground. closeOnConfigChange
                            // is turned off so a rotation meanwhile does not remove the sidebar;
                            // nothing in this class turns it back on.
                            wxLoginProgressLayout.setVisibility(View.VISIBLE);
                            wxLoginProgressLayout.setOnClickListener(null);
                            closeOnConfigChange = false;//不主动关闭浮窗
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            wxApi.sendReq(req);
                            // Returns before the toast, which is shown only for a missing app id
                            // or an absent client.
                            return true;
                        } else {
                            tempToastMsg = "wy_no_install_wx";
                        }
                    }
                    ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId(tempToastMsg, "string")));
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {//微信、支付宝唤起的协议
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")))) {//复制文字
                    try {
                        ClipboardManager cm = (ClipboardManager) SdkUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The decoded text after the prefix becomes the clip; any failure here is
                        // logged and dropped, and the URL is still consumed.
                        ClipData clipData = ClipData.newPlainText("Label", SdkUtils.urlDecode(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")).length())));
                        cm.setPrimaryClip(clipData);
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtil.logError("copy text error");
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {//分享到微信
                    ShareUtil.share(url);
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {//QQ唤起的协议
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {//返回游戏
                    // Reloads through refreshWebView, so a waiting pendingUrl is used first.
                    refreshWebView();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {
                    WyMiddle.analysisUrl(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) {
                    // Passes the decoded url query parameter to the center, or an empty string
                    // when it is absent.
                    String params = UriParamUtil.getParam(Uri.parse(url), "url");
                    CenterMagnetView.showUserCenter(!TextUtils.isEmpty(params) ? SdkUtils.urlDecode(params) : "");
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) {
                    closeCenter();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_real_name", "string")))) {
                    Uri uri = Uri.parse(url);
                    String params = UriParamUtil.getParam(uri, "force");
                    // force equal to "0" selects the optional real-name action; any other value
                    // selects the mandatory one.
                    SdkConfig.loginActions = params.equals("0") ? "real_name" : "real_name_must";
                    WyMiddle.showRealNameFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_xxbox", "string")))) {
                    Uri uri = Uri.parse(url);
                    String activityName = UriParamUtil.getParam(uri, "activity");
                    String packageName = UriParamUtil.getParam(uri, "package_name");
                    // Starts the named package only when it is installed, passing the target
                    // activity name, a flag that the SDK opened it and this app's package name in
                    // a bundle under sdkData; otherwise the URL is just consumed.
                    if (AppInstallUtil.isAppInstalled(SdkUtils.getAppContext(), packageName)) {
                        Intent intent = SdkUtils.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        Bundle bundle = new Bundle();
                        bundle.putString("activity", activityName);//待打开的页面
                        bundle.putBoolean("isSdkOpen", true);//是否是sdk跳转
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory("start");
                        bundle.putString("package_name", SdkUtils.getAppContext().getPackageName());
                        intent.putExtra("sdkData", bundle);
                        startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_account_remove", "string")))) {
                    Api.getInstance().accountRemove(getActivity());
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // A page on a host that refreshWebView has loaded, such as a link back to the
                    // center's own host, stays in this WebView through the default false return;
                    // any other web address opens via openUrl. The authority includes any port, so
                    // the same host on another port counts as different.
                    if (sdkHosts.contains(Uri.parse(url).getAuthority())) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    // 外部站点交给系统浏览器打开
                    SdkUtils.openUrl(url);
                    return true;
                }
                return true;
            }

        };
        // The client is in place before initViews calls refreshWebView, so the first load already
        // goes through the scheme routing.
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Shared close action used by the schemes, the close buttons and the exit dialog.
     */
    private void closeCenter() {
        CenterMagnetView.removeSidebar();
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads from each creating one.
     */
    public static UserCenterSidebarFrameLayout getInstance() {
        if (instance == null) {
            synchronized (UserCenterSidebarFrameLayout.class) {
                if (instance == null) {
                    instance = new UserCenterSidebarFrameLayout();
                }
            }
        }
        return instance;
    }

    /**
     * Hides the ball layout first, then asks for confirmation; confirming removes the sidebar and
     * hides the floating ball through the global InitUtil flag. The ball layout stays hidden
     * whichever button is pressed.
     */
    private void showExitDialog() {
        centerBallLayout.setVisibility(View.GONE);
        CommonDialog tempDialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"), SdkUtils.getStringById(SdkUtils.getResourceId("wy_shark_phone_show_center", "string")), new CommonDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    closeCenter();
                    InitUtil.isShowCenterBall = false;
                    WyMiddle.hideCenterBall();
                }
                dialog.dismiss();
            }
        });
        tempDialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
        tempDialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
        tempDialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_warm_prompt", "string")));
        tempDialog.show();
    }

    /**
     * Shows the shared instance on the given activity and blocks cancel, so back presses and
     * outside taps do not dismiss it; a null activity only gets a toast and a logged parameter
     * error.
     */
    public void showFragment(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            instance.show(activity.getFragmentManager(), "pay");
            instance.setCancelable(false);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_center_parameters_error", "string")));
            LogUtil.logError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_center_parameters_error", "string")));
        }
    }

    /**
     * true：展示浮窗；
     * false：隐藏浮窗
     *
     * @param isVisible boolean
     */
    public void setContainerVisible(boolean isVisible) {
        if (isVisible) {
            drawerLayout.setVisibility(View.VISIBLE);
            // A pending reload request is cleared on the first show whether or not reloadAfterBind
            // allowed the reload.
            if (needReloadOnShow) {
                if (reloadAfterBind) {
                    refreshWebView();
                }
                needReloadOnShow = false;
            }
        } else {
            drawerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks the window animation by orientation, the down-up style in portrait and the other
        // in landscape; the dialog window is only available once the fragment's activity is
        // created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.windowAnimations = SdkUtils.getResourceId("wy_fragment_dialog_down_up_animation", "style");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.windowAnimations = SdkUtils.getResourceId("wy_fragment_dialog_animation", "style");
        }
    }

    @Override
    public void onClick(View view) {
        // Close icon and close area both remove the sidebar; the display icon asks before hiding
        // the ball; the shark close icon collapses the sidebar and hides the ball without asking;
        // the error text retries the load.
        if (view.getId() == SdkUtils.getResourceId("wy_center_ball_close_iv", "id") || view.getId() == SdkUtils.getResourceId("wy_ly_center_ball_close", "id")) {
            closeCenter();
        } else if (view.getId() == SdkUtils.getResourceId("wy_center_ball_display_iv", "id")) {
            showExitDialog();
        } else if (view.getId() == SdkUtils.getResourceId("wy_ly_shark_show_close_iv", "id")) {
            CenterMagnetView.collapseSidebar();
            InitUtil.isShowCenterBall = false;
            WyMiddle.hideCenterBall();
        } else if (view.getId() == SdkUtils.getResourceId("wy_center_ball_error_tv", "id")) {
            refreshWebView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation removes the sidebar unless the WeChat login path has cleared the flag.
        if (closeOnConfigChange) {//屏幕旋转时关闭用户中心浮窗
            CenterMagnetView.removeSidebar();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog with the transparent theme, so only the inflated layout is drawn.
        setStyle(STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Inflates the portrait or landscape layout resource by the orientation at creation time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_user_center_sidebar_portrait", "layout"), container, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_user_center_sidebar", "layout"), container, false);
        }
        initViews(view);
        return view;
    }

    /**
     * Dismisses the shared instance allowing state loss, so it also works after the activity saved
     * its state, and clears it so getInstance builds a new one; the WebView is then torn down and
     * cannot be loaded again.
     */
    public void onRemove() {
        if (instance != null) {
            try {
                instance.dismissAllowingStateLoss();
                instance = null;
            } catch (Exception e) {
                LogUtil.logError("dismiss e");
            }
        }
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the login overlay whenever the fragment resumes, covering the return from the
        // external auth app.
        if (wxLoginProgressLayout != null) {
            wxLoginProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads either the one-shot pendingUrl as given or the configured center URL with query
     * parameters appended; both send the login token in a kds-token header and record the host so
     * links on it stay in the WebView.
     */
    public void refreshWebView() {
        progressBar.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(pendingUrl)) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("kds-token", SdkConfig.loginToken);
            sdkHosts.add(Uri.parse(pendingUrl).getAuthority());
            webView.loadUrl(pendingUrl, headers);
            // Cleared after use so the next refresh falls back to the center URL.
            pendingUrl = "";
        } else {
            String url = "";
            if (!TextUtils.isEmpty(SdkConfig.centerH5Url)) {
                url = SdkConfig.centerH5Url;
            } else if (!TextUtils.isEmpty(CacheUtils.getInstance().getString("sCenterH5Url"))) {
                url = CacheUtils.getInstance().getString("sCenterH5Url");
            } else {//没有设置中心的URL，则默认不处理，直接不加载页面，并显示加载失败的错误提示
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return;
            }
            // Orientation comes from the current screen size: on a 1920 by 1080 screen the width
            // is larger, giving "1"; equal sides give "2".
            String landscape = ScreenUtil.getScreenWidth() > ScreenUtil.getScreenHeight() ? "1" : "2"; //1是横屏，2是竖屏
            String urlPrefix = "";
            // With centerUrlWithToken "1" the token is also put in the query. A URL already
            // holding '?' gets '&' joins, so "page?a=1" with token T in landscape becomes
            // "page?a=1&token=T&landscape=1", while "page" becomes "page?token=T&landscape=1".
            if (SdkConfig.centerUrlWithToken.equals("1")) {
                if (url.contains("?")) {
                    urlPrefix = url + "&token=" + SdkConfig.loginToken + "&landscape=";
                } else {
                    urlPrefix = url + "?token=" + SdkConfig.loginToken + "&landscape=";
                }
            } else {
                if (!url.contains("?")) {
                    urlPrefix = url + "?landscape=";
                } else {
                    urlPrefix = url + "&landscape=";
                }
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("kds-token", SdkConfig.loginToken);
            sdkHosts.add(Uri.parse(url).getAuthority());
            webView.loadUrl(urlPrefix + landscape, headers);
        }
    }
}
