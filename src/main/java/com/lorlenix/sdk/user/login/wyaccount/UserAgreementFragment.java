/*
 * Shows either the user agreement or the privacy text in a fragment, chosen by the isUserPrivacy
 * argument; the isShowDialog argument lets the dialog URLs take priority. Content comes from one
 * of three sources, tried in order. The first is a URL loaded into a WebView with JavaScript
 * enabled. The second is text fetched on a background thread and posted back through handler2 to
 * the scrollable TextView. The third is built-in default text. onCreateView reads both flags
 * before initViews runs, because initViews branches on them. The back button pops the fragment.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;

/**
 *
 * UserAgreementFragment 用户协议
 */

public class UserAgreementFragment  extends BaseFragment implements View.OnClickListener {

    private Button backButton2;
    private TextView agreementTitleTv;
    private WebView webView;
    private TextView titleTv;
    private ScrollView scrollView;
    private TextView contentTv;
    private LinearLayout rootLayout;
    /**
     * Read from the "isUserPrivacy" argument; false selects the agreement branch and its SdkConfig
     * fields.
     */
    private boolean isUserPrivacy =false;
    /**
     * Read from "isShowDialog"; only when true are the dialog and config URLs considered.
     */
    private boolean showDialog =false;

    /**
     * Binds views by resource name, sets up the WebView, then picks the content source. For
     * privacy in dialog mode with a non-empty privacyDialogUrl, it loads privacyConfigUrl when
     * that is set and differs from the wy_config_default_value string, otherwise privacyDialogUrl.
     * Failing that, a privacyPage containing ".html" loads in the WebView. Any other non-empty
     * privacyPage is fetched as text, and an empty one shows the default text. The agreement side
     * follows the same order with its own fields.
     */
    private void initViews(View view){
        rootLayout=view.findViewById(SdkUtils.getResourceId("wy_root_ll", "id"));

        agreementTitleTv=view.findViewById(SdkUtils.getResourceId("wy_user_agreement_title_tv", "id"));

        titleTv=view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));

        webView=view.findViewById(SdkUtils.getResourceId("wy_user_agreement_web", "id"));
        // Page scripts can run and can reach a JsBridge object under the name WyGameSdk.
        webView.getSettings().setJavaScriptEnabled(true);
        JsBridge jsBridge=new JsBridge(getActivity());
        webView.addJavascriptInterface(jsBridge, "WyGameSdk");

        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 增加对DOM存储空间的支持 storage 本地数据存储解决方案
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);

        scrollView=view.findViewById(SdkUtils.getResourceId("wy_user_agreement_scroll", "id"));
        contentTv=view.findViewById(SdkUtils.getResourceId("wy_user_agreement_tv", "id"));

        backButton2=view.findViewById(SdkUtils.getResourceId("wy_back_login_btn", "id"));
        backButton2.setOnClickListener(this);

        // Only one of the two branches below runs, so each pass sets up one document and its
        // title.
        if (isUserPrivacy){

            agreementTitleTv.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_privacy", "string")));

            if (showDialog && !TextUtils.isEmpty(SdkConfig.privacyDialogUrl)){
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                // Example: with showDialog true, privacyDialogUrl set and privacyConfigUrl empty,
                // privacyDialogUrl is loaded. If privacyConfigUrl holds any other non-default
                // address, that address is loaded instead.
                if (!TextUtils.isEmpty(SdkConfig.privacyConfigUrl)&&!SdkConfig.privacyConfigUrl.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")))){
                    webView.loadUrl(SdkConfig.privacyConfigUrl);
                }else {
                    webView.loadUrl(SdkConfig.privacyDialogUrl);
                }

            }else if (!TextUtils.isEmpty(SdkConfig.privacyPage)&&SdkConfig.privacyPage.contains(".html")){
                // Reached when dialog mode is off or its URL is empty; a page value containing
                // ".html" is loaded as a web page.
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                webView.loadUrl(SdkConfig.privacyPage);
            }else if (!TextUtils.isEmpty(SdkConfig.privacyPage)){
                webView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // The fetch runs off the calling thread. Its result returns through handler2 with
                // what = 1, so contentTv is set from the handler's thread and not from the worker.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String content = MarqueTextView.fetchContent(SdkConfig.privacyPage);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = content;
                        handler2.sendMessage(msg);
                    }
                });
                thread.start();
            }else {
                // With neither a dialog URL nor a page configured, the built-in text is shown and
                // made scrollable by ScrollingMovementMethod.
                contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentTv.setText(MarqueTextView.getDefaultContent("wy_user_privacy"));
            }
        }else {
            agreementTitleTv.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_agreement", "string")));

            if (showDialog &&!TextUtils.isEmpty(SdkConfig.agreementDialogUrl)){
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(SdkConfig.agreementConfigUrl)&&!SdkConfig.agreementConfigUrl.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")))){
                    webView.loadUrl(SdkConfig.agreementConfigUrl);
                }else {
                    webView.loadUrl(SdkConfig.agreementDialogUrl);
                }
            }else if (!TextUtils.isEmpty(SdkConfig.agreementPage)&&SdkConfig.agreementPage.contains(".html")){
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                webView.loadUrl(SdkConfig.agreementPage);
            } else if (!TextUtils.isEmpty(SdkConfig.agreementPage)) {
                webView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // Same background fetch as the privacy branch, but the message is tagged what = 0
                // so handler2 falls back to the agreement default.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String content = MarqueTextView.fetchContent(SdkConfig.agreementPage);

                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = content;
                        handler2.sendMessage(msg);
                    }
                });
                thread.start();
            }else {
                contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentTv.setText(MarqueTextView.getDefaultContent("wy_user_agreement"));
            }
        }

        // The title shows the app name whichever document is displayed.
        titleTv.setText(ScreenUtil.getAppName());

        ViewStyleUtils.applyRoundedBackground(rootLayout);
        ViewStyleUtils.applyTintColor(backButton2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Receives fetched text. A non-empty string is shown as is; null or empty falls back to the
     * matching default content. Any other what value is ignored. Returning true marks every
     * message as handled. The handler is created during field initialisation, so it binds to the
     * looper of the thread that constructs the fragment.
     */
    private final Handler handler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:                            //用户服务协议
                    String append = (String) msg.obj;
                    if (!TextUtils.isEmpty(append)){
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(append);
                    }else {
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(MarqueTextView.getDefaultContent("wy_user_agreement"));
                    }
                    break;
                case 1:                             //隐私策略
                    String append2 = (String) msg.obj;
                    if (!TextUtils.isEmpty(append2)){
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(append2);
                    }else {
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(MarqueTextView.getDefaultContent("wy_user_privacy"));
                    }
                    break;
                default:
                    break;
            }
            return true;

        }
    });


    /**
     * Public no-argument constructor, which Android needs to recreate fragments.
     */
    public UserAgreementFragment() {


    }

    /**
     * Returns a fragment without arguments, so both flags stay false and the agreement branch runs
     * unless setArguments is called before the view is created.
     */
    public static UserAgreementFragment newInstance() {
        UserAgreementFragment fragment = new UserAgreementFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_user_agreement", "layout"), container, false);
        // Touch events on the root go to this fragment, using the touch listener it inherits from
        // BaseFragment.
        view.setOnTouchListener(this);

        // With no arguments, both flags keep their false defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // 恢复参数
             isUserPrivacy = arguments.getBoolean("isUserPrivacy", false);
             showDialog=arguments.getBoolean("isShowDialog",false);
        }

        // Must run after the flags are read, because every branch in initViews depends on them.
        initViews(view);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The id is compared against a runtime lookup of the resource name, matching how initViews
        // bound the button.
        if (id==SdkUtils.getResourceId("wy_back_login_btn", "id")) {
            popBack();
        }

    }

}
