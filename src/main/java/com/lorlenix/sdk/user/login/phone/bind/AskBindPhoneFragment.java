/*
 * Shows a prompt that asks a user who has just logged in whether to bind a phone number, then
 * sends them to the next screen. onCreate reads the account from the arguments under the
 * wy_key_account_info string key and hands it to whichever screen comes next. That screen is
 * BindPhoneFragment wired to a BindPhonePresenterImpl and a BindPhoneApiImpl, RealNameFragment, or
 * WyMiddle.removeLoginView, which closes the login UI. SdkConfig.loginActions drives the choice,
 * and when it contains mobile_must the prompt skips itself as soon as its views are built. The
 * no-remind checkbox state lives in a field and is written to CacheUtils when the fragment is
 * destroyed.
 */
package com.lorlenix.sdk.user.login.phone.bind;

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

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout bindPhoneLayout;
    private ImageView noRemindImage;
    private TextView bindPhoneButton;
    private TextView continueLoginButton;
    private LinearLayout noRemindLayout;
    /**
     * Starts false and is set back to false in onActivityCreated, so each showing begins
     * unchecked; only toggleNoRemind flips it afterwards.
     */
    private boolean noRemindAgain = false;
    /**
     * Stays null when no arguments were set, and is then passed on as null to every next screen.
     */
    private UserInfo userInfo;

    private void initViews(View view) {
        bindPhoneLayout = view.findViewById(SdkUtils.getResourceId("wy_bind_phone_rl", "id"));
        noRemindImage = view.findViewById(SdkUtils.getResourceId("wy_no_remind_again_iv", "id"));
        bindPhoneButton = view.findViewById(SdkUtils.getResourceId("wy_bind_phone_btn", "id"));
        continueLoginButton = view.findViewById(SdkUtils.getResourceId("wy_continue_login_btn", "id"));
        noRemindLayout = view.findViewById(SdkUtils.getResourceId("wy_no_remind_again_ll", "id"));
        bindPhoneButton.setOnClickListener(this);
        continueLoginButton.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);
        // contains matches substrings, so mobile_must and combined values such as
        // mobile_must&real_name both jump straight to binding; the style calls below still run
        // afterwards.
        if (SdkConfig.loginActions.contains("mobile_must")) {
            goToBindPhone();
        }
        ViewStyleUtils.applyRoundedBackground(bindPhoneLayout);
        ViewStyleUtils.applyTintColor(continueLoginButton);
        ViewStyleUtils.applyTintColor(bindPhoneButton);
    }

    private void goToBindPhone() {
        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        // BindPhoneFragment.onCreate reads the account back under this same string-resource key.
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        bindPhoneFragment.setArguments(bundle);
        BindPhoneApi bindPhoneApi = new BindPhoneApiImpl();
        // The presenter registers itself on the fragment
        new BindPhonePresenterImpl(bindPhoneFragment, bindPhoneApi);
        // Swaps the bind screen into the wy_base_fragment container that hosts each screen of this
        // flow.
        FragmentUtils.replaceFragment(getFragmentManager(), bindPhoneFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    private void toggleNoRemind() {
        // Flips the flag and swaps the checkbox drawable to match, so the image always mirrors
        // noRemindAgain.
        if (noRemindAgain) {
            noRemindAgain = false;
            noRemindImage.setImageResource(SdkUtils.getResourceId("wy_iv_select_false", "drawable"));
        } else {
            noRemindAgain = true;
            noRemindImage.setImageResource(SdkUtils.getResourceId("wy_iv_select_true", "drawable"));
        }
    }

    private void continueLogin() {
        // Only the exact values mobile&real_name and mobile&real_name_must lead to the real-name
        // screen, the second with isCoerce true; any other value, or an empty one, ends login as a
        // success with an empty phone string.
        if (!TextUtils.isEmpty(SdkConfig.loginActions)) {
            switch (SdkConfig.loginActions) {
                case "mobile&real_name":
                    goToRealName(userInfo, false);
                    return;
                case "mobile&real_name_must":
                    goToRealName(userInfo, true);
                    return;
            }
        }
        finishLogin(true, userInfo, "");
    }

    public void goToRealName(UserInfo userInfo, boolean isCoerce) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        // RealNameFragment receives the account and the isCoerce flag under string-resource keys,
        // then replaces this prompt in the shared container.
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    public void finishLogin(boolean isSuccess, UserInfo accInfo, String bindPhone) {
        // Passes the success flag, account and bound phone to WyMiddle unchanged, which ends the
        // login flow.
        WyMiddle.removeLoginView(isSuccess, accInfo, bindPhone);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noRemindAgain = false;
        // Runs after onCreateView, so noRemindImage already exists when it is reset here.
        noRemindImage.setImageResource(SdkUtils.getResourceId("wy_iv_select_false", "drawable"));
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved at runtime from resource names, so these names must match the ones
        // looked up in initViews.
        if (v.getId() == SdkUtils.getResourceId("wy_bind_phone_btn", "id")) {
            goToBindPhone();
        } else if (v.getId() == SdkUtils.getResourceId("wy_continue_login_btn", "id")) {
            continueLogin();
        } else if (v.getId() == SdkUtils.getResourceId("wy_no_remind_again_ll", "id")) {
            toggleNoRemind();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_ask_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is saved on every destroy, so an unchecked prompt overwrites an earlier true;
        // the timestamp is stored only when the flag is true.
        CacheUtils.getInstance().putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), noRemindAgain);
        if (noRemindAgain) {
            CacheUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below never receives
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key-down returns false and is left to other handlers; returning true only for the
        // release is what stops back from leaving this prompt.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the back key release
                return (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode);
            }
        });
    }
}
