/*
 * Shows the first-level login panel. It builds entry buttons for guest, account, phone, WeChat and
 * one-click login from SdkConfig values and cached image URLs. Taps go through onClick to
 * onLoginEntryClick, which rejects every login entry until the agreement box is ticked, and then
 * hands most actions to the FirstLoginPresenter set through setPresenter. The FirstLoginView
 * methods swap this fragment out of the wy_base_fragment container for the next screen, pairing
 * that screen with a new presenter and model. The agreement tick lives in
 * SdkConfig.agreementChecked so it outlasts this fragment. Three further inputs can start logins
 * or refresh the panel: a broadcast receiver registered in bindViews and removed in onDestroy, a
 * cached WeChat code read in onResume, and the WyMiddle one-click callback.
 */
package com.lorlenix.sdk.user.login.first;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.fast.OneClickLoginManager;
import com.lorlenix.sdk.user.login.fast.OneClickUtils;
import com.lorlenix.sdk.user.login.phone.PhoneLoginFragment;
import com.lorlenix.sdk.user.login.phone.PhoneLoginModel;
import com.lorlenix.sdk.user.login.phone.PhoneLoginPresenter;
import com.lorlenix.sdk.user.login.visitor.VisitorLoginPresenter;
import com.lorlenix.sdk.user.login.visitor.VisitorModelImpl;
import com.lorlenix.sdk.user.login.visitor.VisitorRegisterFragment;
import com.lorlenix.sdk.user.login.wyaccount.UserAgreementFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountModel;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountPresenter;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.sdk.utils.BitmapUtils;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

import java.util.List;

/**
 * 第一层抽屉的登录界面
 */
public class FirstLoginFragment extends BaseFragment implements FirstLoginView, View.OnClickListener {
    /**
     * Read from the "isSwitchAccount" argument in onActivityCreated and cleared back to false once
     * the back button has been shown; no other method in this class reads it.
     */
    private boolean switchAccount = false;//是否是切换账号
    //密码、手机号、微信、一键登录
    private LinearLayout visitorLoginLayout;
    private ImageView visitorLoginIcon;
    private TextView guestLoginText;
    private LinearLayout accountRegisterLayout;
    private ImageView accountLoginIcon;
    private TextView accountRegisterText;
    private LinearLayout mobileLoginLayout;
    private ImageView mobileLoginIcon;
    private TextView mobileLoginText;
    private LinearLayout wxLoginLayout;
    private ImageView wxLoginIcon;
    private TextView wxLoginText;
    private LinearLayout fastLoginLayout;
    private ImageView fastLoginIcon;
    private TextView fastLoginText;
    //logo和联系客服
    private RelativeLayout rootLayout;
    private ImageView logoIcon;
    private TextView titleText;
    private TextView contactCustomerText;
    //用户协议选中部分
    private LinearLayout privacySelectLayout;
    private TextView privacySelectText;
    private TextView agreementSelectText;
    private ImageView privacySelectIcon;
    private TextView agreementSelectHitText;
    /**
     * Working copy of the agreement tick: seeded from SdkConfig.agreementChecked in bindViews,
     * flipped by the select icon or hint text, and copied back by saveAgreementState so the next
     * instance of this panel restores it.
     */
    private boolean agreementChecked = false;//用户协议是否选中
    //微信登录
    public static IWXAPI wxApi;
    private SignReceiver signReceiver;
    /**
     * Cache key that onResume checks for a WeChat auth code; once a code has been passed on, the
     * entry is overwritten with an empty string.
     */
    public static String wxUserInfoCodeKey = "wx_user_info_code";
    /**
     * Set to true by loginWithWeChat when it finds WeChat installed; nothing in this class sets it
     * back to false.
     */
    public static boolean wxAppInstalled = false;

    /**
     * Stays null until setPresenter runs; the entry-button paths check it through hasPresenter
     * before use.
     */
    private FirstLoginPresenter presenter;

    @Override
    public void setPresenter(FirstLoginPresenter mPresenter) {
        this.presenter = mPresenter;
    }

