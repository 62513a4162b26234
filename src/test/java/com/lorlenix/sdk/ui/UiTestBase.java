package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyMiniGame;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.subscribe.WyMqttService;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game as the SDK sees it: an Activity that forwards its lifecycle to WySDK, inits against the stand-in
 * backend and logs in as a guest. Helpers find the SDK's views by their resource names.
 */
public abstract class UiTestBase {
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
    }

    /** Starts the game activity and runs WySDK.init to its callback. */
    protected void startGame() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        setForeground(true);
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

    /** Logs in as a guest through WySDK (login type "1"), as a game without the login screen does. */
    protected WyUserInfo loginAsGuest() {
        final WyUserInfo[] result = {null};
        final String[] error = {null};
        CallBackListener<WyUserInfo> listener = new CallBackListener<WyUserInfo>() {
            @Override
            public void onSuccess(WyUserInfo info) {
                result[0] = info;
            }

            @Override
            public void onFail(String s) {
                error[0] = s;
            }
        };
        WySDK.login(activity, false, "1", listener);
        try {
            TestBackend.waitFor(() -> result[0] != null || error[0] != null, 8000);
        } catch (AssertionError e) {
            // A logout earlier in this JVM turns the next login into the switch-account screen; log in again.
            WySDK.login(activity, false, "1", listener);
            TestBackend.waitFor(() -> result[0] != null || error[0] != null, 8000);
        }
        if (result[0] == null) {
            throw new AssertionError("login: " + error[0]);
        }
        user = result[0];
        idle();
        return user;
    }

    @After
    public void tearDownUi() {
        WyMqttService.getInstance().disconnect();
        CenterMagnetView.removeSidebar();
        WyMiddle.removePopup(true);
        WyMiddle.removeMarqee(true);
        WyMiddle.removeCenterBall();
        WyMiddle.removeLoginView(false, null, "");
        WyMiddle.removePayActivity();
        WyMiniGame.getInstance().exitMiniGame();
        idle();
        setForeground(true);
    }

    /** Marks this process as shown (100) or in the background for SdkUtils.isAppInForeground. */
    protected static void setForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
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

    /** The SDK's dialog fragment of that class on the game activity, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T dialog(Class<T> cls) {
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    /** True if the dialog fragment is added and its window is shown. */
    protected static boolean isShowing(DialogFragment f) {
        return f != null && f.isAdded() && f.getDialog() != null && f.getDialog().isShowing();
    }

    /** Views with this id anywhere under the activity's content. */
    protected List<View> findAll(String idName) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id(idName), out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    protected View ball() {
        List<View> balls = findAll("wy_center_menu_main_ly");
        assertNotNull("ball", balls.isEmpty() ? null : balls.get(0));
        return balls.get(0);
    }

    /** A tap: down and up at the same screen point. */
    protected static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + 5;
        float y = xy[1] + 5;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }
}
