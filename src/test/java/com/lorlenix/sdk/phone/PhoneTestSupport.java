package com.lorlenix.sdk.phone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.db.UserInfoCursor;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginUser;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.user.login.fast.OneClickLoginManager;
import com.lorlenix.sdk.user.login.fast.OneClickUtils;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vendor.login.oneclick.OneClickSdk;

/** A game that embeds the SDK (lifecycle forwarded, init done) and the login dialog as a player sees it. */
final class PhoneTestSupport {

    private PhoneTestSupport() {
    }

    /** A game callback that records what it was told. */
    static final class Recorder<T> implements CallBackListener<T> {
        final List<T> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            successes.add(result);
        }

        @Override
        public void onFail(String msg) {
            failures.add(msg);
        }

        boolean answered() {
            return !successes.isEmpty() || !failures.isEmpty();
        }
    }

    /**
     * A fresh SDK state in a started game activity (WySDK.onCreate/onResume/init, as the game calls them). The SIM
     * of the one-click stand-ins is the given phone number, or none.
     */
    static Activity startGame(String simPhone) throws Exception {
        if (simPhone == null) {
            System.clearProperty(PhoneNumberAuthHelper.SIM_PHONE_PROPERTY);
        } else {
            System.setProperty(PhoneNumberAuthHelper.SIM_PHONE_PROPERTY, simPhone);
        }
        SdkUtils.init(RuntimeEnvironment.getApplication());
        // singletons and session fields outlive a test in Robolectric's sandbox
        setStatic(CacheUtils.class, "instance", null);
        setStatic(SdkUtils.class, "lastClickTime", 0L);
        setStatic(LoginViewDialogFrame.class, "sInstance", null);
        LoginViewDialogFrame.sAutoDismiss = false;
        LoginViewDialogFrame.sCancelable = true;
        setStatic(WyMiddle.class, "sLoginView", null);
        setStatic(WyMiddle.class, "sIsLoginSuccess", false);
        setStatic(WyMiddle.class, "sIsLogout", false);
        setStatic(WyMiddle.class, "isClickLogin", false);
        setStatic(WyMiddle.class, "connectTimes", 0);
        WyMiddle.isEnableOneClick = false;
        WyMiddle.mOneClickLoginCallBackListener = null;
        setStatic(OneClickUtils.class, "instance", null);
        setStatic(OneClickLoginManager.class, "instance", null);
        setStatic(PhoneNumberAuthHelper.class, "instance", null);
        setStatic(OneClickSdk.class, "instance", null);
        WySDK.sCallBackListenerRealName = null;
        WySDK.sRegisterAccountListener = null;
        WySDK.sSwitchAccountListener = null;
        SdkConfig.loginUid = null;
        SdkConfig.loginToken = null;
        SdkConfig.loginActions = "";
        SdkConfig.agreementChecked = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WySDK.onCreate(activity);
        WySDK.onResume(activity);
        Recorder<String> init = new Recorder<>();
        WySDK.init("1001", "secret", activity, false, init);
        TestBackend.waitFor(init::answered, 15000);
        if (init.successes.isEmpty()) {
            throw new AssertionError("init failed: " + init.failures);
        }
        // the one-click services answer their checks on the main thread after init
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The login dialog now shown, or null. */
    static LoginViewDialogFrame dialog() {
        try {
            Field f = LoginViewDialogFrame.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            return (LoginViewDialogFrame) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View find(String idName) {
        LoginViewDialogFrame frame = dialog();
        View root = frame == null ? null : frame.getView();
        return root == null ? null : root.findViewById(SdkUtils.getResourceId(idName, "id"));
    }

    /** A view of the login dialog by its resource name, once it is on screen. */
    @SuppressWarnings("unchecked")
    static <V extends View> V view(String idName) {
        TestBackend.waitFor(() -> {
            View v = find(idName);
            return v != null && v.isShown();
        }, 10000);
        return (V) find(idName);
    }

    static boolean shows(String idName) {
        View v = find(idName);
        return v != null && v.isShown();
    }

    static void click(String idName) {
        view(idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(String idName, String text) {
        TextView v = view(idName);
        v.setText(text);
    }

    static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    static String string(String name) {
        return SdkUtils.getStringById(SdkUtils.getResourceId(name, "string"));
    }

    static String lastToast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the first login screen (agreement ticked) to the phone-login screen. */
    static void openPhoneLogin(Activity activity, Recorder<com.lorlenix.sdk.api.info.WyUserInfo> login) {
        WySDK.login(activity, login);
        ShadowLooper.idleMainLooper();
        click("wy_user_privacy_select_iv");
        click("wy_mobile_login_iv");
    }

    /** Asks for an SMS code on the screen shown and waits until the server has sent it. */
    static String requestCode(BackendServer server, String phone) {
        type("wy_phone_num_et", phone);
        click("wy_get_verification_code_btn");
        TestBackend.waitFor(() -> server.getSmsCode(phone) != null
                && !view("wy_get_verification_code_btn").isEnabled(), 10000);
        return server.getSmsCode(phone);
    }

    /** The accounts saved on the device, latest first. */
    static List<UserInfo> saved() {
        List<UserInfo> list = new ArrayList<>();
        UserInfoCursor cursor = new UserInfoCursor(AccountDao.queryAccounts());
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(cursor.getUserInfo());
        }
        cursor.close();
        return list;
    }

    /** An account the server knows (made with the SDK's own register request), as {uid, token}. */
    static String[] serverAccount(String name, String pwd) {
        final ResultLoginUser[] user = new ResultLoginUser[1];
        final boolean[] done = new boolean[1];
        ApiRequestManager.getInstance().register(RequestBuilder.getInstance().buildRegisterBody(name, PasswordUtil.encrypt(pwd)),
                new WyObserver<ResponseBody>("") {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        super.onNext(body);
                        ResultLoginBody result = getBody(ResultLoginBody.class);
                        user[0] = result == null ? null : result.getUser();
                        done[0] = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        done[0] = true;
                    }
                });
        TestBackend.waitFor(() -> done[0], 10000);
        assertNotNull("register " + name, user[0]);
        return new String[]{user[0].getId(), user[0].getToken()};
    }

    /** A player who played on this device before: known to the server and saved, so WySDK.login logs in silently. */
    static String[] savedPlayer(String name, String pwd) {
        String[] account = serverAccount(name, pwd);
        AccountDao.saveAccount(account[0], name, PasswordUtil.encrypt(pwd), account[1], "1", "");
        return account;
    }
}
