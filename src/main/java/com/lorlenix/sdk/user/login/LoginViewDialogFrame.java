/*
 * The login dialog: one shared DialogFragment that hosts each login sub-screen in its
 * wy_base_fragment container. show2 records the openType code and shows the dialog. onCreate then
 * builds a LoginPresenterImpl around a new LoginModelImpl and sends the code to one presenter
 * action, which calls back into the show methods here. Each show method builds the screen
 * fragment, fills its arguments and in some cases its presenter, then swaps it in through
 * showFragment. closeLogin and the error paths pass the outcome to WyMiddle.removeLoginView, and
 * onRemove dismisses and drops the shared instance.
 */
package com.lorlenix.sdk.user.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.first.FirstLoginFragment;
import com.lorlenix.sdk.user.login.first.FirstLoginModel;
import com.lorlenix.sdk.user.login.first.FirstLoginPresenterImpl;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.phone.bind.BindPhoneApiImpl;
import com.lorlenix.sdk.user.login.phone.bind.BindPhoneFragment;
import com.lorlenix.sdk.user.login.phone.bind.BindPhonePresenterImpl;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.user.login.second.select.AccountRepository;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginAccountFragment;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginPresenter;
import com.lorlenix.sdk.user.login.wyaccount.WyPrivacyPolicyFragment;
import com.lorlenix.sdk.user.login.wyaccount.changepwd.ChangePwdFragment;
import com.lorlenix.sdk.user.login.wyaccount.changepwd.ChangePwdPresenter;
import com.lorlenix.sdk.user.login.wyaccount.changepwd.ChangePwdRequestImpl;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

