/*
 * Shows the phone login form and turns its two buttons into presenter calls; the presenter then
 * reads the inputs back and drives the screen through the view methods. Taps on login and
 * send-code reach presenter.login() and presenter.sendSmsCode() only once a presenter has been
 * set. A successful code request comes back as startCountDown, which locks the send button for a
 * countdown. A login ends either in WyMiddle.removeLoginView or by replacing the shared container
 * with the bind-phone or real-name screen. An optional phone-number argument pre-fills the form.
 */
package com.lorlenix.sdk.user.login.phone;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ToastUtil;

public class PhoneLoginFragment extends BaseFragment implements PhoneLoginView, View.OnClickListener {
    private EditText phoneEdit, codeEdit;
    private Button sendCodeButton;
    private Button loginButton;
    private View splitLine;
    private LoginPresenter presenter;
    private String initialPhone;
    /**
     * Countdown length in seconds; startCountDown multiplies it by 1000, so 60 gives a 60000 ms
     * timer ticking every 1000 ms.
     */
    private int countDownSeconds = 60;
    private CountDownTimer countDownTimer;
    private LinearLayout rootLayout;
    /**
     * Puts the send button back after the countdown: re-enables it, returns it to the width saved
     * in startCountDown, restores the blue drawable, tint and white text with the re-send label,
     * and hides the split line. The width is changed on the LayoutParams object in place, so
     * requestLayout is needed for the new width to be measured.
     */
    private void restoreSendButton(final int originalWidth) {
        sendCodeButton.setEnabled(true);
        ((LinearLayout.LayoutParams)sendCodeButton.getLayoutParams()).width = originalWidth;
        sendCodeButton.setBackground(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_shape_btn_blue_bg", "drawable")));
        ViewStyleUtils.applyTintColor(sendCodeButton);
        sendCodeButton.setTextColor(Color.WHITE);
        sendCodeButton.requestLayout();
        sendCodeButton.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_send_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }
    private void bindViews(View view) {
        phoneEdit = view.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
        codeEdit = view.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
        loginButton = view.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
        rootLayout=view.findViewById(SdkUtils.getResourceId("wy_fragment_phone_login_ly", "id"));
        sendCodeButton = view.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
        splitLine = view.findViewById(SdkUtils.getResourceId("wy_split_line_view", "id"));
        MarqueTextView.setupEditText(codeEdit);
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        ViewStyleUtils.applyRoundedBackground(rootLayout);
        ViewStyleUtils.applyTintColor(sendCodeButton);
        ViewStyleUtils.applyTintColor(loginButton);

    }
    /**
     * Guards both click paths. The presenter arrives only through setPresenter, which
     * PhoneLoginPresenter's constructor calls, so a tap before that logs and toasts an error
     * instead of throwing.
     */
    private boolean checkPresenter() {
        if (presenter == null) {
            String errorMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + PhoneLoginFragment.class.getSimpleName() + " " + "mPresenter is null";
            LogUtil.logError(errorMsg);
            ToastUtil.show(errorMsg);
            return false;
        }
        return true;
    }
    public PhoneLoginFragment() {}
    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }
    @Override
    public void startCountDown() {
        // Disabling the button means no second sendSmsCode can start another timer until onFinish
        // re-enables it. The text starts at the full count, "60", before the first tick.
        splitLine.setVisibility(View.VISIBLE);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(Color.BLACK);
        sendCodeButton.setBackgroundColor(Color.WHITE);
        sendCodeButton.setText(countDownSeconds + "");
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)sendCodeButton.getLayoutParams();
        // The current width is captured before it is overwritten so that onFinish can restore it;
        // the countdown width comes from a dimension resource.
        final int originalWidth = layoutParams.width;
        layoutParams.width = (int)SdkUtils.getDimension(SdkUtils.getResourceId("wy_count_down_width", "dimen"));
        sendCodeButton.requestLayout();
        // The timer is kept so that it stops with the view.
        countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows "59".
                sendCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                restoreSendButton(originalWidth);
            }
        }.start();
    }
    @Override
    public void openRealNameFragment(UserInfo userInfo) {
        // Hands the logged-in user to the real-name screen as a Parcelable under a key read from a
        // string resource, then swaps that screen into the wy_base_fragment container.
        // openBindPhoneFragment uses the same key and container.
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void finishLogin(boolean success, UserInfo userInfo, String errorMsg) {
        WyMiddle.removeLoginView(success, userInfo, errorMsg);
    }

    @Override
    public String getPhoneNumber() {
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public void openBindPhoneFragment(UserInfo userInfo) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }
    @Override
    public String getVerificationCode() {
        return codeEdit.getText().toString().trim();
    }
    @Override
    public void showInputError(String error) {
        ToastUtil.show(error);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The form exists by now because onActivityCreated follows onCreateView, which bound
        // phoneEdit; initialPhone was read from the arguments in onCreate.
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneEdit.setText(initialPhone);
        }
    }
    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at each click and compared with the clicked view's id.
        if (v.getId() == SdkUtils.getResourceId("wy_login_btn", "id")) {
            if (checkPresenter()) {
                presenter.login();
            }
        } else if (v.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            if (checkPresenter()) {
                presenter.sendSmsCode();
            }
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, initialPhone stays null and the phone field is left empty.
        if (getArguments() != null) {
            initialPhone = getArguments().getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_phone_num", "string")));
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_phone_login", "layout"), container, false);
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is null until a successful code request has started a countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }
}
