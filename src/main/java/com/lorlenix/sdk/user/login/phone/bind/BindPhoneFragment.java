/*
 * Collects a phone number and SMS code and binds them to the current account, acting as the view
 * for a presenter injected through setPresenter. Clicks go to the presenter, which reads getPhone
 * and getCode back, calls the API, and reports through startCountDown, showMsg and onBindSuccess.
 * After a successful bind or a tap on the close icon, closeBindPhone checks SdkConfig.loginActions
 * and UserCenterSidebarFrameLayout.needReloadOnShow. It then either opens the real-name screen or
 * ends login. While a sent code is pending, a 60-second timer disables the code button, and
 * restores it when the timer finishes.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class BindPhoneFragment extends BaseFragment implements BindPhoneView, View.OnClickListener {

    private UserInfo userInfo;
    /**
     * Length of the resend lockout in seconds; startCountDown multiplies it by 1000, giving a
     * 60000 ms timer with 1000 ms ticks.
     */
    private int countDown = 60;
    /**
     * Kept so onDestroyView can cancel it; each startCountDown replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    private TextView titleText;
    private Button getCodeButton;
    private Button finishButton;
    private ImageView closeImage;
    private View splitLine;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView backImage;
    /**
     * Null until setPresenter runs, so every click that needs it passes through checkPresenter
     * first.
     */
    private BindPhonePresenter bindPhonePresenter;
    private LinearLayout rootLayout;


    /**
     * Undoes startCountDown's styling: re-enables the button, restores the width captured before
     * the countdown, reapplies the blue drawable and tint, relabels it for resending, and hides
     * the split line.
     */
    private void resetCodeButton(int width) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        layoutParams.width = width;
        getCodeButton.setBackground(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_shape_btn_blue_bg", "drawable")));
        ViewStyleUtils.applyTintColor(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        // Needed because the width was changed on the existing params object rather than set
        // through setLayoutParams.
        getCodeButton.requestLayout();
        getCodeButton.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_send_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        titleText = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        getCodeButton = view.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
        finishButton = view.findViewById(SdkUtils.getResourceId("wy_finish_btn", "id"));
        splitLine = view.findViewById(SdkUtils.getResourceId("wy_split_line_view", "id"));
        closeImage = view.findViewById(SdkUtils.getResourceId("wy_close_bing_phone_iv", "id"));
        phoneEdit = view.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
        codeEdit = view.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
        rootLayout = view.findViewById(SdkUtils.getResourceId("wy_fragment_bind_phone_ly", "id"));
        ImageView logoImage = view.findViewById(SdkUtils.getResourceId("wy_logo_iv", "id"));
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        MarqueTextView.setupEditText(codeEdit);
        // With mobile_must anywhere in loginActions the close icon is hidden, leaving a successful
        // bind as the only path in this class to closeBindPhone.
        if (SdkConfig.loginActions.contains("mobile_must")) {
            closeImage.setVisibility(View.GONE);
        }
        backImage = view.findViewById(SdkUtils.getResourceId("wy_back_iv", "id"));
        ViewStyleUtils.applyRoundedBackground(rootLayout);
        ViewStyleUtils.applyTintColor(getCodeButton);
        ViewStyleUtils.applyTintColor(finishButton);
    }

    private boolean checkPresenter() {
        if (bindPhonePresenter != null) {
            return true;
        }
        // A missing presenter is both logged and shown as a toast, and the caller then skips its
        // request.
        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + BindPhoneFragment.class.getSimpleName() + " mPresenter is null";
        LogUtil.logError(msg);
        ToastUtil.show(msg);
        return false;
    }

    public static BindPhoneFragment newInstance() {
        BindPhoneFragment fragment = new BindPhoneFragment();
        return fragment;
    }

    private void closeBindPhone() {
        // When needReloadOnShow is set the real-name step is skipped and login ends directly.
        // Otherwise the four listed values lead to RealNameFragment, those ending in
        // real_name_must with isCoerce true, and any other value ends login as a success with an
        // empty phone string.
        if (!UserCenterSidebarFrameLayout.needReloadOnShow && !TextUtils.isEmpty(SdkConfig.loginActions)) {
            switch (SdkConfig.loginActions) {
                case "mobile&real_name":
                case "mobile_must&real_name":
                    goToRealName(userInfo, false);
                    return;
                case "mobile&real_name_must":
                case "mobile_must&real_name_must":
                    goToRealName(userInfo, true);
                    return;
            }
        }
        finishLogin(true, userInfo, "");
    }

    @Override
    public void startCountDown() {
        // Locks the button and shows the starting count, e.g. 60, at the narrower width read from
        // the wy_count_down_width dimension.
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(countDown + "");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Captured before being overwritten so onFinish can hand it to resetCodeButton; final
        // because the anonymous timer reads it.
        final int originalWidth = layoutParams.width;
        layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_count_down_width", "dimen"));
        getCodeButton.requestLayout();
        countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onFinish() {
                resetCodeButton(originalWidth);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns the remaining milliseconds into whole seconds, so 59400
                // ms shows as 59.
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }
        };

        countDownTimer.start();
    }

    public void goToRealName(UserInfo userInfo, boolean isCoerce) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        bindPhonePresenter = presenter;
    }

    public void finishLogin(boolean isSuccess, UserInfo accInfo, String bindPhone) {
        WyMiddle.removeLoginView(isSuccess, accInfo, bindPhone);
        // After the login view is removed, the sidebar is expanded again only when
        // needReloadOnShow is set.
        if (UserCenterSidebarFrameLayout.needReloadOnShow) {
            CenterMagnetView.expandSidebar();
        }
    }

    @Override
    public String getPhone() {
        // The trimmed text is what the presenter validates and sends.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    public void onBindSuccess() {
        // Raises the static reloadAfterBind flag before routing onward exactly as a close tap
        // would.
        UserCenterSidebarFrameLayout.reloadAfterBind = true;
        closeBindPhone();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This setText overload takes a string resource id, so the title is resolved from
        // resources.
        titleText.setText(SdkUtils.getResourceId("wy_bind_phone", "string"));
        // findViewById returns null when the layout lacks that id, hence the check; when present
        // the back icon is hidden.
        if (backImage != null) {
            backImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
            // uid comes from the passed account first, then SdkConfig.loginUid; if both are
            // empty the bind request is not sent.
            String uid = "";
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
                uid = userInfo.getUid();
            } else if (!TextUtils.isEmpty(SdkConfig.loginUid)) {
                uid = SdkConfig.loginUid;
            }
            if (!TextUtils.isEmpty(uid)) {
                if (checkPresenter()) {
                    bindPhonePresenter.bindPhone(uid);
                }
            } else {
                showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")));
            }
        } else if (v.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            // Requesting a code needs no uid, so only the presenter is checked here.
            if (checkPresenter()) {
                bindPhonePresenter.sendSmsCode();
            }
        } else if (v.getId() == SdkUtils.getResourceId("wy_close_bing_phone_iv", "id")) {
            closeBindPhone();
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
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is required for the back-key listener below to fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the back key release
                return (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown touches this view's button, so it stops with the view
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }
}
