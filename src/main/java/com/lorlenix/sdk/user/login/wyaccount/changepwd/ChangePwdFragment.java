/*
 * Lets the user change the signed-in account's password: it inflates the dialog layout, shows the
 * account name from SdkConfig, and passes the finish tap to a presenter that reads both passwords
 * back through getOldPassword and getNewPassword. A presenter must be attached with setPresenter
 * before the finish button is tapped; otherwise isPresenterReady logs and toasts a warning instead
 * of submitting. Two eye icons switch each password field between masked and plain text. The close
 * icon removes the login view and expands the sidebar, and releasing the back key is swallowed
 * while the screen is focused.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class ChangePwdFragment extends BaseFragment implements ChangePwdView, View.OnClickListener {

    private LinearLayout changePwdLayout;
    private TextView titleView;
    private TextView accountView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private ImageView newPwdToggle;
    private ImageView oldPwdToggle;
    private Button finishButton;
    private ImageView closeButton;
    private ImageView backButton3;
    private ChangePwdPresenterContract presenter;
    /**
     * True while the old password shows as plain text; since it starts false, the first tap on its
     * eye icon reveals the text.
     */
    private boolean oldPwdHidden = false;
    /**
     * Same meaning for the new-password field and its eye icon.
     */
    private boolean newPwdHidden = false;

    /**
     * Binds every widget by a resource id resolved by name at run time and wires the click
     * targets; onCreateView calls it, and the getters and onClick depend on it because all view
     * fields start null.
     */
    private void initViews(View view) {
        changePwdLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_change_pwd_ll", "id"));
        titleView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        accountView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_account_tv", "id"));
        oldPwdEdit = (EditText) view.findViewById(SdkUtils.getResourceId("wy_old_pwd_tv", "id"));
        newPwdEdit = (EditText) view.findViewById(SdkUtils.getResourceId("wy_new_pwd_tv", "id"));
        newPwdToggle = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_iv_psd_un_look", "id"));
        oldPwdToggle = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_iv_old_psd_un_look", "id"));
        finishButton = (Button) view.findViewById(SdkUtils.getResourceId("wy_finish_btn", "id"));
        closeButton = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_close_change_pwd_iv", "id"));
        backButton3 = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_back_iv", "id"));
        // The back arrow is hidden, so the close icon is the way off this screen that it offers.
        backButton3.setVisibility(View.GONE);

        closeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        newPwdToggle.setOnClickListener(this);
        oldPwdToggle.setOnClickListener(this);
        MarqueTextView.setupEditText(newPwdEdit);
        // Shows the account name held in SdkConfig.loginAccount at the moment the view is built.
        accountView.setText(SdkConfig.loginAccount);

        ViewStyleUtils.applyRoundedBackground(changePwdLayout);
        ViewStyleUtils.applyTintColor(finishButton);
    }

    /**
     * Guards submit: a null presenter produces a warning built from the parameter-error string
     * plus the class name, which is both logged and toasted, and false is returned.
     */
    private boolean isPresenterReady() {
        if (presenter == null) {
            String warningMessage = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string"))
                    + ",msg :" + ChangePwdFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.log(warningMessage);
            ToastUtil.show(warningMessage);
            return false;
        }
        return true;
    }

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public void setPresenter(ChangePwdPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getNewPassword() {
        // Trimmed, so spaces at either end do not count toward the presenter's minimum length: "
        // abc " becomes "abc", length 3.
        return newPwdEdit.getText().toString().trim();
    }

    @Override
    public String getOldPassword() {
        return oldPwdEdit.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By the time onActivityCreated runs, onCreateView has already called initViews, so
        // titleView is bound.
        titleView.setText(getString(SdkUtils.getResourceId("wy_change_pwd_title", "string")));
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared in turn; a view that matches none of
        // them is ignored.
        if (v.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
            if (isPresenterReady()) presenter.submit();
        } else if (v.getId() == SdkUtils.getResourceId("wy_close_change_pwd_iv", "id")) {
            closeChangePwd();
        } else if (v.getId() == SdkUtils.getResourceId("wy_iv_psd_un_look", "id")) {
            // A false flag means the text is masked, so the tap shows the look icon and plain text
            // and then flips the flag to true; the next tap restores the mask and the unlook icon.
            if (!newPwdHidden) {
                newPwdToggle.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                newPwdToggle.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPwdHidden = !newPwdHidden;
        } else if (v.getId() == SdkUtils.getResourceId("wy_iv_old_psd_un_look", "id")) {
            // Same toggle as above, for the old-password field and its own flag.
            if (!oldPwdHidden) {
                oldPwdToggle.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
                oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                oldPwdToggle.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            oldPwdHidden = !oldPwdHidden;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        final View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_change_pwd", "layout"), container, false);
        // The fragment handles touches on its root; the onTouch implementation comes from a
        // supertype, since this class defines none.
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A view receives key events only while it has focus, so the root is made focusable and
        // focused before its key listener is set.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Consume the released back key so it does not close this screen
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                // The back press (ACTION_DOWN) and every other key are left for normal handling.
                return false;
            }
        });
    }

    @Override
    public void closeChangePwd() {
        // Removes the login view, then expands the sidebar; on a successful change the presenter
        // calls this and then removes the sidebar.
        WyMiddle.removeLoginView(true, null, "");
        CenterMagnetView.expandSidebar();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void popBack() {
        // Pops the top entry of the hosting fragment manager's back stack.
        getFragmentManager().popBackStack();
    }
}
