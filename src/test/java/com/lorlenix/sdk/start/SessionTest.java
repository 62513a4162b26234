/*
 * Checks the session calls a game makes on WySDK: login while init is in flight or from init's
 * callback, login types, role reports, logout and switch account. Most tests start the game and
 * log in as a guest. They then read SdkConfig's session statics, the latest toast, the backend's
 * recorded requests and LoginViewDialogFrame.sAutoDismiss, which marks that the login screen
 * opened. Without a session, a role report, logout or switch account stops at the please-login
 * toast.
 */
package com.lorlenix.sdk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.google.gson.JsonParser;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The session jobs through WySDK: login entry, role reports, logout and switch account. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends StartTestBase {

    @Test
    public void aLoginWhileInitIsLoadingRunsOnceInitSucceeds() {
        Recorder<String> init = new Recorder<>();
        init(init);
        // init returns before its answer arrives, with the state at 1, and the login below is held
        // until then instead of being refused.
        assertEquals(1, WyMiddle.getInitState());
        Recorder<WyUserInfo> login = new Recorder<>();
        WySDK.login(activity, false, "1", login);

        // The login succeeds after init does and sends exactly one guest login request, so the
        // held login ran once.
        login.awaitSuccesses(1, 15000);
        assertEquals(1, init.successes.size());
        // The uid handed to the game is the one stored in SdkConfig.loginUid.
        assertEquals(login.successes.get(0).getUid(), SdkConfig.loginUid);
        assertEquals(1, backend.server().getRequests(BackendServer.GUEST_LOGIN).size());
    }

    @Test
    public void aLoginCalledFromTheInitCallbackOpensTheLoginScreen() {
        // one-click login is configured, so init sets up its helper before the game hears of it
        Recorder<String> init = new Recorder<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                WySDK.login(activity, new Recorder<WyUserInfo>());
            }
        };
        init(init);
        // The call runs from a callback, so the test waits for sAutoDismiss to turn true as the
        // login screen opens.
        TestBackend.waitFor(() -> LoginViewDialogFrame.sAutoDismiss, 10000);
        assertEquals(1, init.successes.size());
    }

    @Test
    public void anUnknownLoginTypeFails() {
        startGame();
        Recorder<WyUserInfo> login = new Recorder<>();
        // Type "1" is the guest login; "2" is answered with a login-failure message and no
        // success.
        WySDK.login(activity, false, "2", login);

        assertTrue(login.successes.isEmpty());
        assertTrue(login.failures.get(0), login.failures.get(0).startsWith(string("wy_login_fail")));
    }

    @Test
    public void rolesAreReportedAndRecordedByTheServer() {
        startGame();
        WyUserInfo user = loginAsGuest();

        WySDK.createRoleInfo(role(user.getUid()));
        WySDK.enterGame(role(user.getUid()));
        WySDK.selectServer("s1", "一区", user.getUid());
        // Reports are sent asynchronously, so the wait ends once the server holds two and the last
        // role has been stored.
        TestBackend.waitFor(() -> backend.server().getRequests(BackendServer.SEND_ROLE_INFO).size() == 2
                && !SdkConfig.lastRoleInfo.isEmpty(), 10000);

        for (String body : backend.server().getRequests(BackendServer.SEND_ROLE_INFO)) {
            JsonObject sent = new JsonParser().parse(body).getAsJsonObject();
            // Each body nests a role and a user, and both reports carry role r1 on server s1 with
            // the logged-in uid.
            assertEquals("r1", sent.getAsJsonObject("role").get("id").getAsString());
            assertEquals("s1", sent.getAsJsonObject("role").get("server").getAsString());
            assertEquals(user.getUid(), sent.getAsJsonObject("user").get("id").getAsString());
        }
        // lastRoleInfo keeps the toString of the last role reported.
        assertEquals(role(user.getUid()).toString(), SdkConfig.lastRoleInfo);
        // the mini game keeps the last server and role
        assertEquals("s1", SdkConfig.miniGameServerId);
        assertEquals("r1", SdkConfig.miniGameRoleId);
    }

    @Test
    public void aRoleReportBeforeLoginIsNotSent() {
        startGame();
        WySDK.enterGame(role("10001"));
        ShadowLooper.idleMainLooper();

        // Without a login, enterGame only shows the please-login toast.
        assertEquals(string("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server().getRequests(BackendServer.SEND_ROLE_INFO).isEmpty());
    }

    @Test
    public void logoutClearsTheAccountAndTheNextLoginOpensTheSwitchAccountScreen() {
        startGame();
        loginAsGuest();

        WySDK.logout(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(string("wy_logged_out"), ShadowToast.getTextOfLatestToast());
        // Logout sets uid and token to "", not back to the null that resetSdk left.
        assertEquals("", SdkConfig.loginUid);
        assertEquals("", SdkConfig.loginToken);

        Recorder<WyUserInfo> login = new Recorder<>();
        WySDK.login(activity, login);
        ShadowLooper.idleMainLooper();
        // After logout, login shows the screen instead of logging in silently, so the callback
        // stays unanswered.
        assertTrue(LoginViewDialogFrame.sAutoDismiss);
        assertFalse(login.answered());
        // a second logout has no session to end
        WySDK.logout(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(string("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountClearsTheAccountAndOpensTheLoginScreen() {
        startGame();
        loginAsGuest();

        // One switchAccount call both clears the uid and opens the login screen.
        WySDK.switchAccount();
        ShadowLooper.idleMainLooper();
        assertEquals("", SdkConfig.loginUid);
        assertTrue(LoginViewDialogFrame.sAutoDismiss);
    }

    @Test
    public void switchAccountWithoutASessionOnlyAsksForLogin() {
        startGame();
        WySDK.switchAccount();
        ShadowLooper.idleMainLooper();

        assertEquals(string("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        // Without a session no screen opens, and sAutoDismiss keeps the false that resetSdk gave
        // it.
        assertFalse(LoginViewDialogFrame.sAutoDismiss);
    }
}
