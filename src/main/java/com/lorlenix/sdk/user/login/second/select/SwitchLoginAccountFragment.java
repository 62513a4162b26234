/*
 * Runs the quick-login screen: it shows one saved account, lets the user pick another from a
 * dropdown or delete saved ones, and logs in with the chosen account. The shared state is
 * currentAccount, first read from the arguments in onCreate and then changed by dropdown picks and
 * deletes. Only showAccounts creates the dropdown popup. The presenter must be set through
 * setPresenter before any click, since login, delete and the first dropdown open go through it.
 * Its results come back through the AccountView methods, which show messages, show this screen
 * again, or swap in the real-name, bind-phone or first-login fragment.
 */
package com.lorlenix.sdk.user.login.second.select;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.DividerDecoration;
import com.lorlenix.sdk.user.login.first.FirstLoginFragment;
import com.lorlenix.sdk.user.login.first.FirstLoginModel;
import com.lorlenix.sdk.user.login.first.FirstLoginPresenterImpl;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.BitmapUtils;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ScreenUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

import java.util.List;

public class SwitchLoginAccountFragment extends BaseFragment implements AccountView, View.OnClickListener {


    private AccountPresenter presenter;
    private LinearLayout switchLayout;
    private TextView accountText;
    private ImageView accountTypeIcon;
    private TextView otherLoginText;
    private Button loginButton;
    private LinearLayout existingAccountLayout;
    private ImageView logoImage;
    private TextView titleText;
    /**
     * Account that is shown and used for login; it stays null until the arguments supply one.
     */
    private UserInfo currentAccount;
    /**
     * Created by showAccounts and reused by togglePopup after that; it is null before the first
     * dropdown.
     */
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private AccountAdapter accountAdapter;
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {

            // These checks run when the posted task runs, not when it was queued. If the fragment
            // has lost its activity or no account is chosen, a failure toast shows and
            // onLoginFailed shows the hidden screen again.
            if (null == getActivity() || null == currentAccount) {
                showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")));
                onLoginFailed();
                return;
            }
            presenter.login(currentAccount);
        }
    };

    public static SwitchLoginAccountFragment newInstance() {
        SwitchLoginAccountFragment mSwitchLoginAccountFragment = new SwitchLoginAccountFragment();
        return mSwitchLoginAccountFragment;
    }

    /**
     * 更新账号名与登录方式图标
     */
    private void updateAccountIcon() {
        // Unlike the row icons in AccountViewHolder, there is no fallback here: a login type that
        // matches none of the four keeps the previous icon, and a null account changes nothing.
        if (null != currentAccount) {
            accountText.setText(currentAccount.getAccount());
            String loginType = currentAccount.getLoginType();
            if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_visitor_login", "drawable"));
            } else if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_account_login", "drawable"));
            } else if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_wx_login", "drawable"));
            } else if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_phone_login", "drawable"));
            }
        }
    }

    private void initViews(View rootView) {
        switchLayout = rootView.findViewById(SdkUtils.getResourceId("wy_switch_account_ll", "id"));
        accountText = rootView.findViewById(SdkUtils.getResourceId("xx_account_tv", "id"));
        accountTypeIcon = rootView.findViewById(SdkUtils.getResourceId("wy_account_type_icon_iv", "id"));
        otherLoginText = rootView.findViewById(SdkUtils.getResourceId("wy_other_login_way_iv", "id"));
        loginButton = rootView.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
        existingAccountLayout = rootView.findViewById(SdkUtils.getResourceId("wy_fragment_switch_existing_account_ly", "id"));
        logoImage = rootView.findViewById(SdkUtils.getResourceId("wy_logo_iv", "id"));
        titleText = rootView.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));

        switchLayout.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        titleText.setText(ScreenUtil.getAppName());
        // The logo URL comes from SdkConfig, or else from the cache under wyLogoImUrl. A non-empty
        // URL shows the image in place of the title; otherwise the title shows the app name.
        String logo = getConfigValue("wyLogoImUrl", SdkConfig.logoUrl);
        if (!TextUtils.isEmpty(logo)) {
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            BitmapUtils.loadImage(logo, logoImage);
        } else {
            logoImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            ViewStyleUtils.applyStyle(titleText);
        }
        ViewStyleUtils.applyStyle(existingAccountLayout);
        ViewStyleUtils.applyStyle(accountTypeIcon);
        ViewStyleUtils.applyStyle(loginButton);
        ViewStyleUtils.applyStyle(otherLoginText);
    }

    private String getConfigValue(String key, String value) {
        // Returns the given value unless it is empty; then it returns the cached value for the
        // key, or else an empty string, so the result is never null. For example, a null value
        // with nothing cached gives "".
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(CacheUtils.getInstance().getString(key))) {
                value = CacheUtils.getInstance().getString(key);
            } else {
                value = "";
            }
        }
        return value;
    }

    private void login() {
        if (checkPresenter()) {
            // The screen is hidden first and the task is posted with zero delay, so it runs from
            // the handler's queue after this click handler returns.
            hideFragment();
            handler.postDelayed(loginRunnable, 0);
        }
    }

    private boolean checkPresenter() {
        // A missing presenter is logged and shown as a toast, and the caller stops.
        if (presenter == null) {
            String tips = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + SwitchLoginAccountFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.logError(tips);
            ToastUtil.show(tips);
            return false;
        } else {
            return true;
        }
    }

    private void togglePopup() {
        // Once the popup exists, taps toggle it. Before that the tap goes to the presenter, and
        // the popup is only built and shown in showAccounts.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(switchLayout, 0, (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_interval", "dimen")));
            }
        } else {
            if (checkPresenter()) {
                presenter.showPopup();
            }

        }
    }

    @Override
    public void showRealNameView(UserInfo userInfo) {
        // The account travels under the wy_key_account_info key that RealNameFragment reads in
        // onCreateView, and the new fragment replaces whatever is in the wy_base_fragment
        // container.
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));


    }

    @Override
    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccounts(List<UserInfo> accounts) {
        // Each call builds a new adapter, list view and popup. The adapter shares the accounts
        // list, so removing from it in onItemDelete also changes what the adapter shows.
        accountAdapter = new AccountAdapter(accounts, new AccountAdapter.AccountListener() {
            @Override
            public void onItemClick(int position) {
                currentAccount = accounts.get(position);
                updateAccountIcon();
                dismissPopup();
            }

            @Override
            public void onItemDelete(int position) {
                if (!checkPresenter()) {
                    return;
                }
                // The row leaves the shown list before presenter.removeAccount updates storage.
                // Example: with accounts A, B, C and B chosen, deleting position 1 leaves A, C
                // with A chosen, while deleting C instead leaves B chosen.
                UserInfo deletedAccount = accounts.get(position);
                accounts.remove(position);
                accountAdapter.notifyDataSetChanged();
                // Deleting the chosen account moves the choice to the first one left
                if (currentAccount != null && TextUtils.equals(deletedAccount.getUid(), currentAccount.getUid()) && accounts.size() > 0) {
                    currentAccount = accounts.get(0);
                    updateAccountIcon();
                }
                presenter.removeAccount(deletedAccount.getUid());
            }
        });

        recyclerView = new RecyclerView(SdkUtils.getAppContext());
        recyclerView.setBackgroundResource(SdkUtils.getResourceId("wy_shape_popup_window", "drawable"));
        // The same padding dimension is used on all four sides.
        recyclerView.setPadding((int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")),
                (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")),
                (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")),
                (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_padding", "dimen")));
        recyclerView.setLayoutManager(new LinearLayoutManager(SdkUtils.getAppContext()));
        recyclerView.setAdapter(accountAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerDecoration decoration = new DividerDecoration(LinearLayoutManager.VERTICAL);
        decoration.setDividerSize(1);
        // The divider has size 1 and an opaque light gray color, given as ARGB.
        decoration.setDividerColor(0xFFDDDDDD);
        recyclerView.addItemDecoration(decoration);

        // The width comes from the dialog's inner-width dimension and the height wraps the rows.
        // The popup drops below the switch row with the same offset togglePopup uses.
        popupWindow = new PopupWindow(recyclerView, (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_dialog_inside_width", "dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.showAsDropDown(switchLayout, 0, (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_switch_account_down_interval", "dimen")));
    }

    @Override
    public void closeLoginView(boolean isSuccess, UserInfo userInfo, String error) {
        WyMiddle.removeLoginView(isSuccess, userInfo, error);
    }

    @Override
    public void showBindPhone(UserInfo userInfo) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void onLoginFailed() {
        // Shows the screen again after the hideFragment call in login, so the user can retry.
        showFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // currentAccount is set in onCreate, before the views exist, and the views come from
        // onCreateView. This callback runs after both, so the shown account can be filled in here.
        updateAccountIcon();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_switch_account_ll", "id")) {
            togglePopup();
        } else if (v.getId() == SdkUtils.getResourceId("wy_other_login_way_iv", "id")) {
            openOtherLogin();

        } else if (v.getId() == SdkUtils.getResourceId("wy_login_btn", "id")) {

            login();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // If the arguments lack the account, currentAccount stays null and loginRunnable
            // reports a failed login.
            currentAccount = bundle.getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_switch_account", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is anchored to switchLayout, so it is dismissed when this view is torn down.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the same back-key handling as the real-name screen: the back key's release is
        // consumed, and everything else passes on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:

                            return true;

                        default:
                            break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * 打开其他登录方式
     */
    public void openOtherLogin() {

        FirstLoginFragment mFirstLoginFragment = FirstLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSwitchAccount", true);
        mFirstLoginFragment.setArguments(bundle);
        FirstLoginModel model = new FirstLoginModel();
        // The presenter is built with the new fragment and a fresh FirstLoginModel; this code
        // keeps no reference to it.
        new FirstLoginPresenterImpl(mFirstLoginFragment, model);
        FragmentUtils.replaceFragment(getFragmentManager(), mFirstLoginFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);

    }

    public void dismissPopup() {
        // Does nothing before the popup exists or when it is already hidden, so onDestroyView and
        // item taps can call it at any time.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
