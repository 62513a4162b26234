package com.lorlenix.sdk.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyMiniGame;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.db.UserInfoCursor;
import com.lorlenix.sdk.subscribe.WyMqttService;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.user.login.fast.OneClickLoginManager;
import com.lorlenix.sdk.user.login.fast.OneClickUtils;
import com.lorlenix.sdk.user.order.PayDialogFrame;
import com.lorlenix.sdk.user.order.spl.CheckPayStatusFragment;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vendor.login.oneclick.OneClickSdk;

/**
 * A game as the SDK sees it, for every area's tests: an Activity that forwards its lifecycle to WySDK, init and a
 * guest login against the stand-in backend, and helpers that find the SDK's views by their resource names.
 * The SDK keeps its session in statics, which outlive a test (and a test class) in Robolectric's sandbox, so each
 * test starts from a fresh session, and the game closes after it.
 */
public abstract class GameTestBase {
    @Rule
    public TestBackend backend = new TestBackend();

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected WyUserInfo user;

    /**
     * Each callback forwards to WySDK after super, so a test drives the SDK's lifecycle hooks just
     * by stepping controller through the activity's states.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WySDK.onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            WySDK.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            WySDK.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            WySDK.onPause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            WySDK.onStop(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            WySDK.onDestroy(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            WySDK.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            WySDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A game callback that records what it was told. */
    public static class Recorder<T> implements CallBackListener<T> {
        public final List<T> successes = new ArrayList<>();
        public final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            successes.add(result);
        }

        @Override
        public void onFail(String msg) {
            failures.add(msg);
        }

        /**
         * True as soon as either list holds an entry, whether success or failure.
         */
        public boolean answered() {
            return !successes.isEmpty() || !failures.isEmpty();
        }

        /** Waits for count answers; fails unless all of them were successes. */
        public void awaitSuccesses(int count, long timeoutMillis) {
            // The wait counts all answers, not only successes, so an early failure ends it at once
            // and the assert then fails with the failure texts as its message.
            TestBackend.waitFor(() -> successes.size() + failures.size() >= count, timeoutMillis);
            assertEquals(failures.toString(), count, successes.size());
        }

