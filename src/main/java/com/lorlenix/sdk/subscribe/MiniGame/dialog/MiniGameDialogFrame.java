/*
 * Shows a dialog with no frame that hosts a WebView for an H5 mini game or pay page. The page
 * talks back through a JavaScript bridge and through special URLs that the WebViewClient
 * intercepts. showPopupDialog stores the size, layout and pay settings with setParameter and then
 * shows the fragment; onCreateView inflates the layout, and initView sizes, rotates and wires the
 * views before it loads the URL. When a pay callback is set, closing goes through continuePay or
 * cancelPay, and callBackPayState reports the result. hideLoadingDialog clears that callback, so
 * later reports do nothing.
 */
package com.lorlenix.sdk.subscribe.MiniGame.dialog;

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
import com.lorlenix.sdk.utils.ParamUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ShareUtil;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.UriParamUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MiniGameDialogFrame extends BaseDialogFragment implements MiniGame.View {
    private WebView webView; // WebView
    private FrameLayout webViewLy; // WebView容器
    /**
     * Set only when initView gets a non-empty url. refreshWebView loads it, and the same-site
     * check for plain web links compares against it.
     */
    private String BASE_URL;  // 链接
    private FrameLayout mRelaLy;
    private ProgressBar mPogressBar;
    private boolean isLandscape = false;
    /**
     * "1" turns the box 90 degrees inside a portrait activity and "2" turns it -90 degrees inside
     * a landscape activity. Any other value leaves the box unturned.
     */
    private String mLandscape = "0";

    private int mWidth;
    private int mHeight;
    private String mUrl;
    private boolean mIsClickClose;
    private boolean mIsAlpha;
    private boolean mIsShowCloseBtn;
    private boolean mIsCanBack;
    private String mPayType;
    /**
     * A non-null value puts the popup in pay mode, so the close button, outside clicks and the pay
     * URLs call continuePay or cancelPay instead of plain removal. hideLoadingDialog sets it back
     * to null.
     */
    private CallBackListener<String> mOrderExtraIRsult;

    private ProgressDialog mProgressDialog;
    private Timer mHideTimer;
    /**
     * Set by cancelPay so that the next callBackPayState reports onFail. It is reset right after
     * that report.
     */
    private boolean isCancelPay = false;
    private Context context = SdkUtils.getAppContext();
    /**
     * Captured when the fragment object is built, not taken from the activity passed to
     * showPopupDialog. initView reads this activity's orientation.
     */
    private Activity activity = WyMiddle.mainActivity;
    private View outsideView;
    private IWXAPI api;

    private ImageView webViewCloseIv;

    /**
     * Created in initWebview, so showPopup, hidePopup and onPageFinished all need onCreateView to
     * have run first.
     */
    private JsBridge jsInterface;

    /**
     * Called from onCreateView with the values that setParameter stored. It finds the views,
     * applies the size and the turn, wires the close actions, sets up the WebView and only then
     * loads the url. The WebView must be configured before the first load.
     */
    private void initView(View view, int width, int height, String url, boolean isClickClose,
                          boolean isAlpha, boolean isShowCloseBtn) {
        mRelaLy = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_view_ly", "id"));
        outsideView = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_outside_view", "id"));
        mPogressBar = view.findViewById(SdkUtils.getResourceId("wy_center_ball_progress", "id"));
        webView = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_wv", "id"));
        webViewLy = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_ly", "id"));

        webViewCloseIv = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_close", "id"));
        webViewCloseIv.setColorFilter(SdkUtils.getColor(SdkUtils.getResourceId("wy_light_black_text_color", "color")));
        if (!isShowCloseBtn) {
            webViewCloseIv.setVisibility(View.GONE);
        }
        // When the back key is released, this asks WySDK.exit to run; its exit callback removes
        // the center ball and kills the process. It returns true for both the press and the
        // release of back, so the WebView never handles back itself, for example by going back in
        // its history. Other keys return false.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != WyMiddle.mainActivity) {
                        WySDK.exit(WyMiddle.mainActivity, new OnExitListener() {
                            @Override
                            public void onExit() {
                                WyMiddle.removeCenterBall();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Only a positive size smaller than the screen is applied, and each side is checked on its
        // own. On a 1080x1920 screen, width 600 with height 0 sets only the width. Width 2000 with
        // height 500 sets only the height, because 2000 is not smaller than 1080.
        if (width > 0 || height > 0) {
            if (width < ScreenUtil.getScreenWidth() || height < ScreenUtil.getScreenHeight()) {
                ViewGroup.LayoutParams layoutParams = webViewLy.getLayoutParams();

                int spec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int spec2 = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);

                webViewLy.measure(spec, spec2);

                if (width < ScreenUtil.getScreenWidth() && width > 0) {
                    layoutParams.width = width;
                }
                if (height < ScreenUtil.getScreenHeight() && height > 0) {
                    layoutParams.height = height;
                }
                this.webViewLy.setLayoutParams(layoutParams);
            }
        }
        // The box is turned when the activity's orientation differs from the one requested, with
        // its width and height swapped in the new layout params. In landscape with "2", long side
        // 1920, short side 1080, width 1600 and height 900, the params become 900x1600.
        // translationX = -(900-1920)/2 = 510 and translationY = (1080-1600)/2 = -260. This moves
        // the box's center from (450,800) to (960,540), the screen center, around which the
        // rotation turns it.
        if (null != activity) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;

                if (mLandscape.equals("2")) {
                    int width3 = Math.min(width, ScreenUtil.getScreenLongSide());
                    int height3 = Math.min(height, ScreenUtil.getScreenShortSide());
                    if (null != this.webViewLy) {
                        this.webViewLy.setLayoutParams(new FrameLayout.LayoutParams(height3, width3));
                        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.webViewLy, "rotation", -90f);
                        objectAnimator2.setDuration(800).start();
                        webViewLy.setTranslationX(-(height3 - ScreenUtil.getScreenLongSide()) / 2);
                        webViewLy.setTranslationY((ScreenUtil.getScreenShortSide() - width3) / 2);
                    }
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLandscape = false;
                if (mLandscape.equals("1")) {
                    int width1 = Math.min(width, ScreenUtil.getScreenLongSide());
                    int height1 = Math.min(height, ScreenUtil.getScreenShortSide());
                    if (null != this.webViewLy) {
                        this.webViewLy.setLayoutParams(new FrameLayout.LayoutParams(height1, width1));
                        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(this.webViewLy, "rotation", 90f);
                        objectAnimator1.setDuration(800).start();
                        webViewLy.setTranslationX(-(height1 - ScreenUtil.getScreenLongSide()) / 2);
                        webViewLy.setTranslationY((ScreenUtil.getScreenShortSide() - width1) / 2);
                    }
                }
            }
        }

        // Outside taps close the popup only when isClickClose is set. In pay mode they continue
        // the payment instead of removing the popup.
        if (isClickClose) {
            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOrderExtraIRsult != null) {
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                }
            });
        }

        initWebview(webView, isAlpha);

        // With an empty url, BASE_URL stays unset and nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            BASE_URL = url;
            refreshWebView();
        }

        // The close button follows the same rule as an outside tap.
        webViewCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOrderExtraIRsult != null) {
                    continuePay();
                } else {
                    WyMiddle.removePopup(false);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView webView, boolean isAlpha) {
        jsInterface = new JsBridge(getActivity(), webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// not use cache
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.addJavascriptInterface(jsInterface, "WyGameSdk");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(false);
        if (isAlpha) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getBackground().setAlpha(0);
        }
        webView.requestFocus(View.FOCUS_DOWN);
        // The progress bar is shown from the start of each page until the page finishes or reports
        // an error.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPogressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPogressBar.setVisibility(View.GONE);
                // Every finished load, including reloads from refreshWebView, resumes the game
                // through the bridge.
                jsInterface.continueMiniGame();
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                mPogressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A confirmation dialog is shown only when WyMiddle.mainActivity exists. The URL
                // is consumed either way.
                if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_url", "string")))) {
                    if (null != WyMiddle.mainActivity) {
                        CommonDialog commonDialog = new CommonDialog(WyMiddle.mainActivity, true, SdkUtils.getResourceId("wy_my_dialog", "style"),
                                SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_hint", "string")),
                                new CommonDialog.OnCloseListener() {

                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        // On confirm, the sidebar is removed and the listener's
                                        // onLogout runs. The Spl notice is sent only when a
                                        // listener exists, the Spl key is set and Spl is enabled.
                                        // switchAccount runs only when
                                        // SdkConfig.switchAccountEnabled is set.
                                        if (confirm) {
                                            CenterMagnetView.removeSidebar();
                                            SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                                            if (null != switchAccountListener) {
                                                switchAccountListener.onLogout();
                                                if (!TextUtils.isEmpty(SdkConfig.splAppKey) && SdkConfig.splEnabled) {
                                                    SplUtil.notifySwitchAccount();
                                                }
                                            }
                                            if (SdkConfig.switchAccountEnabled) {
                                                WySDK.switchAccount();
                                            }
                                        }
                                        // The dialog is dismissed whether the user confirmed or
                                        // cancelled.
                                        dialog.dismiss();
                                    }
                                }
                        );
                        commonDialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
                        commonDialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
                        commonDialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_switch_account", "string")));
                        commonDialog.show();
                    }
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_login_url", "string")))) {
                    WyMiddle.removePopup(false);

                    SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                    if (null != switchAccountListener) {
                        switchAccountListener.onLogout();
                    }
                    WySDK.switchAccount();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_url", "string")))) {
                    WyMiddle.removePopup(false);
                    WyMiddle.showBindMobileFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_password_url", "string")))) {
                    WyMiddle.removePopup(false);
                    WyMiddle.showChangePwdFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")))) {
                    // The text after the prefix is passed to dial as the number.
                    SdkUtils.dial(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")).length()));
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")))) {
                    // The whole URL is decoded first, then the prefix's length is cut off and the
                    // rest is opened.
                    SdkUtils.openUrl(SdkUtils.urlDecode(url).substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")).length()));
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_back", "string")))
                        || url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_close", "string")))) {
                    // Back and close both call removePopup with true; the other branches pass
                    // false.
                    WyMiddle.removePopup(true);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")))) {
                    int errorId;
                    // The text after the prefix is parsed with ParamUtil.extractValue and stored
                    // globally in SdkConfig.wxAppId, even when it comes out empty.
                    SdkConfig.wxAppId = ParamUtil.extractValue(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")).length()));
                    if (!TextUtils.isEmpty(SdkConfig.wxAppId)) {
                        api = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
                        api.registerApp(SdkConfig.wxAppId);
                        // The auth request is sent only when the app is installed; otherwise the
                        // user gets an error toast.
                        if (api.isWXAppInstalled()) {
                            UserCenterSidebarFrameLayout.closeOnConfigChange = false;
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        } else {
                            errorId = SdkUtils.getResourceId("wy_no_install_wx", "string");
                            ToastUtil.showErrorToast(SdkUtils.getStringById(errorId));
                        }
                    } else {
                        errorId = SdkUtils.getResourceId("wy_wx_login_parameter_error", "string");
                        ToastUtil.showErrorToast(SdkUtils.getStringById(errorId));
                    }
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")))) {
                    try {
                        ClipboardManager cm = (ClipboardManager) SdkUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The text after the prefix is URL-decoded twice before it is copied. Any
                        // failure is only logged, and the URL is still consumed.
                        ClipData mClipData = ClipData.newPlainText("Label", SdkUtils.urlDecode(SdkUtils.urlDecode(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")).length()))));
                        cm.setPrimaryClip(mClipData);
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtil.logError("copy text error");
                    }
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showErrorToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {
                    // Reloads BASE_URL with the current login token header.
                    refreshWebView();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {
                    WyMiddle.analysisUrl(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) {
                    // The "url" parameter is decoded when present; otherwise the center opens with
                    // an empty string. An action of "close" also removes this popup.
                    Uri uri = Uri.parse(url);
                    String encodedUrl = UriParamUtil.getParam(uri, "url");
                    String action = UriParamUtil.getParam(uri, "action");
                    String centerUrl = "";
                    if (!TextUtils.isEmpty(encodedUrl)) {
                        centerUrl = SdkUtils.urlDecode(encodedUrl);
                    }

                    CenterMagnetView.showUserCenter(centerUrl);
                    if (action.equals("close")) {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) {
                    CenterMagnetView.removeSidebar();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
                    ShareUtil.share(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_continue", "string")))) {
                    // Continue and cancel act on the payment only in pay mode; without a callback,
                    // both just remove the popup.
                    if (null != mOrderExtraIRsult) {
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_cancel", "string")))) {
                    if (null != mOrderExtraIRsult) {
                        cancelPay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Only pages of the game's own site load here, where the SDK bridge is;
                    // other pages open in the browser.
                    if (SdkUtils.isSameSite(url, BASE_URL)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    SdkUtils.openUrl(url);
                }
                // Non-web URLs that no branch matched and external web links both end here, so the
                // WebView never loads them.
                return true;
            }
        });
    }

    /**
     * Reports onSuccess unless cancelPay ran first, in which case it reports onFail and clears the
     * flag. Both calls pass an empty string.
     */
    private void callBackPayState() {
        if (null != mOrderExtraIRsult) {
            if (!isCancelPay) {
                mOrderExtraIRsult.onSuccess("");
            } else {
                mOrderExtraIRsult.onFail("");
                isCancelPay = false;
            }
        }
    }

    /**
     * Only marks the cancel and asks WyMiddle to remove the pay dialog. The onFail itself comes
     * from the next callBackPayState.
     */
    private void cancelPay() {
        isCancelPay = true;
        WyMiddle.removePopupDialog();
    }

    /**
     * For pay type "coin_h5", the dialog is removed directly. Any other type, including none,
     * shows a loading box, which reports the pay state right away and closes after a delay.
     */
    private void continuePay() {
        if (!TextUtils.isEmpty(mPayType) && mPayType.equals("coin_h5")) {
            WyMiddle.removePopupDialog();
        } else {
            showLoadingDialog(getActivity(), "正在等待支付中...");
        }
    }

    /**
     * Must run before onCreateView, because initView and the dialog key listener read these
     * fields.
     */
    private void setParameter(int width, int height, String url, boolean isClickClose, boolean isAlpha,
                              boolean isShowCloseBtn, String landscape, boolean isCanBack, String payType,
                              CallBackListener<String> result) {
        mWidth = width;
        mHeight = height;
        mUrl = url;
        mIsClickClose = isClickClose;
        mIsAlpha = isAlpha;
        mIsShowCloseBtn = isShowCloseBtn;
        mLandscape = landscape;
        mIsCanBack = isCanBack;
        mPayType = payType;
        mOrderExtraIRsult = result;
    }

    /**
     * Needs the view to be created, since jsInterface only exists after initWebview.
     */
    public void showPopup() {
        getDialog().show();
        jsInterface.continueMiniGame();
    }

    public void hidePopup() {
        // Hiding keeps the dialog and the WebView alive so showPopup can bring them back; the game
        // is paused through the bridge meanwhile.
        getDialog().hide();
        jsInterface.pauseMiniGame();
    }

    public void showPopupDialog(Activity activity, int width, int height, String url,
                                boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn,
                                String landscape, boolean isRemoveSidebar, boolean isCanBack,
                                String payType, CallBackListener<String> result) {
        // Settings are stored first, so they are kept even when no activity is found and nothing
        // is shown.
        setParameter(width, height, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isCanBack, payType, result);
        // The host activity is the one passed in, else WyMiddle.mainActivity, else the top of
        // ActivityStack. If all are null, the method returns without showing.
        if (null == activity) {
            if (null == WyMiddle.mainActivity) {
                if (null == ActivityStack.getInstance().getTopActivity()) {
                    return;
                } else {
                    activity = ActivityStack.getInstance().getTopActivity();
                }
            } else {
                activity = WyMiddle.mainActivity;
            }
        }
        if (isRemoveSidebar) {
            CenterMagnetView.removeSidebar();
        }
        if (activity != null) {
            show(activity.getFragmentManager(), "miniGame");
            // Called after show, so back and outside touches do not cancel the dialog; closing
            // goes through the listeners above.
            setCancelable(false);
        } else {
            LogUtil.logError("创建popup异常");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent theme with no frame, so only the inflated layout is visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
        MiniGameModel minGameModel = new MiniGameModel();
        // The presenter hands itself to setPresenter, which ignores it here.
        MiniGamePresenter miniGamePresenter = new MiniGamePresenter(this, minGameModel);
        miniGamePresenter.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDialogAndroidP(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_mqtt_popup_web", "layout"), container, false);
        initView(view, mWidth, mHeight, mUrl, mIsClickClose, mIsAlpha, mIsShowCloseBtn);
        // The back key closes the popup only when mIsCanBack is set: with plain removal when there
        // is no pay type, and with removePopupDialog otherwise. It returns false so the dialog's
        // own handling still runs, and because the dialog is not cancelable that handling does not
        // close it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsCanBack) {
                        if (TextUtils.isEmpty(mPayType)) {
                            WyMiddle.removePopup(false);
                        } else {
                            WyMiddle.removePopupDialog();
                        }
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a shown loading box, whose pay result was already given, is closed here.
        if (null != mProgressDialog) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a shown loading box, whose pay result was already given, is closed here.
        if (null != mProgressDialog) {
            hideLoadingDialog();
        }
    }

    /**
     * The pay state is reported before the WebView is destroyed and the dialog is dismissed. If
     * hideLoadingDialog already ran, the callback is null and nothing is reported.
     */
    public void onRemove() {
        callBackPayState();
        webView.removeAllViews();
        webView.destroy();
        dismiss();
    }

    @Override
    public void setPresenter(MiniGame.Presenter presenter) {

    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Each load sends the current SdkConfig.loginToken as a "kds-token" header, so a reload picks
     * up a changed token.
     */
    public void refreshWebView() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("kds-token", SdkConfig.loginToken);
        webView.loadUrl(BASE_URL, extraHeaders);
    }

    /**
     * Reuses an existing box and only updates its message. Each call also starts a new hide timer.
     */
    public void showLoadingDialog(Context context, String msg) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        schedulerHideTimer();
    }

    public void schedulerHideTimer() {
        // Reports the pay state as soon as the box shows, before the timer runs.
        callBackPayState();
        // The delay comes from the integer resource and is in milliseconds. The timer thread does
        // not touch views; it sends message 99 to the handler, which closes the box on the
        // handler's thread.
        mHideTimer = new Timer();
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
            }
        }, SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_pay_duration", "integer")));
    }

    /**
     * Clears the callback so later callBackPayState calls report nothing, and cancels any pending
     * timer. Only when a box is shown does it dismiss the box and ask WyMiddle to remove the pay
     * dialog. A second call finds everything null and does nothing.
     */
    public void hideLoadingDialog() {
        if (mOrderExtraIRsult != null) {
            mOrderExtraIRsult = null;
        }
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            WyMiddle.removePopupDialog();
        }
    }

    /**
     * Built while the fragment is constructed, so it runs on that thread's looper. Only message 99
     * is acted on, and every message is marked handled.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 99) {
                hideLoadingDialog();
            }
            return true;
        }
    });
}
