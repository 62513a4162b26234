package com.lorlenix.sdk.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginUser;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A game as it embeds the SDK (lifecycle forwarded, init done), and the login dialog as a player sees it. */
final class LoginTestSupport {

    private LoginTestSupport() {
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

    /** A fresh SDK state in a started game activity (WySDK.onCreate/onResume/init, as the game calls them). */
    static ActivityController<Activity> startGame() throws Exception {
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
        SdkConfig.loginUid = null;
        SdkConfig.loginToken = null;
        SdkConfig.agreementChecked = false;
        // the guest screen saves a picture of the new account; the player allows storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        WySDK.onCreate(activity);
        WySDK.onResume(activity);
        Recorder<String> init = new Recorder<>();
        WySDK.init("1001", "secret", activity, false, init);
        TestBackend.waitFor(init::answered, 15000);
        if (init.successes.isEmpty()) {
            throw new AssertionError("init failed: " + init.failures);
        }
        return controller;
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

    /** A view of the login dialog by its resource name, once it is on screen. */
    @SuppressWarnings("unchecked")
    static <V extends View> V view(String idName) {
        int id = SdkUtils.getResourceId(idName, "id");
        final View[] found = new View[1];
        TestBackend.waitFor(() -> {
            LoginViewDialogFrame frame = dialog();
            View root = frame == null ? null : frame.getView();
            found[0] = root == null ? null : root.findViewById(id);
            return found[0] != null && found[0].isShown();
        }, 10000);
        return (V) found[0];
    }

    static boolean shows(String idName) {
        LoginViewDialogFrame frame = dialog();
        View root = frame == null ? null : frame.getView();
        View v = root == null ? null : root.findViewById(SdkUtils.getResourceId(idName, "id"));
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

    /** Ticks the agreement box on the first login screen. */
    static void tickAgreement() {
        click("wy_user_privacy_select_iv");
    }

    static String string(String name) {
        return SdkUtils.getStringById(SdkUtils.getResourceId(name, "string"));
    }

    static String lastToast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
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
}
