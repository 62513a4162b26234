/*
 * Hosts the payment web page for one order and decides what happens when the player comes back.
 * onCreate stores the order id in WyMiddle.wyOrderId and reads the pay URL and the show-web flag;
 * bindViews either shows the page or hides it behind a spinner; onActivityCreated sets up the
 * WebView and loads the URL. The return path, the close button, a failed app launch and resuming
 * after a payment app all call handlePayReturn. Its first call opens CheckPayStatusFragment when
 * the page is shown and an order id exists, and otherwise closes the pay activity.
 */
package com.lorlenix.sdk.user.order.spl;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SplPayFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout h5PayLayout;//h5支付界面
    private WebView webView;
    private ImageView closeButton;
    private String payUrl;

    /**
     * Read from the arguments in onCreate, before bindViews and onResume use it.
     */
    private boolean showWebPay = false;//是否显示h5浮层
    /**
     * Lets handlePayReturn route only once, since several paths can reach it.
     */
    private boolean payHandled = false;//已经处理
    private ProgressDialog progressDialog;

    public static SplPayFragment newInstance() {
        return new SplPayFragment();
    }

    private void bindViews(View view) {
        h5PayLayout = (RelativeLayout) view.findViewById(SdkUtils.getResourceId("wy_h5_pay_ll", "id"));
        webView = (WebView) view.findViewById(SdkUtils.getResourceId("wy_pay_wv", "id"));
        closeButton = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_close_btn", "id"));
        closeButton.setOnClickListener(this);
        // The page stays hidden unless the arguments or SdkConfig.alwaysShowWebPay ask for it; the
        // player then sees only a non-cancelable spinner while the hidden WebView still loads the
        // page.
        if (!showWebPay && !SdkConfig.alwaysShowWebPay) {
            h5PayLayout.setVisibility(View.GONE);
            showLoading(getActivity(),"正在等待支付中...");
        }
    }

    /**
     * 支付回调
     */
    private void handlePayReturn() {
        // Later calls skip the routing but still dismiss the spinner.
        if (!payHandled) {
            // wyOrderId is cleared by a failed app launch, so that path closes the pay activity
            // instead of opening the check screen.
            if (showWebPay && !TextUtils.isEmpty(WyMiddle.wyOrderId)) {
                openCheckFragment();
            } else {
                WyMiddle.removePayActivity();
            }
            payHandled = true;
        }
        dismissLoading();
    }

    private void openCheckFragment() {
        Fragment fragment = new CheckPayStatusFragment();
        Bundle args = new Bundle();
        // Passes the order id under the key CheckPayStatusFragment reads and puts the new fragment
        // in place of this one in the wy_base_fragment container.
        args.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), WyMiddle.wyOrderId);
        fragment.setArguments(args);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript, script-opened windows and DOM storage are enabled for the payment page.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only favicon failures from subframes are logged; other HTTP errors get the
                // default handling. This override runs on API 23 and later.
                if (!request.isForMainFrame()
                        && request.getUrl().getPath()
                        .endsWith("/favicon.ico")) {
                    LogUtil.log("favicon.ico 请求错误" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The return path is read from a string resource on each navigation and matched as
                // a suffix; if it were /back, a URL ending in /back would match but one ending in
                // /back?x=1 would not.
                String path = SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string"));
                // A URL that ends with the configured return path goes back to the game.
                if (url.endsWith(path)) {
                    handlePayReturn();
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Payment-app schemes are handed to the system; isReturnGame is set first so
                    // onResume can treat the return to this screen as the end of payment.
                    try {
                        WyMiddle.isReturnGame = true;
                        // Started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        SdkUtils.getAppContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dismissLoading();
                    } catch (Exception e) {
                        // When no app takes the intent, the order id is cleared and the failure is
                        // reported to the pay listener before handlePayReturn closes the pay
                        // activity.
                        WyMiddle.wyOrderId = "";
                        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                        WyMiddle.isReturnGame = false;
                        e.printStackTrace();
                        dismissLoading();
                        if (WyMiddle.sPayCallbackListener != null) {
                            if (WyMiddle.sPayCallbackListener != null) {
                                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                            }
                        }
                        handlePayReturn();
                    }
                    return true;
                }else if(url.startsWith("http://") || url.startsWith("https://")){
                    return super.shouldOverrideUrlLoading(view, url);
                }else {
                    return true;
                }
            }
        });
        // Loaded after the client is set, so redirects from the first page are already
        // intercepted.
        webView.loadUrl(payUrl);
    }

    /**
     * Reuses one dialog across calls and starts the auto-dismiss timer only when none is pending.
     */
    public void showLoading(Context context, String loadingText) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(loadingText);
        progressDialog.setCancelable(false);
        progressDialog.show();
        startDelayTimer();
    }

    /**
     * The WebView is set up here, after onCreateView has bound it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_close_btn", "id")) {
            handlePayReturn();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            WyMiddle.wyOrderId = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")));
            payUrl = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_pay_url", "string")));
            showWebPay = bundle.getBoolean("is_show_web_pay");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_spl_pay", "layout"), container, false);
        view.setOnTouchListener(this);

        bindViews(view);
        return view;
    }

    /**
     * Created on the thread that builds the fragment, so message 99 from the Timer thread
     * dismisses the spinner on that thread.
     */
    private final Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 99){
                dismissLoading();
            }
            return true;
        }
    });

    private Timer delayTimer;

    /**
     * Cancels any pending auto-dismiss and closes the dialog; both are nulled, so a repeated call
     * does nothing.
     */
    public void dismissLoading(){
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 延时关闭加载框
     */
    public void startDelayTimer() {
        // The delay is the wy_delayed_pay_duration integer used directly as milliseconds, unlike
        // the countdown in CheckPayStatusFragment, which multiplies by 1000.
        if (delayTimer == null) {
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 99;
                    handler3.sendMessage(message);
                }
            }, SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_pay_duration","integer")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a hidden page ends here: isReturnGame was set by launching a payment app, so coming
        // back finishes the payment. A shown page waits for the return path or the close button
        // instead.
        if (!showWebPay && WyMiddle.isReturnGame) {
            handlePayReturn();
        }
    }
}
