/*
 * Runs the phone-based password recovery screen, where the user enters a phone number, requests an
 * SMS code, then submits the code with a new password. The presenter drives each step: it reads
 * input through getPhone, getCode and getPassword, and calls back startCountDown, showMsg or
 * showAccountInfo. An optional phone number from the fragment arguments is kept in onCreate and
 * filled into the form once the views exist. After a successful reset the form is swapped for the
 * account and password, and the return button replaces this fragment with the login screen,
 * carrying the account along.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountModel;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountPresenter;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

/**
 * Acts as the view side of the presenter contract and as the single click listener for the four
 * controls registered in bindViews. The presenter is not created here; it arrives through
 * setPresenter, which RecoverPwdPresenterImpl's constructor calls.
 */
public class RecoverPwdFragment extends BaseFragment implements RecoverPwdView,
		View.OnClickListener {
	// 用户点击显示密码图片标识
	private boolean passwordVisible = false;

	// 验证码倒计时
	private int countDownSeconds = 60;
	/**
	 * Created by each startCountDown call and kept so that onDestroyView can cancel it, which
	 * stops ticks from touching views after they are destroyed.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Stays null until a presenter attaches itself, so checkPresenter guards both network actions.
	 */
	private RecoverPwdPresenter presenter;
	private LinearLayout recoverPwdLayout;
	/**
	 * The first three layouts hold the input form. The last two stay hidden until showAccountInfo
	 * swaps them in.
	 */
	private LinearLayout enterPhoneLayout, enterPwdLayout, enterCodeLayout, accountLayout, passwordLayout;
	private Button returnLoginButton, finishButton, getCodeButton;
	private ImageView passwordToggleIcon;
	private EditText passwordEdit, phoneEdit, codeEdit;
	private View splitLine;
	private TextView accountText, passwordText;
	/**
	 * phoneNumber is read from the arguments in onCreate. account is set only by showAccountInfo,
	 * so openLoginPage passes null if return-to-login is pressed before a successful reset.
	 */
	private String phoneNumber, account;

	/**
	 * 验证码发送成功后
	 */
	@Override
	public void startCountDown() {
		// Disabling the button blocks a second code request while a timer runs, because onClick
		// reaches requestCode only through this button. restoreGetCodeButton re-enables it.
		splitLine.setVisibility(View.VISIBLE);
		getCodeButton.setEnabled(false);
		getCodeButton.setTextColor(Color.BLACK);
		getCodeButton.setBackgroundColor(Color.WHITE);
		getCodeButton.setText(String.valueOf(countDownSeconds));
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
		// The width before widening is captured here and reaches onFinish through the closure, so
		// the button gets back its own layout width instead of keeping the countdown width.
		final int originalWidth = params.width;
		params.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_count_down_width", "dimen"));
		getCodeButton.requestLayout();
		// With countDownSeconds = 60 this ticks once a second for 60000 ms. Each new request
		// starts a fresh timer; it is cancelled when the view is destroyed.
		countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so for example 59400 ms left shows "59".
				getCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				restoreGetCodeButton(originalWidth);
			}
		};
		countDownTimer.start();
	}

	@Override
	public void setPresenter(RecoverPwdPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showMsg(String msg) {
		ToastUtil.show(msg);
	}

	@Override
	public void popBack() {
		getFragmentManager().popBackStack();
	}

	/**
	 * 密码设置完成
	 * 
	 * @param account
	 * @param password
	 */
	@Override
	public void showAccountInfo(String account, String password) {
		// Kept for openLoginPage, which hands it to the login screen.
		this.account = account;
		// Hides every input row and the finish button, so the form cannot be submitted again once
		// the result is shown.
		finishButton.setVisibility(View.GONE);
		enterPhoneLayout.setVisibility(View.GONE);
		enterPwdLayout.setVisibility(View.GONE);
		enterCodeLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		returnLoginButton.setVisibility(View.VISIBLE);
		accountText.setText(account);
		passwordText.setText(password);
	}

	/**
	 * 倒计时结束，恢复获取验证码按钮
	 */
	private void restoreGetCodeButton(int originalWidth) {
		getCodeButton.setEnabled(true);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
		params.width = originalWidth;
		// The blue drawable and tint are reapplied here because startCountDown replaced the
		// background with plain white.
		getCodeButton.setBackground(SdkUtils.getAppContext().getResources()
				.getDrawable(SdkUtils.getResourceId("wy_shape_btn_blue_bg", "drawable")));
		ViewStyleUtils.applyTintColor(getCodeButton);
		getCodeButton.setTextColor(Color.WHITE);
		getCodeButton.requestLayout();
		// The label becomes the resend text rather than the label the layout started with.
		getCodeButton.setText(SdkUtils
				.getStringById(SdkUtils.getResourceId("wy_re_send_verification_code", "string")));
		splitLine.setVisibility(View.GONE);
	}

	/**
	 * Every view field is assigned only here, so this must run before any other method uses them;
	 * onCreateView calls it right after inflation.
	 */
	private void bindViews(View view) {
		recoverPwdLayout = view.findViewById(SdkUtils.getResourceId("wy_recover_pwd_ll", "id"));
		TextView title = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
		enterPhoneLayout = view.findViewById(SdkUtils.getResourceId("wy_enter_phone_num_ll", "id"));
		enterPwdLayout = view.findViewById(SdkUtils.getResourceId("wy_enter_pwd_ll", "id"));
		enterCodeLayout = view.findViewById(SdkUtils.getResourceId("wy_enter_verification_code_ll", "id"));
		accountLayout = view.findViewById(SdkUtils.getResourceId("wy_account_ll", "id"));
		passwordLayout = view.findViewById(SdkUtils.getResourceId("wy_wy_password_ll", "id"));
		passwordToggleIcon = view.findViewById(SdkUtils.getResourceId("wy_iv_psd_un_look", "id"));
		passwordEdit = view.findViewById(SdkUtils.getResourceId("wy_pwd_et", "id"));
		returnLoginButton = view.findViewById(SdkUtils.getResourceId("wy_return_login_btn", "id"));
		finishButton = view.findViewById(SdkUtils.getResourceId("wy_finish_btn", "id"));
		phoneEdit = view.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
		codeEdit = view.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
		getCodeButton = view.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
		splitLine = view.findViewById(SdkUtils.getResourceId("wy_split_line_view", "id"));
		accountText = view.findViewById(SdkUtils.getResourceId("wy_account_tv", "id"));
		passwordText = view.findViewById(SdkUtils.getResourceId("wy_password_tv", "id"));

		// All four controls share onClick, which tells them apart by view id.
		returnLoginButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		passwordToggleIcon.setOnClickListener(this);
		MarqueTextView.setupEditText(passwordEdit);
		MarqueTextView.setupEditText(codeEdit);

		// 背景修改
		ViewStyleUtils.applyRoundedBackground(recoverPwdLayout);
		ViewStyleUtils.applyTintColor(getCodeButton);
		ViewStyleUtils.applyTintColor(finishButton);
		ViewStyleUtils.applyTintColor(returnLoginButton);
	}

	/**
	 * check null
	 * 
	 * @return
	 */
	private boolean checkPresenter() {
		// When no presenter is attached, this logs and toasts the error and returns false, and the
		// caller then skips its request.
		boolean result = true;
		if (presenter == null) {
			result = false;
			String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string"))
					+ ",msg :" + RecoverPwdFragment.class.getSimpleName() + " mPresenter is null";
			LogUtil.logError(msg);
			ToastUtil.show(msg);
		}
		return result;
	}

	/**
	 * Sets no arguments. To prefill the phone, a caller must supply a bundle keyed by the
	 * wy_key_phone_num string before onCreate runs.
	 */
	public static RecoverPwdFragment newInstance() {
		RecoverPwdFragment recoverPwdFragment = new RecoverPwdFragment();
		return recoverPwdFragment;
	}

	/**
	 * 打开登录页面
	 */
	private void openLoginPage() {
		// 显示登录页面
		WyAccountRegisterOrLoginFragment wyAccountRegisterFragment = WyAccountRegisterOrLoginFragment
				.newInstance();
		// The login fragment's keys are themselves string resources, so the keys written here must
		// match the ones it reads.
		Bundle bundle = new Bundle();
		bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")),
				true);
		bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_wk_account", "string")),
				account);
		wyAccountRegisterFragment.setArguments(bundle);
		WyAccountModel model = new WyAccountModel();
		// The presenter is not kept here; the new fragment and model are simply handed to its
		// constructor before the replace.
		new WyAccountPresenter(wyAccountRegisterFragment, model);
		// Replaces whatever occupies the wy_base_fragment container with the login screen.
		FragmentUtils.replaceFragment(getFragmentManager(), wyAccountRegisterFragment,
				SdkUtils.getResourceId("wy_base_fragment", "id"));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The prefill happens here rather than in onCreate, because phoneEdit is bound only in
		// onCreateView, which runs after onCreate.
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneEdit.setText(phoneNumber);
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch resolves a resource id by name and compares it with the clicked view's id,
		// and the first match wins.
		if (view.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
			if (checkPresenter()) {
				presenter.submitReset();
			}
		} else if (view.getId() == SdkUtils.getResourceId("wy_return_login_btn", "id")) {
			openLoginPage();
		} else if (view.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) {
			if (checkPresenter()) {
				presenter.requestCode();
			}
		} else if (view.getId() == SdkUtils.getResourceId("wy_iv_psd_un_look", "id")) {
			if (!passwordVisible) {// 现在是隐藏，点击要显示
				passwordToggleIcon.setImageResource(
						SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {// 现在是显示，点击要隐藏
				passwordToggleIcon.setImageResource(
						SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Flipping the flag after either branch keeps it in step with the icon and
			// transformation just applied.
			passwordVisible = !passwordVisible;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments may be absent, for example after newInstance. phoneNumber then stays null
		// and the prefill is skipped.
		Bundle bundle = getArguments();
		if (bundle != null) {
			phoneNumber = bundle.getString(SdkUtils
					.getStringById(SdkUtils.getResourceId("wy_key_phone_num", "string")));
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_recover_pwd", "layout"),
				container, false);
		view.setOnTouchListener(this);
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Taking focus lets the root view receive the key events for the listener set below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only for the release of the back key, which marks that event as
				// handled. The back press-down and all other keys return false.
				return event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer is null if no code was ever sent.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public String getPhone() {
		// All three getters trim, so input of only spaces becomes empty, and the presenter
		// validates these trimmed values.
		return phoneEdit.getText().toString().trim();
	}

	@Override
	public String getCode() {
		return codeEdit.getText().toString().trim();
	}

	@Override
	public String getPassword() {
		return passwordEdit.getText().toString().trim();
	}

}