public class LoginViewDialogFrame extends BaseDialogFragment implements LoginView {
    /**
     * Static, so the value from the latest show2 call outlives the dialog instance.
     */
    public static boolean sCancelable = true;
    public static boolean sAutoDismiss;
    private static volatile LoginViewDialogFrame sInstance;
    private LoginPresenter presenter;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the instance.
     */
    private Handler handler = new Handler();
    /**
     * Runs checkToken from the handler, so the token login starts after the current start() call
     * has returned.
     */
    private Runnable checkTokenRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.checkToken();//自动登录
        }
    };


    /**
     * Must be set by show2 before onCreate; an empty value stops dispatch and only shows an error
     * toast.
     */
    private String openType = "";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showFragment(Fragment targetFragment){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops whatever fragment was in the container, so only the latest screen is kept.
        // getChildFragmentManager on framework fragments needs API 17, which the annotation
        // records.
        ft.replace(SdkUtils.getResourceId("wy_base_fragment","id"), targetFragment);
        // commit() schedules the transaction; it is carried out later on the main thread.
        ft.commit();
    }

    private void dispatchOpenType(String openType) {
        LoginModelImpl loginRepository=new LoginModelImpl();
        // The presenter's constructor calls setPresenter on this view, which fills the presenter
        // field checked next.
        new LoginPresenterImpl(this, loginRepository);
        if (!hasPresenter()) {
            return ;
        }
        //0:打开，调用presenter.start()，初始化登陆方式(有帐号或无帐号，对应登陆界面或注册界面)
        //1：显示切换帐号界面
        //2：显示修改密码界面
        //3：显示绑定手机号界面
        //4：显示实名认证界面
        //5：显示询问绑定手机号界面
        //6：显示隐私协议界面
        switch (Integer.valueOf(openType)) {
            // A non-numeric openType makes Integer.valueOf throw NumberFormatException. Numbers
            // outside 0 to 6 show the parameter-error toast and remove the login view as a
            // failure.
            case 0:
                presenter.start();
                break;
            case 1:
                //1：显示切换帐号界面
                presenter.onAccountSelect();
                break;
            case 2:
                //2：显示修改密码界面
                presenter.onChangePassword();
                break;
            case 3:
                //3：显示绑定手机界面
                presenter.onBindPhone();
                break;
            case 4:
                //4：显示实名认证界面
                presenter.onRealNameCheck();
                break;
            case 5:
                //5：显示询问绑定手机号界面
                presenter.onAskBindPhone();
                break;
            case 6:
                //6：显示隐私协议界面
                presenter.onPrivacyPolicy();
                break;
            default:
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error","string")));
                WyMiddle.removeLoginView(false, null, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error","string")));
                break;
        }
    }

    /**
     * When the presenter is missing, it shows the error and closes the login as a failure, so
     * callers only need to return.
     */
    private boolean hasPresenter(){
        boolean hasPresenter = true;
        if(presenter == null){
            hasPresenter = false;
            String errMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error","string"))
                    + ",msg :" + LoginViewDialogFrame.class.getSimpleName() + " mPresenter is null";
            ToastUtil.show(errMsg);
            closeLogin(false, null, errMsg);
        }

        return hasPresenter;

    }

    /**
     * Lazily creates the one shared dialog; onRemove clears it, so the next call builds a new one.
     */
    public static LoginViewDialogFrame getInstance() {
        if (sInstance == null) {
            synchronized (LoginViewDialogFrame.class) {
                if (sInstance == null) {
                    sInstance = new LoginViewDialogFrame();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param activity   调用登录的Activity
     * @param openType   0:打开登录界面<br/>
     *                   1：显示切换帐号界面<br/>
     *                   2：显示修改密码界面<br/>
     *                   3：显示绑定手机号界面<br/>
     *                   4：显示实名认证界面<br/>
     *                   5：显示询问绑定手机号界面<br/>
     *                   6：显示隐私协议界面
     * @param cancelable 是否可以被取消
     */
    public void show2(Activity activity, String openType, boolean cancelable) {
        this.openType = openType;
        sCancelable = cancelable;
        if(activity!=null){
            // Shown with openType as the fragment tag. The dialog is then made non-cancelable, and
            // the cancelable argument is kept only in sCancelable.
            sInstance.show(activity.getFragmentManager(), openType);
            sInstance.setCancelable(false);
        }else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error","string")));
            LogUtil.log("登录参数异常：activity is null.");
        }


    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void closeLogin(boolean success, UserInfo loginedUser, String msg) {
        WyMiddle.removeLoginView(success,loginedUser,msg);
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showFirstLogin() {
        FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
        FirstLoginModel model = new FirstLoginModel();
        new FirstLoginPresenterImpl(firstLoginFragment, model);

          showFragment(firstLoginFragment);
    }

    @Override
    public void showSwitchAccount(UserInfo loginedUser) {
        SwitchLoginAccountFragment loginAccountFragment = SwitchLoginAccountFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info","string")), loginedUser);
        loginAccountFragment.setArguments(bundle);
        AccountRepository dataSource = new AccountRepository();
        new SwitchLoginPresenter(loginAccountFragment, dataSource);
          showFragment(loginAccountFragment);
    }

    @Override
    public void showBindPhone() {
        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        // No user is passed in, so the screen's user is rebuilt from the SdkConfig login uid,
        // account and token. The other text fields are empty strings and the time is now.
        UserInfo loginedUser=new UserInfo(SdkConfig.loginUid,SdkConfig.loginAccount,"",
                SdkConfig.loginToken,"","",System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info","string")), loginedUser);
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_result_action","string")), "none");//手动进入绑定手机号界面

        bindPhoneFragment.setArguments(bundle);
        //注入
        BindPhoneApiImpl userRepositoryImpl=new BindPhoneApiImpl();
        new BindPhonePresenterImpl(bindPhoneFragment,userRepositoryImpl);
          showFragment(bindPhoneFragment);
    }

    @Override
    public void showAskBindPhone(UserInfo loginedUser) {
        // Unlike the login, switch-account and bind-phone screens, ask-bind and real-name get no
        // presenter here; only the user goes in the arguments.
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info","string")), loginedUser);

        askBindPhoneFragment.setArguments(bundle);
          showFragment(askBindPhoneFragment);

    }

    @Override
    public void showRealNameView(UserInfo loginedUser) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info","string")), loginedUser);
        realNameFragment.setArguments(bundle);
          showFragment(realNameFragment);
    }

    @Override
    public void showChangePwd() {
        ChangePwdFragment changePwdFragment = ChangePwdFragment.newInstance();
        ChangePwdRequestImpl dataSource = new ChangePwdRequestImpl();
        new ChangePwdPresenter(changePwdFragment, dataSource);
          showFragment(changePwdFragment);//显示修改密码界面
    }

    @Override
    public void scheduleTokenCheck() {
        if(!hasPresenter()){
            return;
        }
        // A zero delay still queues the task on the handler, so checkToken runs after the current
        // call finishes, not inside start().
        handler.postDelayed(checkTokenRunnable, 0);
    }

    @Override
    public void showPrivacyPolicy() {
        WyPrivacyPolicyFragment wyPrivacyPolicyFragment = WyPrivacyPolicyFragment.newInstance();
          showFragment(wyPrivacyPolicyFragment);//显示隐私协议界面
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示背景，标题
        setStyle(DialogFragment.STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme","style"));
        // Dispatch runs in onCreate, before onCreateView inflates the container; the transactions
        // it commits are carried out later.
        if (!TextUtils.isEmpty(openType)) {
            dispatchOpenType(openType);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error","string")));
            LogUtil.log("登录参数异常：openType is null.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies the wy_base_fragment container that showFragment fills.
        return inflater.inflate(SdkUtils.getResourceId("wy_dialog_login","layout"), container, false);
    }

    //移除Login界面，释放LoginViewDialogFrame
    public void onRemove() {
        // Dismisses the shared instance and clears it, so a later getInstance builds a fresh
        // dialog with new state.
        if (sInstance != null) {
            sInstance.dismiss();
            sInstance = null;
        }
    }

}