        /** Waits for the answer; fails unless it was a success, which it returns. */
        public T awaitSuccess(long timeoutMillis, String what) {
            // Only the first success is returned; answers that arrive after it are ignored.
            TestBackend.waitFor(this::answered, timeoutMillis);
            if (successes.isEmpty()) {
                throw new AssertionError(what + ": " + failures);
            }
            return successes.get(0);
        }
    }

    @Before
    public void resetSdk() throws Exception {
        // SdkUtils gets the application first, and CacheUtils loses its instance, so no cache from
        // an earlier test is reached.
        SdkUtils.init(RuntimeEnvironment.getApplication());
        setStatic(CacheUtils.class, "instance", null);
        allowClick();
        // Private statics are reset by name through setStatic; a renamed field fails here with
        // NoSuchFieldException instead of letting state carry over.
        WyMiddle.setInitState(0);
        setStatic(WyMiddle.class, "connectTimes", 0);
        setStatic(WyMiddle.class, "sIsLoginSuccess", false);
        setStatic(WyMiddle.class, "sIsLogout", false);
        setStatic(WyMiddle.class, "isClickLogin", false);
        setStatic(WyMiddle.class, "sLoginView", null);
        setStatic(WyMiddle.class, "sPayDialog", null);
        setStatic(WyMiddle.class, "sShakeListening", false);
        WyMiddle.isEnableOneClick = false;
        WyMiddle.mOneClickLoginCallBackListener = null;
        WyMiddle.isReturnGame = false;
        WyMiddle.wyOrderId = "";
        WyMiddle.mIsCoinPay = false;
        setStatic(LoginViewDialogFrame.class, "sInstance", null);
        LoginViewDialogFrame.sAutoDismiss = false;
        LoginViewDialogFrame.sCancelable = true;
        PayDialogFrame.instance = null;
        setStatic(CheckPayStatusFragment.class, "pollCount", 0);
        setStatic(OneClickUtils.class, "instance", null);
        setStatic(OneClickLoginManager.class, "instance", null);
        // Both the SDK's one-click helpers and the auth library's singletons are dropped, so none
        // carries over from another test.
        setStatic(PhoneNumberAuthHelper.class, "instance", null);
        setStatic(OneClickSdk.class, "instance", null);
        // The game's listeners are cleared, so a listener from an earlier test never receives this
        // test's answers.
        WySDK.sCallBackListenerInit = null;
        WySDK.sCallBackListenerLoginInfo = null;
        WySDK.sCallBackListenerRealName = null;
        WySDK.sCallBackListenerPay = null;
        WySDK.sCallBackListenerCoinPay = null;
        WySDK.sRegisterAccountListener = null;
        WySDK.sSwitchAccountListener = null;
        // The session starts empty: no app id, and a null uid and token.
        SdkConfig.appId = "";
        SdkConfig.loginUid = null;
        SdkConfig.loginToken = null;
        SdkConfig.loginActions = "";
        SdkConfig.agreementChecked = false;
        SdkConfig.lastRoleInfo = "";
        // A test that moved the process to the background does not leave it there for the next
        // one.
        setForeground(true);
    }

    /** The game closes: the SDK's views leave with its activity, so the next test starts without them. */
    @After
    public void closeGame() {
        // The MQTT link and every SDK overlay are removed while the activity still exists.
        WyMqttService.getInstance().disconnect();
        CenterMagnetView.removeSidebar();
        WyMiddle.removePopup(true);
        WyMiddle.removeMarqee(true);
        WyMiddle.removeCenterBall();
        WyMiddle.removeLoginView(false, null, "");
        WyMiddle.removePayActivity();
        WyMiniGame.getInstance().exitMiniGame();
        // Runs the removals just posted to the main looper before the activity goes away.
        idle();
        // The process is foreground again before pause, stop and destroy, which reach WySDK
        // through GameActivity.
        setForeground(true);
        // Null when the test never opened the game.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    /** Starts the game activity (before init). */
    protected void openGame() {
        // setup() runs create, start and resume, so the SDK has seen a resumed activity before
        // init.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /** WySDK.init with both permissions already allowed; the answer comes later. */
    protected void init(Recorder<String> init) {
        // Both permissions are granted in advance, so init never stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WySDK.init("1001", "standin-secret", activity, init);
    }

    /** Starts the game activity (unless it is started) and runs WySDK.init to its callback. */
    protected void startGame() {
        // An activity that is already open is reused, so a test can call openGame and prepare it
        // before init.
        if (controller == null) {
            openGame();
        }
        Recorder<String> init = new Recorder<>();
        init(init);
        init.awaitSuccess(15000, "init");
    }

    /** Logs in as a guest through WySDK (login type "1"), as a game without the login screen does. */
    protected WyUserInfo loginAsGuest() {
        Recorder<WyUserInfo> login = new Recorder<>();
        WySDK.login(activity, false, "1", login);
        // Kept in user, so tests can compare tokens and uids against it later.
        user = login.awaitSuccess(10000, "login");
        // Runs the UI work the login posted, such as the ball, before the test looks for it.
        idle();
        return user;
    }

    protected BackendServer server() {
        return backend.server();
    }

    /** A complete role of the player with this uid, as a game reports it. */
    protected static WyRoleInfo role(String uid) {
        WyRoleInfo role = new WyRoleInfo();
        role.setUid(uid);
        role.setGameServerId("s1");
        role.setGameServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("战士");
        role.setRoleLev("10");
        return role;
    }

    /** The SDK's dialog fragment of that class on the game activity, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T dialog(Class<T> cls) {
        // Commits fragments shown moments ago; isAdded skips any that are still listed but already
        // removed.
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    /** A view by its resource name under the root given, once it is there (and shown, if shown). */
    @SuppressWarnings("unchecked")
    public static <V extends View> V awaitView(Supplier<View> root, String idName, boolean shown) {
        // The lambda can only capture effectively final values, so the last lookup is kept in a
        // one-slot array.
        final View[] found = new View[1];
        TestBackend.waitFor(() -> {
            View r = root.get();
            // A null root means the view's window is not there yet, and counts as not found.
            found[0] = r == null ? null : r.findViewById(id(idName));
            return found[0] != null && (!shown || found[0].isShown());
        }, 10000);
        return (V) found[0];
    }

    /** The accounts saved on the device, latest first. */
    public static List<UserInfo> saved() {
        List<UserInfo> list = new ArrayList<>();
        // With no saved accounts, moveToFirst finds no row, isAfterLast is already true, and the
        // list comes back empty.
        UserInfoCursor cursor = new UserInfoCursor(AccountDao.queryAccounts());
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(cursor.getUserInfo());
        }
        cursor.close();
        return list;
    }

    /** Marks this process as shown (or in the background) for SdkUtils.isAppInForeground. */
    public static void setForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        // The whole process list is replaced by this single entry.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // IMPORTANCE_CACHED reports the process as in the background.
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** WySDK.pay and the SDK's buttons drop taps that come within a second of the last one; a player waits. */
    public static void allowClick() {
        try {
            // Zero puts the last tap far enough in the past that the next tap counts.
            setStatic(SdkUtils.class, "lastClickTime", 0L);
        } catch (Exception e) {
            // The checked exception is wrapped so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds only the class's own fields, not inherited ones; setAccessible
        // opens private ones, and the null target means a static field.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void idle() {
        // Runs only the tasks due now; it does not move the looper's clock.
        ShadowLooper.idleMainLooper();
    }

    public static int id(String name) {
        return SdkUtils.getResourceId(name, "id");
    }

    public static String string(String name) {
        return SdkUtils.getStringById(SdkUtils.getResourceId(name, "string"));
    }

    public static String lastToast() {
        // Idles first, so a toast that was posted but not yet shown still counts; null if none was
        // shown.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
