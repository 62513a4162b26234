/*
 * Tests login by SIM with one tap through either of two services. startGame takes the SIM number,
 * or null for no SIM. openFirstScreen brings up the first login screen with the agreement ticked.
 * signInBySim taps the button and checks that exactly one one-click request reached the backend,
 * naming the vendor and the SIM's number, and that one account was saved with login type "6".
 * Separate cases cover an init config holding only the second service's key, no SIM, and a
 * real-name step required after login.
 */
package com.lorlenix.sdk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.fast.OneClickLoginManager;
import com.lorlenix.sdk.user.login.fast.OneClickUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** One-click login: init sets the services up, the first login screen offers the button, the server signs the SIM in. */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest extends PhoneTestSupport {

    /**
     * The starting state for every tap here: the login screen is open and the agreement box
     * ticked.
     */
    private void openFirstScreen() {
        openLogin();
        tickAgreement();
    }

    /** The one-click button on the first screen signs the SIM in through that service. */
    private void signInBySim(String vendor, String phone) {
        openFirstScreen();
        assertTrue(shows("wy_fast_login_ll"));
        click("wy_fast_login_iv");

        // Blocks until the first login success reaches the game's callback.
        awaitLogin(1);
        List<String> requests = backend.server().getRequests(BackendServer.ONE_CLICK_LOGIN);
        assertEquals(1, requests.size());
        // The request body is the failure message, so a mismatch shows what was actually sent.
        assertTrue(requests.get(0), requests.get(0).contains("\"vendor\":\"" + vendor + "\""));
        assertTrue(requests.get(0).contains("sim-" + phone));
        List<UserInfo> saved = saved();
        assertEquals(1, saved.size());
        assertEquals(login.successes.get(0).getUid(), saved.get(0).getUid());
        // "6" is the login type the saved account gets after a one-click login.
        assertEquals("6", saved.get(0).getLoginType());
        assertNull(dialog());
    }

    @Test
    public void simSignsInThroughTheFirstService() throws Exception {
        startGame("13900000001");
        signInBySim("aliyun", "13900000001");
    }

    @Test
    public void simSignsInThroughTheSecondServiceWhenTheConfigHasOnlyItsKey() throws Exception {
        // an init config that carries only the second service's key
        backend.server().leaveOutOneClickSecret();
        startGame("13900000002");
        assertTrue(OneClickLoginManager.getInstance().oneClickReady);
        signInBySim("qcloud", "13900000002");
    }

    @Test
    public void withoutASimTheButtonStaysHidden() throws Exception {
        startGame(null);
        openFirstScreen();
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
        // The login answer asks for a real-name step, so the game gets no login until that screen
        // is closed (awaitLogin at the end).
        backend.server().requireAction("real_name", "0");
        startGame("13900000003");
        openFirstScreen();
        click("wy_fast_login_iv");

        assertTrue(view("wy_real_name_et").isShown());
        assertTrue(shows("wy_close_real_name_btn"));
        assertEquals("real_name", SdkConfig.loginActions);
        assertFalse(login.answered());
        click("wy_close_real_name_btn");
        awaitLogin(1);
    }
}
