package com.lorlenix.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.order.PayDialogFrame;
import com.lorlenix.sdk.user.order.local.LocalPayFragment;
import com.lorlenix.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game that embeds the SDK (lifecycle forwarded to WySDK, init done against the stand-in backend, a guest
 * logged in) and the pay dialog as the player sees it.
 */
public abstract class PayTestBase {
    @Rule
    public TestBackend backend = new TestBackend();

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected WyUserInfo user;

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WySDK.onCreate(this);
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
    }

    /** A game callback that records what it was told. */
    static final class Recorder implements CallBackListener<String> {
        final List<String> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(String s) {
            successes.add(s);
        }

        @Override
        public void onFail(String s) {
            failures.add(s);
        }

        boolean answered() {
            return !successes.isEmpty() || !failures.isEmpty();
        }
    }

    @Before
    public void resetPayState() throws Exception {
        // the SDK's session lives in statics, which outlive a test in Robolectric's sandbox
        WyMiddle.isReturnGame = false;
        WyMiddle.wyOrderId = "";
        WyMiddle.mIsCoinPay = false;
        PayDialogFrame.instance = null;
        setStatic(WyMiddle.class, "sPayDialog", null);
        setStatic(WyMiddle.class, "sIsLoginSuccess", false);
        setStatic(Class.forName("com.lorlenix.sdk.user.order.spl.CheckPayStatusFragment"), "pollCount", 0);
        WySDK.sCallBackListenerPay = null;
        WySDK.sCallBackListenerCoinPay = null;
        allowClick();
    }

    @After
    public void closePay() {
        WyMiddle.removePayActivity();
        idle();
    }

    /** Starts the game activity, runs WySDK.init to its callback and logs a guest in through WySDK.login. */
    protected void startGameLoggedIn() {
        startGame();
        final WyUserInfo[] result = {null};
        final String[] error = {null};
        WySDK.login(activity, false, "1", new CallBackListener<WyUserInfo>() {
            @Override
            public void onSuccess(WyUserInfo info) {
                result[0] = info;
            }

            @Override
            public void onFail(String s) {
                error[0] = s;
            }
        });
        TestBackend.waitFor(() -> result[0] != null || error[0] != null, 10000);
        if (result[0] == null) {
            throw new AssertionError("login: " + error[0]);
        }
        user = result[0];
        idle();
        allowClick();
    }

    protected void startGame() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        final String[] result = {null};
        WySDK.init("1001", "standin-secret", activity, new CallBackListener<String>() {
            @Override
            public void onSuccess(String s) {
                result[0] = "ok";
            }

            @Override
            public void onFail(String s) {
                result[0] = "fail:" + s;
            }
        });
        TestBackend.waitFor(() -> result[0] != null, 15000);
        if (!"ok".equals(result[0])) {
            throw new AssertionError("init: " + result[0]);
        }
    }

    /** The game's order for the logged-in player. */
    protected WyPayInfo payInfo(String amount) {
        WyPayInfo info = new WyPayInfo();
        info.setCpBillNo("cp-" + System.nanoTime());
        info.setOrderAmount(amount);
        info.setUid(user == null ? null : user.getUid());
        info.setItem("60钻石");
        info.setItemId("diamond60");
        info.setServerId("s1");
        info.setServerName("一区");
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setRoleLevel("10");
        info.setExtraInfo("extra");
        return info;
    }

    protected BackendServer server() {
        return backend.server();
    }

    /** WySDK.pay and the pay screen drop taps that come within a second of the last one; a player waits. */
    protected static void allowClick() {
        try {
            setStatic(SdkUtils.class, "lastClickTime", 0L);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static int id(String name) {
        return SdkUtils.getResourceId(name, "id");
    }

    protected static String string(String name) {
        return SdkUtils.getStringById(SdkUtils.getResourceId(name, "string"));
    }

    /** The pay dialog now on the game activity, or null. */
    protected PayDialogFrame payDialog() {
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PayDialogFrame && f.isAdded()) {
                return (PayDialogFrame) f;
            }
        }
        return null;
    }

    /** A view of the pay dialog by its resource name, once it is shown. */
    protected <V extends View> V view(String idName) {
        return find(idName, true);
    }

    /** A view of the pay dialog by its resource name, once it is there (shown or not, if !shown). */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(String idName, boolean shown) {
        final View[] found = new View[1];
        TestBackend.waitFor(() -> {
            PayDialogFrame frame = payDialog();
            if (frame != null) {
                frame.getChildFragmentManager().executePendingTransactions();
            }
            View root = frame == null ? null : frame.getView();
            found[0] = root == null ? null : root.findViewById(id(idName));
            return found[0] != null && (!shown || found[0].isShown());
        }, 10000);
        return (V) found[0];
    }

    protected void click(String idName) {
        allowClick();
        view(idName).performClick();
        idle();
    }

    /** The pay-method screen of the pay dialog, once it is shown. */
    protected LocalPayFragment localPay() {
        view("wy_pay_list_view");
        return (LocalPayFragment) payDialog().getChildFragmentManager().findFragmentById(id("wy_base_fragment"));
    }

    /** Picks the method in row `row` of the pay list and taps "continue". */
    protected void payWithRow(int row) {
        ListView list = view("wy_pay_list_view");
        TestBackend.waitFor(() -> list.getChildCount() > row, 5000);
        list.getChildAt(row).findViewById(id("wy_pay_main_ry")).performClick();
        idle();
        click("wy_continue_pay_btn");
    }

    /** The pay page asks the WebView to go to this address (as its script or a link would). */
    protected boolean pageNavigates(String url) {
        WebView webView = find("wy_pay_wv", false);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The player leaves the game (for a wallet or browser) and comes back. */
    protected void leaveAndReturn() {
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
    }
}
