package com.lorlenix.sdk.net;

import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared setup of the net tests: a fresh SDK state, then the real init request against the stand-in. */
final class NetTestSupport {

    private NetTestSupport() {
    }

    /** A listener that records what it was told. */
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

    static Activity freshSdk() throws Exception {
        SdkUtils.init(RuntimeEnvironment.getApplication());
        // singletons and session fields outlive a test in Robolectric's sandbox
        Field f = CacheUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SdkConfig.appId = "1001";
        SdkConfig.loginUid = null;
        SdkConfig.loginToken = null;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the SDK's init request; its answer fills the endpoint addresses the other requests use. */
    static void init(Activity activity) {
        Recorder<String> init = new Recorder<>();
        WySDK.sCallBackListenerInit = init;
        InitUtil.getsInstance().onCreate(activity);
        TestBackend.waitFor(init::answered, 10000);
        if (init.successes.isEmpty()) {
            throw new AssertionError("init failed: " + init.failures);
        }
    }
}
