/*
 * Shows the privacy-policy dialog and acts on the user's choice. Consent reports success to
 * WySDK's static callback if one is set and, when SdkConfig.isPrivacyAgreement is on, caches the
 * acceptance. Refusal reports failure and, under the same flag, restarts the app and kills the
 * process. Either path then removes the login view with no user info. The body text gets two
 * clickable ranges that open the user agreement or the privacy policy.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/*
  用户隐私协议
 */
public class WyPrivacyPolicyFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvAgreement;
    private Button btnConsent,btnRefuse;

    private void initViews(View rootView) {
        tvAgreement = rootView.findViewById(SdkUtils.getResourceId("wy_user_agreement_tv", "id"));
        btnConsent = rootView.findViewById(SdkUtils.getResourceId("wy_privacy_policy_consent_btn", "id"));
        btnRefuse = rootView.findViewById(SdkUtils.getResourceId("wy_privacy_policy_refuse_btn", "id"));

        btnConsent.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        // setupLinks writes into tvAgreement, so it must stay after the findViewById calls above.
        setupLinks();
    }

    /**
     * 根据用户选择结果处理应用逻辑。
     */
    private void handlePolicyResult(boolean isAccept, String msgContent) {
        LogUtil.log("用户隐私政策：" + msgContent);
        if (isAccept) {
            // The static callback is optional; when it is null, the choice is only logged.
            if (WySDK.sCallBackListenerPrivacyPolicy != null) {
                WySDK.sCallBackListenerPrivacyPolicy.onSuccess(msgContent);
            }
            if (SdkConfig.isPrivacyAgreement) {
                // Only acceptance is ever cached, so the value stored under "showPrivacyPolicy"
                // here is always true.
                CacheUtils.getInstance().putBoolean("showPrivacyPolicy", isAccept);
            }
        } else {
            if (WySDK.sCallBackListenerPrivacyPolicy != null) {
                WySDK.sCallBackListenerPrivacyPolicy.onFail(msgContent);
            }
            // With the flag on, refusal first requests an app restart and then kills the current
            // process.
            if (SdkConfig.isPrivacyAgreement) {
                //app重启
                ActivityStack.getInstance().restartApp(SdkUtils.getAppContext());
                //杀死进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        //销毁当前fragment
        WyMiddle.removeLoginView(false, null, null);
    }

    /**
     * 跳转用户协议Fragment
     */
    private void showUserAgreement(boolean isUserPrivacy) {
        Fragment fragment = UserAgreementFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserPrivacy", isUserPrivacy);
        // isShowDialog is set here, unlike the login screen's version of this method, which passes
        // only isUserPrivacy.
        bundle.putBoolean("isShowDialog", true);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * 获取实例
     */
    public static WyPrivacyPolicyFragment newInstance() {
        return new WyPrivacyPolicyFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        boolean isAccept;
        String msgContent;
        // Any other view returns at once, so handlePolicyResult only ever sees the two buttons.
        if (view.getId() == SdkUtils.getResourceId("wy_privacy_policy_refuse_btn", "id")) {
            isAccept = false;
            msgContent = "用户拒绝隐私协议";
        } else if (view.getId() == SdkUtils.getResourceId("wy_privacy_policy_consent_btn", "id")) {
            isAccept = true;
            msgContent = "用户同意隐私协议";
        } else {
            return;
        }
        handlePolicyResult(isAccept, msgContent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_privacy_policy", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The content string is spanned at fixed character offsets: 59 to 65 for the user agreement
     * and 66 to 72 for the privacy policy. The resource text must therefore be at least 72
     * characters long, with the link words at exactly those positions, or setSpan throws or marks
     * the wrong text. The LinkMovementMethod set at the end is what lets taps reach the
     * ClickableSpans.
     */
    public void setupLinks() {

        //创建一个可变的文本对象
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // 添加文本内容
        ssb.append(SdkUtils.getStringById(SdkUtils.getResourceId("wy_privacy_policy_content", "string")));

        // 创建UnderlineSpan对象
        UnderlineSpan underlineSpan = new UnderlineSpan();

        // 将UnderlineSpan应用于两段链接文本的范围
        ssb.setSpan(underlineSpan, 59, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(underlineSpan, 66, 72, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        // 创建ClickableSpan对象
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            // Opens the user agreement with isUserPrivacy false; the second span opens the privacy
            // policy instead.
            @Override
            public void onClick(@NonNull View view) {
                // 点击事件处理代码
                showUserAgreement(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default link drawing runs first, and then only its colour is replaced with
                // the wy_base_bg resource colour; the privacy span below does the same.
                super.updateDrawState(ds);
                // 修改文本颜色
                ds.setColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_base_bg", "color")));
            }
        };

        // 创建另一个ClickableSpan对象
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // 点击事件处理代码
                showUserAgreement(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 修改文本颜色
                ds.setColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_base_bg", "color")));
            }
        };

        // 将ClickableSpan应用于两段链接文本的范围
        ssb.setSpan(userAgreementSpan, 59, 65, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(privacyPolicySpan, 66, 72, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        // 将可变文本对象设置给TextView
        tvAgreement.setText(ssb);

        //设置LinkMovementMethod
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
