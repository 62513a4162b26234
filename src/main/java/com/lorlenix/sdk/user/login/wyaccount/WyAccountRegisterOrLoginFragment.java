/*
 * Hosts one screen that switches between account login and account registration, driven by
 * isLoginView. That flag is read from the arguments in onCreate, may be changed by a result from
 * the contact-customer fragment, and is applied to the views in onActivityCreated. A tap on the
 * main button checks the presenter and asks it to validate input. login() then hides the fragment
 * and queues presenter.loginOrRegister with the current mode, and the presenter answers through
 * the WyAccountView methods. Remembered accounts from SdkConfig.accountList fill the account field
 * and a drop-down popup. Back presses step from register to login before leaving.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.DividerDecoration;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.sdk.user.login.phone.recover.RecoverPwdModel;
import com.lorlenix.sdk.user.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

import java.util.List;

/**
 * 账号注册或登录页面
 */

public class WyAccountRegisterOrLoginFragment extends BaseFragment implements WyAccountView, View.OnClickListener {

    private LinearLayout llAccount, llRoot;
    private EditText etAccount, etPassword;
    private Button btnRegisterOrLogin;
    /**
     * isLoginView picks the mode. needResetLogin is set only when the user moved from login to
     * register on this screen, so Back returns to login instead of leaving. passwordVisible tracks
     * the eye toggle and starts masked.
     */
    private boolean isLoginView = false, needResetLogin = false, passwordVisible = false;
    private WyAccountPresenterContract presenter;
    private TextView tvNoAccount, tvRegisterAccount, tvForgetPwd, tvUserAgreement, tvUserPrivacy, tvRegisterHint;
    private ImageView ivDropDown, ivPasswordToggle;
    /**
     * Created lazily by showPopup on the first drop-down tap and reused afterwards; dismissPopup
     * tolerates it still being null.
     */
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private WyAccountAdapter adapter;

    //记录登录时传入的账号，用于登录页返回时的赋值
    private String savedAccount;

    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    /**
     * Closes the account popup whenever the keyboard is hidden.
     */
    @Override
    public void onKeyboardHidden() {
        dismissPopup();
    }

    /**
     * 转换成注册视图
     */
    private void switchToRegister() {
        // needResetLogin records that register was entered from the login view, so popBack shows
        // login again rather than popping the fragment.
        isLoginView = false;
        needResetLogin = true;
        showRegisterView();
    }

    /**
     * 登录按钮的点击事件
     */
    private void onLoginClicked() {
        /*
          验证账号和密码的输入合法性
         */
        presenter.checkInput();
    }

