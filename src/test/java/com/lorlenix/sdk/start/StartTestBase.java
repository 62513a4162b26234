package com.lorlenix.sdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.utils.CacheUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game as WySDK sees it: an Activity that forwards its lifecycle (and the permission answer) to WySDK,
 * against the stand-in backend. The SDK keeps its state in statics, which outlive a test in Robolectric's
 * sandbox, so each test starts from a fresh session.
 */
public abstract class StartTestBase {
    @Rule
    public TestBackend backend = new TestBackend();

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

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

    /** A listener that records what it was told. */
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

        public boolean answered() {
            return !successes.isEmpty() || !failures.isEmpty();
        }
    }

    @Before
    public void freshSession() throws Exception {
        setStatic(CacheUtils.class, "instance", null);
        WyMiddle.setInitState(0);
        setStatic(WyMiddle.class, "sIsLoginSuccess", false);
        setStatic(WyMiddle.class, "sIsLogout", false);
        setStatic(WyMiddle.class, "isClickLogin", false);
        setStatic(SdkUtils.class, "lastClickTime", 0L);
        setStatic(LoginViewDialogFrame.class, "sInstance", null);
        setStatic(WyMiddle.class, "sLoginView", null);
        LoginViewDialogFrame.sAutoDismiss = false;
        LoginViewDialogFrame.sCancelable = true;
        WySDK.sCallBackListenerInit = null;
        WySDK.sCallBackListenerLoginInfo = null;
        SdkConfig.appId = "";
        SdkConfig.loginUid = null;
        SdkConfig.loginToken = null;
        SdkConfig.lastRoleInfo = "";
        setForeground(true);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /** The game closes: the SDK's views leave with its activity, so the next test starts without them. */
    @After
    public void closeGame() throws Exception {
        if (LoginViewDialogFrame.sAutoDismiss) {
            LoginViewDialogFrame.getInstance().onRemove();
        }
        LoginViewDialogFrame.sAutoDismiss = false;
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The SDK asks for its two permissions; the player allows both, and the game hands the answer back. */
    protected void allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission request");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** WySDK.init with both permissions already allowed; the answer comes later. */
    protected void init(Recorder<String> init) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WySDK.init("1001", "standin-secret", activity, init);
    }

    /** WySDK.init run to its callback. */
    protected Recorder<String> initGame() {
        Recorder<String> init = new Recorder<>();
        init(init);
        TestBackend.waitFor(init::answered, 15000);
        if (init.successes.isEmpty()) {
            throw new AssertionError("init: " + init.failures);
        }
        return init;
    }

    /** A guest login through WySDK (login type "1"), as a game without the login screen does. */
    protected WyUserInfo loginAsGuest() {
        Recorder<WyUserInfo> login = new Recorder<>();
        WySDK.login(activity, false, "1", login);
        TestBackend.waitFor(login::answered, 10000);
        if (login.successes.isEmpty()) {
            throw new AssertionError("login: " + login.failures);
        }
        return login.successes.get(0);
    }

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

    /** Marks this process as shown (or in the background) for SdkUtils.isAppInForeground. */
    protected static void setForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    protected static String string(String name) {
        return SdkUtils.getStringById(SdkUtils.getResourceId(name, "string"));
    }
}
