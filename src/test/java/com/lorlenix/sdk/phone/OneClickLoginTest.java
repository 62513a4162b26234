package com.lorlenix.sdk.phone;

import static com.lorlenix.sdk.phone.PhoneTestSupport.click;
import static com.lorlenix.sdk.phone.PhoneTestSupport.dialog;
import static com.lorlenix.sdk.phone.PhoneTestSupport.saved;
import static com.lorlenix.sdk.phone.PhoneTestSupport.shows;
import static com.lorlenix.sdk.phone.PhoneTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.fast.OneClickLoginManager;
import com.lorlenix.sdk.user.login.fast.OneClickUtils;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** One-click login: init sets the services up, the first login screen offers the button, the server signs the SIM in. */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private final PhoneTestSupport.Recorder<WyUserInfo> login = new PhoneTestSupport.Recorder<>();

    @After
    public void removeSim() {
        System.clearProperty(com.mobile.auth.gatewayauth.PhoneNumberAuthHelper.SIM_PHONE_PROPERTY);
    }

    private void awaitLogin(int count) {
        TestBackend.waitFor(() -> login.successes.size() + login.failures.size() >= count, 20000);
        assertEquals(login.failures.toString(), count, login.successes.size());
    }

    private void openFirstScreen(Activity activity) {
        WySDK.login(activity, login);
        ShadowLooper.idleMainLooper();
        click("wy_user_privacy_select_iv");
    }

    private void assertSignedIn(String vendor, String phone) {
        awaitLogin(1);
        List<String> requests = backend.server().getRequests(BackendServer.ONE_CLICK_LOGIN);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("\"vendor\":\"" + vendor + "\""));
        assertTrue(requests.get(0).contains("sim-" + phone));
        List<UserInfo> saved = saved();
        assertEquals(1, saved.size());
        assertEquals(login.successes.get(0).getUid(), saved.get(0).getUid());
        assertEquals("6", saved.get(0).getLoginType());
        assertNull(dialog());
    }

    @Test
    public void simSignsInThroughTheFirstService() throws Exception {
        Activity activity = PhoneTestSupport.startGame("13900000001");
        openFirstScreen(activity);

        assertTrue(shows("wy_fast_login_ll"));
        click("wy_fast_login_iv");

        assertSignedIn("aliyun", "13900000001");
    }

    @Test
    public void simSignsInThroughTheSecondServiceWhenTheConfigHasOnlyItsKey() throws Exception {
        Activity activity = PhoneTestSupport.startGame("13900000002");
        // an init config that carries only the second service's key
        SdkConfig.oneClickUtilsKey = "";
        SdkConfig.fastLoginSecret = "";
        SdkConfig.authSdkInfo = "";
        assertTrue(OneClickLoginManager.getInstance().oneClickReady);
        openFirstScreen(activity);

        assertTrue(shows("wy_fast_login_ll"));
        click("wy_fast_login_iv");

        assertSignedIn("qcloud", "13900000002");
    }

    @Test
    public void withoutASimTheButtonStaysHidden() throws Exception {
        Activity activity = PhoneTestSupport.startGame(null);
        openFirstScreen(activity);
        view("wy_mobile_login_iv");
        // the first service's failed check is retried by init; let the retries run out
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        assertFalse(OneClickUtils.getInstance().tokenAvailable);
        assertFalse(OneClickLoginManager.getInstance().oneClickReady);
        assertFalse(shows("wy_fast_login_ll"));
        assertFalse(login.answered());
    }

    @Test
    public void aRealNameActionAfterOneClickOpensTheRealNameScreen() throws Exception {
        backend.server().requireAction("real_name", "0");
        Activity activity = PhoneTestSupport.startGame("13900000003");
        openFirstScreen(activity);
        click("wy_fast_login_iv");

        assertTrue(view("wy_real_name_et").isShown());
        assertTrue(shows("wy_close_real_name_btn"));
        assertEquals("real_name", SdkConfig.loginActions);
        assertFalse(login.answered());
        click("wy_close_real_name_btn");
        awaitLogin(1);
    }
}
