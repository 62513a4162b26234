/*
 * Shows a frameless dialog fragment that hosts a WebView. The WebView loads a caller-supplied page
 * with the login token sent as a request header, and the page can be resized, rotated or made
 * transparent. Links to SDK-defined URLs become native actions, such as switching account, WeChat
 * login, copying text, dialing and closing. showPopupDialog stores the parameters in fields and
 * shows the fragment, and onCreateView and initView then read those fields to build the views.
 * When a CallBackListener is supplied the popup acts as a payment window. Its continue, cancel and
 * close paths drive isCancelPay, a loading dialog and a Timer whose Handler message hides that
 * dialog, and callBackPayState turns the flag into onSuccess or onFail. onRemove reports the pay
 * state, destroys the WebView and dismisses the dialog.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.ui.SplUtil;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ParamUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ShareUtil;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.UriParamUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PopupDialogFrame extends BaseDialogFragment implements Popup.View
{
    private Context context = SdkUtils.getAppContext();
    /**
     * Read when the fragment is constructed, so it holds whatever WyMiddle.mainActivity was at
     * that moment. initView uses it for the orientation check, not the activity passed to
     * showPopupDialog; if it is null, no rotation is applied.
     */
    private Activity activity = WyMiddle.mainActivity;
    private boolean isLandscape = false;
    /**
     * Set to true only by cancelPay. callBackPayState reads it to choose onFail over onSuccess and
     * then resets it to false.
     */
    private boolean isCancelPay = false;

    /**
     * The page loaded by refreshWebView and the site that shouldOverrideUrlLoading compares links
     * against. initView sets it only when the url is non-empty, so otherwise it stays null.
     */
    private String BASE_URL;
    private FrameLayout mRelaLy;
    private View outsideView;
    private WebView webView;
    private FrameLayout webViewLy;
    private ImageView webViewCloseIv;
    // 微信API
    private IWXAPI api;
    // 延迟关闭支付WebView的操作
    private Timer mHideTimer;



    private ProgressBar mPogressBar;

    // 弹窗传入的参数
    private int mWidth;
    private int mHeight;
    private String mUrl;
    private boolean mIsClickClose;
    private boolean mIsAlpha;
    private boolean mIsShowCloseBtn;
    /**
     * "1" rotates the web container 90 degrees when the screen is portrait, and "2" rotates it -90
     * degrees when the screen is landscape. Any other value, including this default, leaves the
     * container unrotated.
     */
    private String mLandscape = "0";
    private boolean mIsCanBack;
    /**
     * Empty means an ordinary popup, where the back key calls removePopup. Otherwise back calls
     * removePopupDialog, and the value "coin_h5" makes continuePay close the popup at once.
     */
    private String mPayType;
    // 支付信息回调
    private CallBackListener<String> mOrderExtraIRsult;
    // 加载框
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent theme with STYLE_NO_FRAME lets the layout's own outside view and
        // container define what is visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
        PopupModel model=new PopupModel();
        // The presenter hands itself to setPresenter during construction, and start is called
        // right after.
        new PopupPresenter(this, model).start();
    }

    /**
     * 设置参数
     */
    private void setParameter(int width, int height, String url, boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn, String landscape, boolean isCanBack, String payType, CallBackListener<String> orderExtraIRsult){
        // This must run before the view is created, because onCreateView, initView and the key and
        // click listeners all read these fields. showPopupDialog calls it before show().
        this.mWidth = width;
        this.mHeight = height;
        this.mUrl = url;
        this.mIsClickClose = isClickClose;
        this.mIsAlpha = isAlpha;
        this.mIsShowCloseBtn = isShowCloseBtn;
        this.mLandscape = landscape;
        this.mIsCanBack = isCanBack;
        this.mPayType = payType;
        this.mOrderExtraIRsult = orderExtraIRsult;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_dialog_mqtt_popup_web", "layout"), container, false);

        initView(root, mWidth, mHeight, mUrl, mIsClickClose, mIsAlpha, mIsShowCloseBtn);

        // Only the key code is checked, not the action, so each back key event this listener
        // receives while mIsCanBack is true triggers the close call. Returning false leaves the
        // event unconsumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mIsCanBack) {
                    if (TextUtils.isEmpty(mPayType)) {
                        // 点击返回按钮直接关闭弹窗
                        WyMiddle.removePopup(false);
                    } else {
                        // 移除支付弹窗
                        WyMiddle.removePopupDialog();
                    }
                }
                return false;
            }
        });

        return root;
    }

    private void initView(View root, final int width, final int height, String url, boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn) {
        mRelaLy = root.findViewById(SdkUtils.getResourceId("wy_mqtt_web_view_ly", "id"));
        outsideView = root.findViewById(SdkUtils.getResourceId("wy_mqtt_web_outside_view", "id"));
        mPogressBar = root.findViewById(SdkUtils.getResourceId("wy_center_ball_progress", "id"));

        webView = root.findViewById(SdkUtils.getResourceId("wy_mqtt_web_wv", "id"));
        webViewLy = root.findViewById(SdkUtils.getResourceId("wy_mqtt_web_ly", "id"));
        webViewCloseIv = root.findViewById(SdkUtils.getResourceId("wy_mqtt_web_close", "id"));
        // The close icon is tinted with a colour resource. It keeps its click handler even when
        // hidden below.
        webViewCloseIv.setColorFilter(SdkUtils.getColor(SdkUtils.getResourceId("wy_light_black_text_color", "color")));
        if (!isShowCloseBtn) {
            // 支付弹窗不显示关闭按钮
            webViewCloseIv.setVisibility(View.GONE);
        }

        // Handles back keys that reach the focused WebView. On key-up it asks WySDK.exit to
        // confirm leaving; when the exit callback fires, it removes the center ball and then kills
        // the process. Returning true for every back event, down and up, stops the WebView from
        // handling the key itself.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // With no main activity, the back key is still consumed but nothing
                            // happens.
                            if (WyMiddle.mainActivity != null) {
                                WySDK.exit(WyMiddle.mainActivity, new OnExitListener() {
                                    @Override
                                    public void onExit() {
                                        WyMiddle.removeCenterBall();

                                        // 结束整个app程序
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                            }
                            break;
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // The container is resized only when at least one dimension is positive and at least one
        // is below the screen size. Each side is then checked on its own. For example, width 0 and
        // height 500 on a 1080-pixel-high screen change only the height, and the width keeps the
        // layout's value.
        if ((width > 0 || height > 0) && (width < ScreenUtil.getScreenWidth() || height < ScreenUtil.getScreenHeight())) {
            // 弹窗容器
            ViewGroup.LayoutParams layoutParams = this.webViewLy.getLayoutParams();

            // 显示webView宽高
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.webViewLy.measure(spec, spec);

            if (width < ScreenUtil.getScreenWidth() && width > 0) {
                // 调整"显示 webView" 请布局的宽度
                layoutParams.width = width;
            }

            if (height < ScreenUtil.getScreenHeight() && height > 0) {
                // 调整"显示 webView" 请布局的高度
                layoutParams.height = height;
            }

            this.webViewLy.setLayoutParams(layoutParams);
        }

        if (activity != null) {
            // 屏幕的横竖屏方向
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 当前为横屏
                isLandscape = true;

                // The container gets swapped sides, with the height as its width, so that after
                // the -90 degree rotation it shows width wide and height tall.
                if (mLandscape.equals("2")) {
                    int showWindowW = Math.min(width, ScreenUtil.getRealWidth());
                    int showWindowH = Math.min(height, ScreenUtil.getRealHeight());
                    if (webViewLy != null) {
                        webViewLy.setLayoutParams(new FrameLayout.LayoutParams(showWindowH, showWindowW));
                        ObjectAnimator anim = ObjectAnimator.ofFloat(webViewLy, "rotation", -90f);
                        anim.setDuration(800).start();
                        // With width 1000, height 600 and a real screen of 1920x1080: showWindowW
                        // is 1000 and showWindowH is 600. translationX is -((600-1920)/2) = 660
                        // and translationY is (1080-1000)/2 = 40, both using integer division,
                        // which moves the rotated box back onto the screen.
                        webViewLy.setTranslationX(-((showWindowH - ScreenUtil.getRealWidth()) / 2));
                        webViewLy.setTranslationY((ScreenUtil.getRealHeight() - showWindowW) / 2);
                    }
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 当前为竖屏
                isLandscape = false;

                // This mirrors the landscape branch with a +90 degree rotation when the screen is
                // portrait and the caller asked for "1".
                if (mLandscape.equals("1")) {
                    int showWindowW = Math.min(width, ScreenUtil.getRealWidth());
                    int showWindowH = Math.min(height, ScreenUtil.getRealHeight());
                    if (webViewLy != null) {
                        webViewLy.setLayoutParams(new FrameLayout.LayoutParams(showWindowH, showWindowW));
                        ObjectAnimator anim = ObjectAnimator.ofFloat(webViewLy, "rotation", 90f);
                        anim.setDuration(800).start();
                        webViewLy.setTranslationX(-((showWindowH - ScreenUtil.getRealWidth()) / 2));
                        webViewLy.setTranslationY((ScreenUtil.getRealHeight() - showWindowW) / 2);
                    }
                }
            }
        }

        // Taps outside the web container are wired only when isClickClose is true. A payment popup
        // (callback present) goes through continuePay instead of closing.
        if (isClickClose) {
            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrderExtraIRsult != null) {
                        // 继续支付
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                }
            });
        }

        // initWebview must run first so that the bridge, settings and URL interception are in
        // place before the first load. With an empty url nothing is loaded and BASE_URL stays
        // null.
        initWebview(webView, isAlpha);

        // 加载 展示 webView
        if(!TextUtils.isEmpty(url)){
            BASE_URL = url;
            refreshWebView();
        }

        // The close button uses the same rule as the outside tap: a payment popup continues the
        // payment, any other popup closes.
        webViewCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderExtraIRsult != null) {
                    // 继续支付
                    continuePay();
                } else {
                    WyMiddle.removePopup(false);
                }
            }
        });
    }


    /**
     * 初始化webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView webView, boolean isAlpha) {
        // Page scripts get JavaScript and a JsBridge for the hosting activity under the name
        // WyGameSdk. shouldOverrideUrlLoading keeps off-site http(s) links out of this WebView, so
        // only same-site pages reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, every load, including refreshWebView, fetches from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // 注入js对象
        webView.addJavascriptInterface(new JsBridge(getActivity()), "WyGameSdk");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(false);

        // Both the background colour and its alpha are cleared so the outside view shows through
        // the page.
        if (isAlpha) {
            // 设置WebView背景透明
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getBackground().setAlpha(0);
        }

        // 获取焦点
        webView.requestFocus(View.FOCUS_DOWN);

        // The progress bar is shown while a page loads and hidden when it finishes or a request
        // reports an error.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPogressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPogressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mPogressBar.setVisibility(View.GONE);
            }

            // Links are matched against string resources in order: equals for exact commands,
            // startsWith for commands that carry a payload after the prefix. Returning true stops
            // the WebView from loading the link. The only path that returns anything else is an
            // http or https link on the same site as BASE_URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Switching account asks for confirmation first; without a main activity, the link
                // is swallowed silently.
                if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_url", "string")))) {
                    // 切换用户
                    if (WyMiddle.mainActivity != null){
                        // 这里弹出弹窗
                        CommonDialog dialog = new CommonDialog(WyMiddle.mainActivity, true,
                                SdkUtils.getResourceId("wy_my_dialog", "style"), SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_hint", "string")),
                                new CommonDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        // On confirm it removes the sidebar, reports logout,
                                        // notifies SplUtil when configured, and switches account
                                        // only if switchAccountEnabled. The dialog is dismissed on
                                        // both answers.
                                        if (confirm) {
                                            // 隐藏小U 移除悬浮窗视图
                                            CenterMagnetView.removeSidebar();

                                            SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                                            if (switchAccountListener != null) {
                                                // 用户状态变化发生回调
                                                switchAccountListener.onLogout();

                                                // SplUtil is notified only when a switch listener
                                                // exists, an app key is set and the feature is
                                                // enabled.
                                                if (!TextUtils.isEmpty(SdkConfig.splAppKey) && SdkConfig.splEnabled) {
                                                    // 通知切换账号
                                                    SplUtil.notifySwitchAccount();
                                                }
                                            }

                                            if (SdkConfig.switchAccountEnabled) {
                                                WySDK.switchAccount();
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
                        dialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
                        dialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_switch_account", "string")));
                        dialog.show();
                    }
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_login_url", "string")))) {
                    // Re-login closes the popup without confirmation and always calls
                    // switchAccount, whatever switchAccountEnabled says.
                    WyMiddle.removePopup(false);

                    SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                    if (switchAccountListener != null) {
                        // 用户状态变化发生回调
                        switchAccountListener.onLogout();
                    }

                    WySDK.switchAccount();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_url", "string")))) {
                    // 绑定手机号
                    WyMiddle.removePopup(false);
                    // The popup is removed before the bind-phone screen is shown, so the two never
                    // stack.
                    WyMiddle.showBindMobileFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_password_url", "string")))) {
                    // 修改密码
                    WyMiddle.removePopup(false);
                    WyMiddle.showChangePwdFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")))) {
                    // 拨打电话
                    SdkUtils.dial(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")).length()));
                    // The number passed to dial is everything after the prefix, found by cutting
                    // the prefix's length off the url. The prefix followed by 4001234 dials
                    // 4001234.
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")))) {
                    // 打开其他链接
                    SdkUtils.openUrl(SdkUtils.urlDecode(url).substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")).length()));
                    // Here the url is URL-decoded once before the prefix length is cut off, and
                    // the rest is opened outside this WebView.
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_back", "string"))) ||
                        url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_close", "string")))) {
                    // 调用app关闭
                    WyMiddle.removePopup(true);
                    // Unlike the other close paths, which pass false, the back and close commands
                    // call removePopup with true.
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")))) {
                    // The text after the prefix goes through ParamUtil.extractValue, and the
                    // result is stored in SdkConfig.wxAppId before the empty check. An empty
                    // result still overwrites the stored app id and only shows the parameter-error
                    // toast.
                    if (TextUtils.isEmpty(SdkConfig.wxAppId = ParamUtil.extractValue(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")).length())))) {
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
                    } else {
                        // 拉取微信
                        api = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
                        // 将应用的appId注册到微信
                        api.registerApp(SdkConfig.wxAppId);

                        // The auth request is sent only when WeChat is installed, and
                        // closeOnConfigChange is cleared first. No response is handled in this
                        // class.
                        if (api.isWXAppInstalled()) {
                            UserCenterSidebarFrameLayout.closeOnConfigChange = false;
                            // 发送请求，
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        } else {
                            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
                        }
                    }
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // The payment-app scheme is handed to whatever app can view it.
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application
                    // context, not an activity. If no app can handle it, a toast asks the user to
                    // check the install.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")))) {
                    // 复制内容
                    try {
                        // The payload is URL-decoded twice, so "%2541" becomes "%41" and then "A".
                        // Any failure is only logged, and the link is swallowed either way.
                        ClipboardManager cm = (ClipboardManager) SdkUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", SdkUtils.urlDecode(SdkUtils.urlDecode(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")).length())))));
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtil.logError("copy text error");
                    }
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    // This is the same ACTION_VIEW hand-off and missing-app toast as the payment
                    // schemes above.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {
                    // 重新加载webView
                    refreshWebView();
                    // The return-game command reloads BASE_URL, with the current token header,
                    // instead of navigating.
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {
                    // The whole url, prefix included, is passed to WyMiddle.analysisUrl.
                    WyMiddle.analysisUrl(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) {
                    // Query parameter "url" is the first page the user center shows; an empty
                    // value becomes "", and any other value is URL-decoded once. Parameter
                    // "action" equal to "close" also closes this popup.
                    Uri uri = Uri.parse(url);
                    String temUrl = UriParamUtil.getParam(uri, "url"); // 打开小U之后第一次显示的网页
                    String action = UriParamUtil.getParam(uri, "action"); // 表示是否需要关闭当前弹窗

                    // 打开小U
                    CenterMagnetView.showUserCenter(TextUtils.isEmpty(temUrl) ? "" : SdkUtils.urlDecode(temUrl));
                    if (action.equals("close")) {
                        // action 为 close 时关闭当前弹窗
                        WyMiddle.removePopup(false);
                    }

                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) {
                    // Only the sidebar is removed; this popup stays open.
                    CenterMagnetView.removeSidebar();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
                    // 微信分享
                    ShareUtil.share(url);
                    // The full url, prefix included, is passed to ShareUtil.share.
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_continue", "string")))) {
                    // Continue and cancel only affect payment when a pay callback exists;
                    // otherwise both simply close the popup.
                    if (mOrderExtraIRsult != null) {
                        // 继续支付
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_cancel", "string")))) {
                    if (mOrderExtraIRsult != null) {
                        // 取消支付订单
                        cancelPay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else {
                    // Links that are neither commands nor http(s) fall through and are swallowed
                    // by the final return. http(s) links to another site are opened with
                    // SdkUtils.openUrl.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // 只有本站页面在带 SDK 接口的 webView 中加载，其他页面交给浏览器打开
                        if (SdkUtils.isSameSite(url, BASE_URL)) {
                            // WebViewClient's default returns false here, which lets the WebView
                            // load the same-site page itself.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        SdkUtils.openUrl(url);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void setPresenter(Popup.Presenter presenter) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Besides hiding the dialog, hideLoadingDialog drops the pay callback, cancels the timer
        // and removes the payment popup, so leaving the app while waiting closes the payment
        // window.
        if (mProgressDialog != null) {
            // 进入后台时隐藏加载框（支付结果已在显示时回调）
            hideLoadingDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onPause has hidden the dialog, mProgressDialog is null and this does nothing. It
        // only acts for a dialog shown between the two callbacks.
        if (mProgressDialog != null) {
            // 进入后台时隐藏加载框（支付结果已在显示时回调）
            hideLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This needs the view to exist and BASE_URL to be set. The kds-token header carries
     * SdkConfig.loginToken and goes with this top-level request only, not with the page's own
     * sub-requests.
     */
    public void refreshWebView() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("kds-token",SdkConfig.loginToken);
        webView.loadUrl(BASE_URL , extraHeaders);
    }

    /**
     * 显示悬浮窗
     */
    public void showPopup() {
        // 显示
        getDialog().show();
    }

    /**
     * 隐藏悬浮窗
     */
    public void hidePopup() {
        // 隐藏
        getDialog().hide();
    }

    /**
     * The pay state is reported before the WebView is destroyed and the dialog dismissed. After
     * destroy the WebView cannot be loaded again, so refreshWebView must not run after this.
     */
    public void onRemove() {
        // 回调支付状态
        callBackPayState();

        // 清除Webview
        webView.removeAllViews();
        webView.destroy();

        // 移除Dialog
        this.dismiss();
    }

    /**
     * 通知支付结果
     */
    private void callBackPayState() {
        // With no callback nothing is reported. Otherwise isCancelPay false gives onSuccess(""),
        // and true gives onFail("") and resets the flag for the next report.
        if (mOrderExtraIRsult != null) {
            if (!isCancelPay) {
                // 支付成功
                mOrderExtraIRsult.onSuccess("");
            } else {
                // 操作取消
                mOrderExtraIRsult.onFail("");
                // 恢复默认值
                isCancelPay = false;
            }
        }
    }

    private void cancelPay() {
        // The flag is set before removePopupDialog, so any callBackPayState that follows, such as
        // the one in onRemove, reports onFail.
        isCancelPay = true;
        WyMiddle.removePopupDialog();
    }

    private void continuePay() {
        // 针对特殊的支付类型，点击继续支付则关闭当前支付弹窗
        if (!TextUtils.isEmpty(mPayType) && mPayType.equals("coin_h5")) {
            WyMiddle.removePopupDialog();
        } else {
            showLoadingDialog(getActivity(), "正在等待支付中...");
        }
    }

    // 加载框显示
    public void showLoadingDialog(Context context, String msg) {
        // The dialog is created once and reused, and only the message is updated on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);//点击空白区域不消失
        mProgressDialog.show();

        // The timer is scheduled even when the dialog already existed, each time this method is
        // called.
        schedulerHideTimer();
    }

    // 加载框隐藏
    public void hideLoadingDialog() {
        // The callback is dropped before the popup is removed, so a later callBackPayState, such
        // as the one in onRemove, reports nothing and the result is not sent twice.
        if (mOrderExtraIRsult != null) {
            // 清除支付回调
            mOrderExtraIRsult = null;
        }

        // Cancelling the pending timer stops its Handler message from calling this method again.
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }

        // The payment popup is removed only when a dialog was showing, so a second call, for
        // example from onStop after onPause, removes nothing.
        if (mProgressDialog != null) {
            // 结束进度框
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // 移除当前支付弹窗
            WyMiddle.removePopupDialog();
        }
    }


    /**
     * The pay state is reported at once, before the delay. The delay in milliseconds comes from
     * the wy_delayed_pay_duration integer resource.
     */
    public void schedulerHideTimer() {
        // 回调支付状态
        callBackPayState();

        // 启动定时任务
        mHideTimer = new Timer();
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so it only posts a message
                // and the dialogs are touched on the Handler's thread.
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
            }
        },  SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_pay_duration", "integer")));
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so that
     * thread must have a Looper. Message 99 is the only one acted on, and every message is
     * reported as handled.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //结束进度框
            switch (msg.what) {
                case 99:
                    hideLoadingDialog();
                    break;
            }
            return true;
        }
    });
    /**
     * 弹窗显示
     */
    public void showPopupDialog(Activity activity, int width, int height, String url, boolean isClickClose,
                                boolean isAlpha, boolean isShowCloseBtn, String landscape, boolean isRemoveSidebar, boolean isCanBack, String payType, CallBackListener<String> orderExtraIRsult) {
        // The parameters are stored first, even on the path below that returns without showing.
        setParameter(width, height, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isCanBack, payType, orderExtraIRsult);

        // A null activity falls back to WyMiddle.mainActivity, then to the top of ActivityStack.
        // If neither exists, nothing is shown.
        if (activity == null) {
            if (WyMiddle.mainActivity == null) {
                if ((ActivityStack.getInstance().getTopActivity() != null)) {
                    activity = ActivityStack.getInstance().getTopActivity();
                } else {
                    return;
                }
            } else {
                activity = WyMiddle.mainActivity;
            }
        }
        // The sidebar is removed before the dialog is shown, so the two do not appear together.
        if (isRemoveSidebar) {
            CenterMagnetView.removeSidebar();
        }

        if (activity != null) {
            // 显示弹窗
            show(activity.getFragmentManager(), "pay");
            // Turning off cancelable stops the dialog from closing on back or outside touches by
            // itself. Those keys and taps are handled only by the listeners set in onCreateView
            // and initView.
            setCancelable(false);
        } else {
            LogUtil.logError("创建popup异常");
        }
    }
}