    @Override
    public void showAccountRegister(boolean isLogin) {
        // Opens the account screen; isLogin goes into its arguments under the string named by
        // wy_key_is_login_view. The WyAccountPresenter is built from the fragment and model and is
        // not stored in this class.
        WyAccountRegisterOrLoginFragment mFragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")), isLogin);
        mFragment.setArguments(bundle);
        WyAccountModel model = new WyAccountModel();
        new WyAccountPresenter(mFragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), mFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showVisitorRegister(String uid, String token) {
        VisitorRegisterFragment mFragment = VisitorRegisterFragment.newInstance();
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));
        // The guest UserInfo carries only uid, token, the visitor login type and the current time,
        // with blank strings in the other three text slots. It is saved through
        // SdkUtils.saveUserInfo and then passed to the register screen as a Parcelable.
        UserInfo userInfo = new UserInfo(uid, "", "", token, loginType, "", System.currentTimeMillis());
        SdkUtils.saveUserInfo(null, userInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        mFragment.setArguments(bundle);
        VisitorModelImpl model = new VisitorModelImpl();
        new VisitorLoginPresenter(mFragment, model);
        // This is the only screen here opened through FragmentUtils.replaceFragmentDirect; the
        // others use replaceFragment.
        FragmentUtils.replaceFragmentDirect(getFragmentManager(), mFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showWxRegister(String code) {
        VisitorRegisterFragment mFragment = VisitorRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        // The WeChat code is passed as-is under the literal key wx_login_code; no UserInfo is
        // built or saved on this path.
        bundle.putString("wx_login_code", code);
        mFragment.setArguments(bundle);
        VisitorModelImpl model = new VisitorModelImpl();
        new VisitorLoginPresenter(mFragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), mFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showSavedVisitorRegister() {
        VisitorRegisterFragment mFragment = VisitorRegisterFragment.newInstance();
        UserInfo saveUserInfo = null;
        // Walks the whole account list and keeps the last entry whose login type equals the
        // visitor type. For example, with saved accounts [guest A, phone B, guest C], C is chosen.
        List<UserInfo> listUser = presenter.getAccountList();
        for (UserInfo userInfo : listUser) {
            if (userInfo.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))) {
                saveUserInfo = userInfo;
            }
        }
        // With no guest account found, the register screen still opens, but without arguments.
        if (null != saveUserInfo && saveUserInfo.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))) {
            // The chosen guest account is saved again through SdkUtils.saveUserInfo before it is
            // handed on.
            SdkUtils.saveUserInfo(null, saveUserInfo);
            Bundle bundle = new Bundle();
            bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), saveUserInfo);
            mFragment.setArguments(bundle);
        }
        VisitorModelImpl model = new VisitorModelImpl();
        new VisitorLoginPresenter(mFragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), mFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showPhoneLogin() {
        PhoneLoginFragment mFragment = PhoneLoginFragment.newInstance();
        PhoneLoginModel model = new PhoneLoginModel();
        new PhoneLoginPresenter(mFragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), mFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The back button is shown only when the arguments carry isSwitchAccount true and the
        // button exists. With no arguments, or with false, its visibility is left as it was.
        if (null != bundle) {
            switchAccount = bundle.getBoolean("isSwitchAccount");
            if (switchAccount && null != backButton) {
                backButton.setVisibility(View.VISIBLE);
                switchAccount = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids come from SdkUtils.getResourceId at run time and are not compile-time
        // constants, so they cannot be switch labels; the id is matched by if-chain to its
        // resource name, and the name is then dispatched. An id outside this list leaves tag empty
        // and the click does nothing.
        String tag = "";
        if (v.getId() == SdkUtils.getResourceId("wy_visitor_login_iv", "id")) {
            tag = "wy_visitor_login_iv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_account_login_iv", "id")) {
            tag = "wy_account_login_iv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_mobile_login_iv", "id")) {
            tag = "wy_mobile_login_iv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_wx_login_iv", "id")) {
            tag = "wy_wx_login_iv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_fast_login_iv", "id")) {
            tag = "wy_fast_login_iv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_contact_customer_tv", "id")) {
            tag = "wy_contact_customer_tv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_privacy_select_iv", "id")) {
            tag = "wy_user_privacy_select_iv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_privacy_select_tv", "id")) {
            tag = "wy_user_privacy_select_tv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_agreement_select_tv", "id")) {
            tag = "wy_user_agreement_select_tv";
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_agreement_select_hit_tv", "id")) {
            tag = "wy_user_agreement_select_hit_tv";
        }

        // Every login entry goes through onLoginEntryClick, which applies the agreement check and
        // the fast-click guard.
        if ("wy_visitor_login_iv".equals(tag) || "wy_account_login_iv".equals(tag) || "wy_mobile_login_iv".equals(tag) || "wy_wx_login_iv".equals(tag) || "wy_fast_login_iv".equals(tag)) {
            //判断用户协议是否选中,进行后续操作
            onLoginEntryClick(tag);
        } else if ("wy_contact_customer_tv".equals(tag)) {
            // The contact-customer text opens the forgot-password screen rather than any contact
            // page.
            showForgetPwd();
        } else if ("wy_user_privacy_select_iv".equals(tag) || "wy_user_agreement_select_hit_tv".equals(tag)) {
            //选择按钮 与  隐私条款被选中
            if (!agreementChecked) {
                // The drawable is chosen from the old value before agreementChecked flips. An
                // unticked box (false) gets the ticked image and becomes true, and the reverse
                // happens on the next tap.
                privacySelectIcon.setImageResource(SdkUtils.getResourceId("wy_iv_select_true", "drawable"));
            } else {
                privacySelectIcon.setImageResource(SdkUtils.getResourceId("wy_iv_select_false", "drawable"));
            }
            agreementChecked = !agreementChecked;
        } else if ("wy_user_privacy_select_tv".equals(tag)) {
            //显示隐私协议
            showAgreement(true);
        } else if ("wy_user_agreement_select_tv".equals(tag)) {
            //显示用户协议
            showAgreement(false);
        }
    }

    /**
     * Copies the tick into SdkConfig. It is called before an agreement page opens and at the end
     * of every login tap that passes both guards, when the tick is always true.
     */
    private void saveAgreementState() {
        SdkConfig.agreementChecked = agreementChecked;
    }

    private void showForgetPwd() {
        Fragment fragment = ForgetPwdFragment.newInstance();
        // Sets this fragment as the target with request code 1, so the opened screen can reach it
        // through the standard Fragment target API.
        fragment.setTargetFragment(this, 1);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    private void showAgreement(boolean isUserPrivacy) {
        // The tick is saved before the agreement page replaces this fragment. When the panel is
        // rebuilt, bindViews reads SdkConfig.agreementChecked back, so a box ticked before reading
        // the terms stays ticked.
        saveAgreementState();
        Fragment mFragment = UserAgreementFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserPrivacy", isUserPrivacy);
        mFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), mFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * A non-empty infoValue wins; otherwise the non-empty cached string under cacheKey is used;
     * otherwise the result is "". The result is therefore never null. Example:
     * readConfig("wyLogoImUrl", "") with a cached URL returns that URL, while a non-empty
     * SdkConfig value is returned even if the cache holds something else.
     */
    private String readConfig(String cacheKey, String infoValue) {
        String cacheValue = "";
        if (TextUtils.isEmpty(infoValue)) {
            if (!TextUtils.isEmpty(CacheUtils.getInstance().getString(cacheKey))) {
                cacheValue = CacheUtils.getInstance().getString(cacheKey);
            }
        } else {
            cacheValue = infoValue;
        }
        return cacheValue;
    }

    /**
     * 按钮点击
     */
    private void onLoginEntryClick(String tag) {
        if (!agreementChecked) {
            // Without the tick, the agreement row is shaken via SdkUtils.createShakeAnimation(5),
            // a toast asks the user to accept, and the tap ends here, before the fast-click check.
            privacySelectLayout.startAnimation(SdkUtils.createShakeAnimation(5));
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_check_agreement", "string")));
            return;
        }

        // Taps that SdkUtils.isFastClick flags are dropped here, so saveAgreementState is not
        // reached either.
        if (SdkUtils.isFastClick()) {
            return;
        }
        // The tag becomes an index: 0 visitor, 1 account, 2 mobile, 3 WeChat, 4 one-click. The tag
        // always matches, because only these five reach this method, but an unknown one would stay
        // at -1, dispatch nothing and only save the agreement state.
        int tagIndex = -1;
        switch (tag) {
            case "wy_mobile_login_iv":
                tagIndex = 2;
                break;
            case "wy_wx_login_iv":
                tagIndex = 3;
                break;
            case "wy_visitor_login_iv":
                tagIndex = 0;
                break;
            case "wy_account_login_iv":
                tagIndex = 1;
                break;
            case "wy_fast_login_iv":
                tagIndex = 4;
                break;
        }
        switch (tagIndex) {
            case 0:
                // Guest, account and phone entries need the presenter; without one, hasPresenter
                // shows the error and the switch does nothing.
                if (hasPresenter()) {
                    presenter.showVisitorLogin();
                }
                break;
            case 1:
                if (hasPresenter()) {
                    presenter.showAccountLogin();
                }
                break;
            case 2:
                if (hasPresenter()) {
                    presenter.showPhoneLoginEntry();
                }
                break;
            case 3:
                // WeChat login is started here directly; the presenter is involved only when the
                // code comes back in onResume.
                loginWithWeChat();
                break;
            case 4:
                // One-click uses OneClickUtils when its key is set, otherwise
                // OneClickLoginManager; with neither key set the tap does nothing. This fragment
                // is passed to the chosen helper together with the activity.
                if (!TextUtils.isEmpty(SdkConfig.oneClickUtilsKey)) {
                    OneClickUtils.getInstance().startOneClickLogin(getActivity(), this);
                } else if (!TextUtils.isEmpty(SdkConfig.oneClickManagerKey)) {
                    OneClickLoginManager.getInstance().startOneClickLogin(getActivity(), this);
                }
                break;
        }

        saveAgreementState();//保存用户协议勾选状态
    }

    /**
     * Runs from onCreateView each time the view is inflated. It looks up every view by resource
     * name, restores the agreement tick, wires the click listeners, fills each entry from
     * SdkConfig, registers the sign receiver, may start an automatic guest login, and hooks the
     * one-click callback.
     */
    private void bindViews(View view) {
        //游客、密码、手机号、微信、一键登录
        visitorLoginLayout = view.findViewById(SdkUtils.getResourceId("wy_visitor_login_ll", "id"));
        visitorLoginIcon = view.findViewById(SdkUtils.getResourceId("wy_visitor_login_iv", "id"));
        guestLoginText = view.findViewById(SdkUtils.getResourceId("wy_guest_login_tv", "id"));
        accountRegisterLayout = view.findViewById(SdkUtils.getResourceId("wy_account_register_ll", "id"));
        accountLoginIcon = view.findViewById(SdkUtils.getResourceId("wy_account_login_iv", "id"));
        accountRegisterText = view.findViewById(SdkUtils.getResourceId("wy_account_register_tv", "id"));
        mobileLoginLayout = view.findViewById(SdkUtils.getResourceId("wy_mobile_login_ll", "id"));
        mobileLoginIcon = view.findViewById(SdkUtils.getResourceId("wy_mobile_login_iv", "id"));
        mobileLoginText = view.findViewById(SdkUtils.getResourceId("wy_mobile_login_tv", "id"));
        wxLoginLayout = view.findViewById(SdkUtils.getResourceId("wy_wx_login_ll", "id"));
        wxLoginIcon = view.findViewById(SdkUtils.getResourceId("wy_wx_login_iv", "id"));
        wxLoginText = view.findViewById(SdkUtils.getResourceId("wy_wx_login_tv", "id"));
        fastLoginLayout = view.findViewById(SdkUtils.getResourceId("wy_fast_login_ll", "id"));
        fastLoginIcon = view.findViewById(SdkUtils.getResourceId("wy_fast_login_iv", "id"));
        fastLoginText = view.findViewById(SdkUtils.getResourceId("wy_fast_login_tv", "id"));
        //logo和忘记密码
        LinearLayout contactCustomerLayout = view.findViewById(SdkUtils.getResourceId("wy_contact_customer_ll", "id"));
        rootLayout = view.findViewById(SdkUtils.getResourceId("wy_fragment_fist_login_ly", "id"));
        logoIcon = view.findViewById(SdkUtils.getResourceId("wy_logo_iv", "id"));
        titleText = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        contactCustomerText = view.findViewById(SdkUtils.getResourceId("wy_contact_customer_tv", "id"));
        //用户是否阅读并同意下面的协议
        privacySelectLayout = view.findViewById(SdkUtils.getResourceId("wy_user_privacy_select_ll", "id"));
        privacySelectText = view.findViewById(SdkUtils.getResourceId("wy_user_privacy_select_tv", "id"));
        agreementSelectText = view.findViewById(SdkUtils.getResourceId("wy_user_agreement_select_tv", "id"));
        privacySelectIcon = view.findViewById(SdkUtils.getResourceId("wy_user_privacy_select_iv", "id"));
        agreementSelectHitText = view.findViewById(SdkUtils.getResourceId("wy_user_agreement_select_hit_tv", "id"));
        agreementChecked = SdkConfig.agreementChecked;//用户是否阅读并同意协议,根据上一个的保存状态进行选择
        if (agreementChecked) {
            privacySelectIcon.setImageResource(SdkUtils.getResourceId("wy_iv_select_true", "drawable"));
        } else {
            privacySelectIcon.setImageResource(SdkUtils.getResourceId("wy_iv_select_false", "drawable"));
        }

        //监听
        visitorLoginIcon.setOnClickListener(this);
        accountLoginIcon.setOnClickListener(this);
        mobileLoginIcon.setOnClickListener(this);
        wxLoginIcon.setOnClickListener(this);
        fastLoginIcon.setOnClickListener(this);
        // The contact text and the agreement-row views share this listener with the login icons;
        // onClick tells them apart by id. Only the icons, not their surrounding layouts, take
        // login clicks.
        contactCustomerText.setOnClickListener(this);
        privacySelectText.setOnClickListener(this);
        agreementSelectText.setOnClickListener(this);
        privacySelectIcon.setOnClickListener(this);
        agreementSelectHitText.setOnClickListener(this);

        //填值
        titleText.setText(ScreenUtil.getAppName());
        // A logo URL from SdkConfig.logoUrl or the cache replaces the text title. With neither,
        // the title shows ScreenUtil.getAppName and gets the shared style instead.
        String logoImUrl = readConfig("wyLogoImUrl", SdkConfig.logoUrl);
        if (!TextUtils.isEmpty(logoImUrl)) {
            logoIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            BitmapUtils.loadImage(logoImUrl, logoIcon);
        } else {
            logoIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewStyleUtils.applyStyle(titleText);
        }
        // The account, guest, mobile and WeChat entries follow one pattern. Each is hidden when
        // its SdkConfig flag is off; otherwise it is shown with an image URL from readConfig or a
        // bundled drawable, the configured label or an empty one, and the configured colour or the
        // shared ViewStyleUtils style. The shared style is applied to bundled icons only, not to
        // loaded images.
        if (SdkConfig.accountLoginEnabled) {
            if (accountRegisterLayout.getVisibility() != View.VISIBLE) {
                accountRegisterLayout.setVisibility(View.VISIBLE);
            }
            String accountImUrl = readConfig("wyRegisterLoginImUrl", SdkConfig.accountLoginImUrl);
            if (!TextUtils.isEmpty(accountImUrl)) {
                BitmapUtils.loadImage(accountImUrl, accountLoginIcon);
            } else {
                accountLoginIcon.setImageResource(SdkUtils.getResourceId("wy_iv_account_register", "drawable"));
                ViewStyleUtils.applyStyle(accountLoginIcon);
            }
            if (!TextUtils.isEmpty(SdkConfig.accountLoginText)) {
                accountRegisterText.setText(SdkConfig.accountLoginText);
            } else {
                // An unset label is cleared to empty rather than keeping whatever text the layout
                // supplies.
                accountRegisterText.setText("");
            }
            if (!TextUtils.isEmpty(SdkConfig.accountLoginTextColor)) {
                accountRegisterText.setTextColor(SdkUtils.parseColor(SdkConfig.accountLoginTextColor));
            } else {
                ViewStyleUtils.applyStyle(accountRegisterText);
            }
        } else {
            accountRegisterLayout.setVisibility(View.GONE);
        }
        if (SdkConfig.guestLoginEnabled) {
            if (visitorLoginLayout.getVisibility() != View.VISIBLE) {
                visitorLoginLayout.setVisibility(View.VISIBLE);
            }
            String visitorImUrl = readConfig("wyGuestLoginImUrl", SdkConfig.guestLoginImUrl);
            if (!TextUtils.isEmpty(visitorImUrl)) {
                BitmapUtils.loadImage(visitorImUrl, visitorLoginIcon);
            } else {
                visitorLoginIcon.setImageResource(SdkUtils.getResourceId("wy_iv_visitor_login", "drawable"));
                ViewStyleUtils.applyStyle(visitorLoginIcon);
            }
            if (!TextUtils.isEmpty(SdkConfig.guestLoginText)) {
                guestLoginText.setText(SdkConfig.guestLoginText);
            } else {
                guestLoginText.setText("");
            }
            if (!TextUtils.isEmpty(SdkConfig.guestLoginTextColor)) {
                guestLoginText.setTextColor(SdkUtils.parseColor(SdkConfig.guestLoginTextColor));
            } else {
                ViewStyleUtils.applyStyle(guestLoginText);
            }
        } else {
            visitorLoginLayout.setVisibility(View.GONE);
        }
        if (SdkConfig.mobileLoginEnabled) {
            if (mobileLoginLayout.getVisibility() != View.VISIBLE) {
                mobileLoginLayout.setVisibility(View.VISIBLE);
            }
            String phoneImUrl = readConfig("wyMobileLoginImUrl", SdkConfig.mobileLoginImUrl);
            if (!TextUtils.isEmpty(phoneImUrl)) {
                BitmapUtils.loadImage(phoneImUrl, mobileLoginIcon);
            } else {
                mobileLoginIcon.setImageResource(SdkUtils.getResourceId("wy_iv_phone_login", "drawable"));
                ViewStyleUtils.applyStyle(mobileLoginIcon);
            }
            if (!TextUtils.isEmpty(SdkConfig.mobileLoginText)) {
                mobileLoginText.setText(SdkConfig.mobileLoginText);
            } else {
                mobileLoginText.setText("");
            }
            if (!TextUtils.isEmpty(SdkConfig.mobileLoginTextColor)) {
                mobileLoginText.setTextColor(SdkUtils.parseColor(SdkConfig.mobileLoginTextColor));
            } else {
                ViewStyleUtils.applyStyle(mobileLoginText);
            }
        } else {
            mobileLoginLayout.setVisibility(View.GONE);
        }
        if (SdkConfig.wxLoginEnabled) {
            if (wxLoginLayout.getVisibility() != View.VISIBLE) {
                wxLoginLayout.setVisibility(View.VISIBLE);
            }
            String wxImUrl = readConfig("wyWxLoginImUrl", SdkConfig.wxLoginImUrl);
            if (!TextUtils.isEmpty(wxImUrl)) {
                BitmapUtils.loadImage(wxImUrl, wxLoginIcon);
            } else {
                wxLoginIcon.setImageResource(SdkUtils.getResourceId("wy_iv_wx_login", "drawable"));
                ViewStyleUtils.applyStyle(wxLoginIcon);
            }
            if (!TextUtils.isEmpty(SdkConfig.wxLoginText)) {
                wxLoginText.setText(SdkConfig.wxLoginText);
            } else {
                wxLoginText.setText("");
            }
            if (!TextUtils.isEmpty(SdkConfig.wxLoginTextColor)) {
                wxLoginText.setTextColor(SdkUtils.parseColor(SdkConfig.wxLoginTextColor));
            } else {
                ViewStyleUtils.applyStyle(wxLoginText);
            }
        } else {
            wxLoginLayout.setVisibility(View.GONE);
        }

        // The one-click entry depends on the tokenAvailable or oneClickReady flags of the helper
        // classes, so it is handled by refreshFastLogin, which the WyMiddle callback below runs
        // again later.
        refreshFastLogin();

        //revise ui
        ViewStyleUtils.applyStyle(rootLayout);
        ViewStyleUtils.applyStyle(contactCustomerText);
        ViewStyleUtils.applyStyle(privacySelectText);
        ViewStyleUtils.applyStyle(agreementSelectText);
        ViewStyleUtils.applyStyle(agreementSelectHitText);

        //广播接收器注册
        signReceiver = new SignReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action string is the only filter. Every broadcast delivered for it is turned into a
        // token login by SignReceiver.
        intentFilter.addAction("xx.cn.xxbox.android.sign");
        // Logs in with the uid and token it is given, so it takes the app's own broadcasts only:
        // not exported from API 33, before that only from senders holding the app's signature permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(signReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(signReceiver, intentFilter, getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Automatic guest login needs both flags. It hides the root layout so the panel never
        // appears, starts the guest login, and clears SdkConfig.autoVisitorLogin so later
        // instances of this panel show normally. Without a presenter, the flag stays set and the
        // panel stays visible.
        if (SdkConfig.guestLoginEnabled) {
            if (SdkConfig.autoVisitorLogin) {
                //触发一次游客静默登陆
                if (hasPresenter()) {
                    rootLayout.setVisibility(View.GONE);
                    presenter.showVisitorLogin();
                    SdkConfig.autoVisitorLogin = false;
                }
            }
        }

        // A later success from WyMiddle re-runs refreshFastLogin so the one-click entry can appear
        // once its helper is ready. Failures are ignored, and the entry stays as it is.
        WyMiddle.setOneClickLogin(new CallBackListener<String>() {
            @Override
            public void onSuccess(String s) {
                refreshFastLogin();
            }

            @Override
            public void onFail(String s) {
            }
        });
    }

    private void loginWithWeChat() {

        // The app id comes from SdkConfig.wxAppId or the cached wxAppId. With neither, a
        // parameter-error toast is shown and no API object is created.
        String wxAppId = readConfig("wxAppId", SdkConfig.wxAppId);
        if (!TextUtils.isEmpty(wxAppId)) {
            // The API is built on the application context and registered before the installed
            // check, so WySDK.iwxapi is replaced even when WeChat turns out to be missing.
            wxApi = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), wxAppId, false);
            wxApi.registerApp(wxAppId);
            WySDK.iwxapi = wxApi;
            if (wxApi.isWXAppInstalled()) {
                wxAppInstalled = true;
                SendAuth.Req req = new SendAuth.Req();
                // The auth request asks for the snsapi_userinfo scope with a fixed state string.
                // The reply is not handled in this method; onResume looks for a code cached under
                // wxUserInfoCodeKey.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            } else {
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
            }
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
        }
    }

    private boolean hasPresenter() {
        boolean hasPresenter = true;
        if (null == presenter) {
            hasPresenter = false;
            // The message joins the wy_parameter_error string with this class's simple name. It is
            // both logged and shown as a toast, and callers skip their action when false comes
            // back.
            String s = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + FirstLoginFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.log(s);
            ToastUtil.show(s);
        }
        return hasPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_main_login", "layout"), container, false);
        //防止事件穿透
        view.setOnTouchListener(this);
        // bindViews has to run here, before the view is returned, because it also registers the
        // receiver that onDestroy later unregisters.
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity used in bindViews; Android throws
        // IllegalArgumentException when asked to unregister a receiver it does not hold.
        getActivity().unregisterReceiver(signReceiver);
    }

    /**
     * Runs on each matching broadcast. The uid and token extras go straight to
     * presenter.loginWithToken, and getStringExtra gives null for any extra that was not sent.
     */
    private class SignReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            String token = intent.getStringExtra("token");
            String appPackage = intent.getStringExtra("app_pkg");
            presenter.loginWithToken(uid, token);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //防止返回键,穿透
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of the back key is consumed. The matching ACTION_DOWN returns
                // false and passes on, and every other key is left alone.
                if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // onResume runs on every return to this fragment, including after the WeChat app. A
        // non-empty cached code starts presenter.loginWithCode and is then blanked, so each code
        // is used only once.
        String wxCode = CacheUtils.getInstance().getString(wxUserInfoCodeKey, "");
        if (!TextUtils.isEmpty(wxCode)) {
            presenter.loginWithCode(wxCode);
            CacheUtils.getInstance().put(wxUserInfoCodeKey, "");
        }
    }

    /**
     * Acts only while the one-click entry is not visible, so once shown it is never hidden or
     * restyled by later calls. OneClickUtils takes precedence when its key is set, otherwise
     * OneClickLoginManager. The entry appears only when the chosen helper reports tokenAvailable
     * or oneClickReady; every other case hides it.
     */
    public void refreshFastLogin() {
        //一键登录按钮未显示时,根据配置和可用状态决定是否显示
        if (fastLoginLayout.getVisibility() != View.VISIBLE) {
            if (SdkConfig.fastLoginEnabled) {
                if (!TextUtils.isEmpty(SdkConfig.oneClickUtilsKey)) {
                    // The flag is read at this moment only; if the token becomes available later,
                    // the WyMiddle callback has to call this method again for the entry to appear.
                    boolean accessValidToken = OneClickUtils.getInstance().tokenAvailable;
                    if (accessValidToken) {
                        fastLoginLayout.setVisibility(View.VISIBLE);
                        String fastLoginImUrl = readConfig("wyFastLoginImUrl", SdkConfig.fastLoginImUrl);
                        if (!TextUtils.isEmpty(fastLoginImUrl)) {
                            BitmapUtils.loadImage(fastLoginImUrl, fastLoginIcon);
                        } else {
                            fastLoginIcon.setImageResource(SdkUtils.getResourceId("wy_iv_one_click_login", "drawable"));
                            ViewStyleUtils.applyStyle(fastLoginIcon);
                        }
                        if (!TextUtils.isEmpty(SdkConfig.fastLoginText)) {
                            fastLoginText.setText(SdkConfig.fastLoginText);
                        } else {
                            fastLoginText.setText("");
                        }
                        if (!TextUtils.isEmpty(SdkConfig.fastLoginTextColor)) {
                            fastLoginText.setTextColor(SdkUtils.parseColor(SdkConfig.fastLoginTextColor));
                        } else {
                            ViewStyleUtils.applyStyle(fastLoginText);
                        }
                    } else {
                        //没有此功能的用户
                        fastLoginLayout.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(SdkConfig.oneClickManagerKey)) {
                    boolean isOneClickReady = OneClickLoginManager.getInstance().oneClickReady;
                    if (isOneClickReady) {
                        fastLoginLayout.setVisibility(View.VISIBLE);
                        String fastLoginImUrl = readConfig("wyFastLoginImUrl", SdkConfig.fastLoginImUrl);
                        if (!TextUtils.isEmpty(fastLoginImUrl)) {
                            BitmapUtils.loadImage(fastLoginImUrl, fastLoginIcon);
                        } else {
                            fastLoginIcon.setImageResource(SdkUtils.getResourceId("wy_iv_one_click_login", "drawable"));
                            ViewStyleUtils.applyStyle(fastLoginIcon);
                        }
                        if (!TextUtils.isEmpty(SdkConfig.fastLoginText)) {
                            fastLoginText.setText(SdkConfig.fastLoginText);
                        } else {
                            fastLoginText.setText("");
                        }
                        if (!TextUtils.isEmpty(SdkConfig.fastLoginTextColor)) {
                            fastLoginText.setTextColor(SdkUtils.parseColor(SdkConfig.fastLoginTextColor));
                        } else {
                            ViewStyleUtils.applyStyle(fastLoginText);
                        }
                    } else {
                        //没有此功能的用户
                        fastLoginLayout.setVisibility(View.GONE);
                    }
                } else {
                    // One-click is enabled, but neither helper key is set, so the entry stays
                    // hidden.
                    fastLoginLayout.setVisibility(View.GONE);
                }
            } else {
                fastLoginLayout.setVisibility(View.GONE);
            }
        }
    }
}