    /**
     * 下拉箭头点击事件
     */
    private void toggleDropDown() {
        // The first tap builds and shows the popup; later taps toggle the same window, using the
        // same offset below llAccount as showPopup.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(llAccount, 0, (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_interval", "dimen")));
            }
        } else {
            showPopup();
        }
    }

    /*
      显示客服联系方式
     */
    private void showContactCustomer() {
        // Request code 1 is what onActivityResult checks. A RESULT_OK reply carrying the
        // login-view flag sets the mode used the next time onActivityCreated runs.
        Fragment contactCustomerFragment = ForgetPwdFragment.newInstance();
        contactCustomerFragment.setTargetFragment(this, 1);
        FragmentUtils.replaceFragment(getFragmentManager(), contactCustomerFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * 跳转手机号找回密码
     */
    private void showForgetPwd() {
        RecoverPwdFragment fragment = RecoverPwdFragment.newInstance();
        // The presenter is built with the fragment and the model, but this class keeps no
        // reference to it.
        RecoverPwdModel model = new RecoverPwdModel();
        new RecoverPwdPresenterImpl(fragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * 显示登录视图
     * 如果禁止注册新账号就隐藏注册按钮，否则显示注册按钮
     */
    private void showLoginView() {
        // The fields are cleared first, then the first remembered account, if any, is filled in.
        // For example, a list ["a","b"] shows "a" and the drop-down arrow. onActivityCreated may
        // then overwrite the field with savedAccount.
        isLoginView = true;
        etAccount.setText("");
        etPassword.setText("");
        // With SdkConfig.disableRegister set, both the prompt and the register link are hidden,
        // and onClick also ignores taps on the register link.
        if (SdkConfig.disableRegister) {
            tvNoAccount.setVisibility(View.GONE);
            tvRegisterAccount.setVisibility(View.GONE);
        } else {
            tvNoAccount.setVisibility(View.VISIBLE);
            tvRegisterAccount.setVisibility(View.VISIBLE);
        }

        tvForgetPwd.setVisibility(View.VISIBLE);
        tvRegisterHint.setVisibility(View.GONE);
        tvUserAgreement.setVisibility(View.GONE);
        tvUserPrivacy.setVisibility(View.GONE);
        btnRegisterOrLogin.setText(SdkUtils.getResourceId("wy_login", "string"));
        List<String> accountList = SdkConfig.accountList;
        if (accountList != null && accountList.size() > 0) {
            ivDropDown.setVisibility(View.VISIBLE);
            etAccount.setText(SdkConfig.accountList.get(0));
        }
    }

    /**
     * 显示注册视图
     */
    private void showRegisterView() {
        // Hides every login-only control, including the drop-down arrow, and shows the agreement
        // links. isLoginView is not changed here; callers set it.
        etAccount.setText("");
        etPassword.setText("");
        tvNoAccount.setVisibility(View.GONE);
        tvRegisterAccount.setVisibility(View.GONE);
        tvForgetPwd.setVisibility(View.GONE);
        tvRegisterHint.setVisibility(View.VISIBLE);
        tvUserAgreement.setVisibility(View.VISIBLE);
        tvUserPrivacy.setVisibility(View.VISIBLE);
        btnRegisterOrLogin.setText(SdkUtils.getResourceId("wy_register", "string"));
        ivDropDown.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        TextView tvTitle = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        tvUserAgreement = view.findViewById(SdkUtils.getResourceId("wy_register_hint_user_agreement_tv", "id"));
        tvUserPrivacy = view.findViewById(SdkUtils.getResourceId("wy_register_hint_user_privacy_tv", "id"));
        tvRegisterAccount = view.findViewById(SdkUtils.getResourceId("wy_register_account_tv", "id"));
        tvRegisterHint = view.findViewById(SdkUtils.getResourceId("wy_register_hint_tv", "id"));
        tvNoAccount = view.findViewById(SdkUtils.getResourceId("wy_no_account_tv", "id"));
        tvForgetPwd = view.findViewById(SdkUtils.getResourceId("wy_forget_pwd_tv", "id"));
        btnRegisterOrLogin = view.findViewById(SdkUtils.getResourceId("wy_register_or_login_btn", "id"));
        etAccount = view.findViewById(SdkUtils.getResourceId("wy_account_et", "id"));
        etPassword = view.findViewById(SdkUtils.getResourceId("wy_pwd_et", "id"));
        ivDropDown = view.findViewById(SdkUtils.getResourceId("wy_drop_down_iv", "id"));
        ivPasswordToggle = view.findViewById(SdkUtils.getResourceId("wy_iv_psd_un_look", "id"));
        llAccount = view.findViewById(SdkUtils.getResourceId("wy_account_ll", "id"));
        ImageView ivLogo = view.findViewById(SdkUtils.getResourceId("wy_logo_iv", "id"));
        llRoot = view.findViewById(SdkUtils.getResourceId("wy_fragment_wk_account_register_or_login_ly", "id"));

        MarqueTextView.setupEditText(etPassword);

        //注册监听
        tvUserAgreement.setOnClickListener(this);
        tvUserPrivacy.setOnClickListener(this);
        tvRegisterAccount.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        btnRegisterOrLogin.setOnClickListener(this);
        ivDropDown.setOnClickListener(this);
        ivPasswordToggle.setOnClickListener(this);

        ViewStyleUtils.applyStyle(llRoot);
        ViewStyleUtils.applyStyle(btnRegisterOrLogin);
        ViewStyleUtils.applyStyle(tvUserAgreement);
        ViewStyleUtils.applyStyle(tvUserPrivacy);
        ViewStyleUtils.applyStyle(tvRegisterAccount);
        ViewStyleUtils.applyStyle(tvForgetPwd);
        ViewStyleUtils.applyTextColor(tvRegisterHint);
        ViewStyleUtils.applyTextColor(tvNoAccount);

    }

    /**
     * 跳转用户协议Fragment
     */
    private void showUserAgreement(boolean isUserPrivacy) {
        Fragment fragment = UserAgreementFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserPrivacy", isUserPrivacy);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }


    /*
    检查presenter
     */
    private boolean checkPresenter() {
        // When setPresenter was never called, this logs and toasts the problem and returns false,
        // and callers then skip any presenter call.
        boolean isSuccess = true;
        if (presenter == null) {
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + WyAccountRegisterOrLoginFragment.class.getSimpleName()
                    + " mPresenter is null";
            LogUtil.log(msg);
            ToastUtil.show(msg);
            isSuccess = false;
        }
        return isSuccess;
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        // Both the adapter and the click handler read SdkConfig.accountList. The handler reads it
        // at tap time, puts the tapped entry into the account field and closes the popup.
        adapter = new WyAccountAdapter(SdkConfig.accountList, new WyAccountAdapter.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                etAccount.setText(SdkConfig.accountList.get(position));
                dismissPopup();
            }
        });
        recyclerView = new RecyclerView(SdkUtils.getAppContext());
        recyclerView.setBackgroundResource(SdkUtils.getResourceId("wy_shape_popup_window", "drawable"));
        recyclerView.setPadding((int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")),
                (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")),
                (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")),
                (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")));
        LinearLayoutManager manager = new LinearLayoutManager(SdkUtils.getAppContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setDividerSize(1);
        decoration.setDividerColor(0xffdddddd);
        recyclerView.addItemDecoration(decoration);

        // The width comes from the dialog inner-width dimen and the height wraps the rows. The
        // window is shown just below llAccount at the drop-down interval offset.
        popupWindow = new PopupWindow(recyclerView, (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_dialog_inside_width", "dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(llAccount, 0, (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_interval", "dimen")));
    }

    @Override
    public void showRealName(UserInfo accountInfo) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle realNameBundle = new Bundle();
        // The UserInfo travels as a Parcelable under the key held in the wy_key_account_info
        // string, the same key showBindPhone uses.
        realNameBundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        realNameFragment.setArguments(realNameBundle);
        FragmentUtils.replaceFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void setPresenter(WyAccountPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginFinished(boolean success, UserInfo accountInfo, String msg) {
        //销毁当前fragment
        WyMiddle.removeLoginView(success, accountInfo, msg);
    }

    @Override
    public void showBindPhone(UserInfo accountInfo) {
        Fragment bindPhoneFragment = new AskBindPhoneFragment();
        Bundle bindPhoneBundle = new Bundle();
        bindPhoneBundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), accountInfo);
        bindPhoneFragment.setArguments(bindPhoneBundle);
        FragmentUtils.replaceFragment(getFragmentManager(), bindPhoneFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void hideLoading() {
        // Shows again the fragment that login() hid before starting the request.
        showFragment();
    }

    @Override
    public void login() {
        // Nothing happens without a presenter. The fragment is hidden first, and loginRunnable is
        // posted with zero delay. loginOrRegister therefore runs from the handler's queue after
        // this call returns, reading isLoginView at that moment.
        if (checkPresenter()) {
            hideFragment();
            handler.postDelayed(loginRunnable, 0);
        }
    }

    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.loginOrRegister(isLoginView);
        }
    };

    @Override
    public String getAccount() {
        // Leading and trailing spaces are trimmed, so " user1 " is returned as "user1".
        return etAccount.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has read the arguments and onCreateView has bound the views. A
        // non-empty savedAccount replaces the first remembered account that showLoginView put in
        // the field.
        if (isLoginView) {
            showLoginView();
            //返回登录页时，将传入的账号赋值到账号输入框，方便用户操作
            if (!TextUtils.isEmpty(savedAccount)) {
                etAccount.setText(savedAccount);
            }
        } else {
            showRegisterView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the reply for request code 1 from showContactCustomer is used. If data is null the
        // mode stays as it was; if the extra is missing, isLoginView becomes false.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            if (data != null) {
                isLoginView = data.getBooleanExtra(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")), false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch compares against an id looked up by resource name, matching the views whose
        // listeners were set in initViews.
        if (view.getId() == SdkUtils.getResourceId("wy_register_hint_user_agreement_tv", "id")) {//用户协议点击事件
            showUserAgreement(false);
        } else if (view.getId() == SdkUtils.getResourceId("wy_register_hint_user_privacy_tv", "id")) {//用户隐私协议点击事件
            showUserAgreement(true);
        } else if (view.getId() == SdkUtils.getResourceId("wy_register_account_tv", "id")) {//注册账号
            if (SdkConfig.disableRegister) {
                return;
            }
            switchToRegister();
        } else if (view.getId() == SdkUtils.getResourceId("wy_forget_pwd_tv", "id")) {//忘记密码
            showForgetPwd();
        } else if (view.getId() == SdkUtils.getResourceId("wy_contact_customer_tv", "id")) {//联系客服
            showContactCustomer();
        } else if (view.getId() == SdkUtils.getResourceId("wy_register_or_login_btn", "id")) {//注册或登录
            // checkInput only validates the fields; within this class, the request itself starts
            // only from login().
            if (checkPresenter()) {
                onLoginClicked();
            }
        } else if (view.getId() == SdkUtils.getResourceId("wy_drop_down_iv", "id")) {//下拉框
            toggleDropDown();
        } else if (view.getId() == SdkUtils.getResourceId("wy_iv_psd_un_look", "id")) {//密码明文密文显示
            // Example: the first tap, with passwordVisible false, shows plain text and the
            // open-eye icon, then flips the flag to true. The next tap masks the text again.
            if (!passwordVisible) {
                ivPasswordToggle.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivPasswordToggle.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordVisible = !passwordVisible;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the screen opens in register mode with no saved account, since
        // isLoginView starts false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLoginView = bundle.getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")));
            savedAccount = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_wk_account", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_account_register_or_login", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //监听返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Only the key-up of Back closes the popup. Returning false leaves the event
                // unconsumed, so the normal back handling still runs.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == i) {
                    dismissPopup();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is not focusable, so it would stay on screen after the view is gone
        dismissPopup();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString().trim();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void popBack() {
        // Trace: the screen opens as login and the user taps register, so isLoginView is false and
        // needResetLogin is true. The first Back clears the flag and shows login again. A second
        // Back resets isLoginView and pops. When the screen opens as register, Back pops at once.
        // The popup is dismissed in every case.
        if (isLoginView) {
            isLoginView = false;
            super.popBack();
        } else if (needResetLogin) {
            needResetLogin = false;
            showLoginView();
        } else {
            super.popBack();
        }
        dismissPopup();
    }

}
