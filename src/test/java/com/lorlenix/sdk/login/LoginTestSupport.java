package com.lorlenix.sdk.login;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginUser;
import com.lorlenix.sdk.testing.GameTestBase;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.RequestBuilder;

import java.lang.reflect.Field;

/** The login dialog as a player sees it (its phone screens too), and the game's login callback. */
public abstract class LoginTestSupport extends GameTestBase {

    /**
     * This recorder is passed to WySDK.login as the game's callback.
     */
    protected final Recorder<WyUserInfo> login = new Recorder<>();

    /** WySDK.login as the game calls it, and its first screen. */
    protected void openLogin() {
        WySDK.login(activity, login);
        idle();
    }

    protected void awaitLogin(int count) {
        login.awaitSuccesses(count, 20000);
    }

    /** The login dialog now shown, or null. */
    public static LoginViewDialogFrame dialog() {
        // The shown dialog is only reachable through its private static sInstance. A null value
        // means no dialog is open.
        try {
            Field f = LoginViewDialogFrame.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            return (LoginViewDialogFrame) f.get(null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test rather than reading as "no dialog".
            throw new AssertionError(e);
        }
    }

    private static View root() {
        LoginViewDialogFrame frame = dialog();
        // With no dialog there is no root, and callers treat that as nothing shown.
        return frame == null ? null : frame.getView();
    }

    /** A view of the login dialog by its resource name, once it is on screen. */
    public static <V extends View> V view(String idName) {
        return awaitView(LoginTestSupport::root, idName, true);
    }

    public static boolean shows(String idName) {
        View root = root();
        View v = root == null ? null : root.findViewById(id(idName));
        // isShown also needs every ancestor visible, so a view on a hidden screen counts as not
        // shown.
        return v != null && v.isShown();
    }

    public static void click(String idName) {
        view(idName).performClick();
        // Clicks often post work to the main looper, so it runs before the next step.
        idle();
    }

    public static void type(String idName, String text) {
        TextView v = view(idName);
        // The text is set directly. No key events or keyboard are involved.
        v.setText(text);
    }

    /** Ticks the agreement box on the first login screen. */
    public static void tickAgreement() {
        click("wy_user_privacy_select_iv");
    }

    /** An account the server knows (made with the SDK's own register request), as {uid, token}. */
    public static String[] serverAccount(String name, String pwd) {
        // The one-element arrays let the anonymous observer hand results back, since it can only
        // capture effectively final locals.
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
                        // A body without a usable result leaves user null, and the assertion below
                        // names the account.
                        user[0] = result == null ? null : result.getUser();
                        done[0] = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An error also ends the wait, so a failed register shows at the assertion
                        // below rather than as a timeout.
                        done[0] = true;
                    }
                });
        TestBackend.waitFor(() -> done[0], 10000);
        assertNotNull("register " + name, user[0]);
        // The order is {uid, token}, which saveAccount in the login tests expects.
        return new String[]{user[0].getId(), user[0].getToken()};
    }
}
