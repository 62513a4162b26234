/*
 * Covers WySDK.init from the permission request through the init request to the config the answer
 * installs, and the ways init ends without success. Tests that call WySDK.init themselves hand the
 * permission answer back with allowRequestedPermissions, because nothing is sent before it.
 * Results are read from the Recorder callback, WyMiddle's init state, SdkConfig's statics,
 * CacheUtils keys and the requests the backend recorded per endpoint. One test also follows the
 * open/close reports the SDK sends as the activity leaves the foreground and returns.
 */
package com.lorlenix.sdk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.google.gson.JsonParser;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** WySDK.init: permissions, the init request, the config it brings, and where a failure ends. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends StartTestBase {

    @Test
    public void initAsksForPermissionsThenReachesTheGameWithTheServersConfig() {
        Recorder<String> init = new Recorder<>();
        WySDK.init("1001", "standin-secret", activity, init);
        // nothing is sent until the player has answered the permission request
        ShadowLooper.idleMainLooper();
        assertTrue(backend.server().getRequests(BackendServer.INIT).isEmpty());
        allowRequestedPermissions();

        TestBackend.waitFor(init::answered, 15000);
        // The failures list is the assert message, so a failed init shows its reason instead of a
        // bare mismatch.
        assertEquals(init.failures.toString(), string("wy_init_success"), init.successes.get(0));
        // A finished init leaves state 2 here; the session tests see 1 while init is loading, and
        // failed runs end at 0.
        assertEquals(2, WyMiddle.getInitState());
        // Granting the requested permissions is reflected in SdkConfig.hasStoragePermission.
        assertTrue(SdkConfig.hasStoragePermission);
        JsonObject sent = new JsonParser().parse(backend.server().getRequests(BackendServer.INIT).get(0)).getAsJsonObject();
        // The app id passed to init goes out as app_id in the request body.
        assertEquals("1001", sent.get("app_id").getAsString());

        String base = backend.server().getBaseUrl();
        // switches and texts from the answer
        assertEquals("release", SdkConfig.runMode);
        assertEquals("wx0standin0app", SdkConfig.wxAppId);
        assertEquals(base + "/page/service", SdkConfig.customerServiceUrl);
        assertEquals(base + "/page/game", WySDK.getH5GameUrl());
        assertTrue(SdkConfig.switchAccountEnabled);
        assertTrue(SdkConfig.oneClickLoginEnabled);
        assertEquals("standin-one-click-secret", SdkConfig.fastLoginSecret);
        assertEquals(base + "/page/center", SdkConfig.centerH5Url);
        assertEquals("1", SdkConfig.centerUrlWithToken);
        assertTrue(SdkConfig.guestLoginEnabled);
        assertEquals("游客登录", SdkConfig.guestLoginText);
        assertEquals("#FF8A00", SdkConfig.themeColor);
        // endpoint addresses land in the cache keys the requests read
        CacheUtils cache = CacheUtils.getInstance();
        assertEquals(base + BackendServer.GUEST_LOGIN, cache.getString("BaseUrlGuestLogin"));
        assertEquals(base + BackendServer.SEND_ROLE_INFO, cache.getString("BaseUrlSendRoleInfo"));
        assertEquals(base + BackendServer.CREATE_ORDER, cache.getString("BaseUrlCreateOrder"));
        assertEquals(base + "/page/mini_game", cache.getString("mMiniGameBaseUrl"));
        assertEquals("wx0standin0app", cache.getString("wxAppId"));
    }

    @Test
    public void aChannelBuildExplainsThePermissionsBeforeAskingForThem() {
        // This channel number makes init show an explaining dialog before any permission request;
        // finally restores "0" so the shared FusionUtil instance does not carry it into later
        // tests.
        FusionUtil.getInstance().channelNum = "3";
        try {
            Recorder<String> init = new Recorder<>();
            WySDK.init("1001", "standin-secret", activity, init);
            ShadowLooper.idleMainLooper();
            // No permission has been requested yet, because the dialog must be confirmed first.
            assertNull(shadowOf(activity).getLastRequestedPermission());
            Dialog explain = ShadowDialog.getLatestDialog();
            assertTrue(explain.isShowing());
            explain.findViewById(id("wy_common_dialog_sure")).performClick();
            assertFalse(explain.isShowing());
            allowRequestedPermissions();

            TestBackend.waitFor(init::answered, 15000);
            assertEquals(init.failures.toString(), string("wy_init_success"), init.successes.get(0));
        } finally {
            FusionUtil.getInstance().channelNum = "0";
        }
    }

    @Test
    public void theAppGoingToTheBackgroundAndBackIsReported() {
        startGame();
        // Starting the game reports type "1" once, before any lifecycle changes.
        TestBackend.waitFor(() -> types().equals("1"), 5000);

        // The process is marked cached before the stop, so the SDK's foreground check sees the app
        // leave and reports "2".
        setForeground(false);
        controller.pause().stop();
        TestBackend.waitFor(() -> types().equals("1,2"), 5000);
        setForeground(true);
        // Back in the foreground, restart and resume report "1" again.
        controller.restart().resume();
        TestBackend.waitFor(() -> types().equals("1,2,1"), 5000);
        // a resume without a trip to the background reports nothing
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("1,2,1", types());
    }

    /**
     * Joins the type field of each OPEN_CLOSE_APP body in the server's recorded order, for example
     * "1,2,1"; gives "" when none were sent.
     */
    private String types() {
        StringBuilder sb = new StringBuilder();
        for (String body : backend.server().getRequests(BackendServer.OPEN_CLOSE_APP)) {
            // A comma goes before every element but the first, judged by whether the builder is
            // still empty.
            sb.append(sb.length() == 0 ? "" : ",").append(new JsonParser().parse(body).getAsJsonObject().get("type").getAsString());
        }
        return sb.toString();
    }

    @Test
    public void anEmptyAppIdStopsAtTheParameterToastWithoutARequest() {
        Recorder<String> init = new Recorder<>();
        // An empty app id fails init's parameter check: there is only a toast, no callback answer
        // and no request.
        WySDK.init("", "standin-secret", activity, init);
        ShadowLooper.idleMainLooper();

        assertEquals(string("wy_init_parameter_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(init.answered());
        assertTrue(backend.server().getRequests(BackendServer.INIT).isEmpty());
    }

    @Test
    public void aLoginBeforeInitStartsInitAndTheServersRefusalEndsInTheToast() {
        // no WySDK.init: the app id is still empty, the server refuses it
        Recorder<WyUserInfo> login = new Recorder<>();
        WySDK.login(activity, false, "1", login);
        // There are two waits, first for the init request and then for the state back at 0 with a
        // toast, because the refusal arrives asynchronously.
        TestBackend.waitFor(() -> !backend.server().getRequests(BackendServer.INIT).isEmpty(), 5000);
        TestBackend.waitFor(() -> WyMiddle.getInitState() == 0 && ShadowToast.shownToastCount() > 0, 5000);

        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(string("wy_init_fail")));
        // The toast starts with the init-failure text and carries the server's message, which
        // names app_id.
        assertTrue(toast, toast.contains("app_id"));
        // The login callback is never called; the failure ends at the toast.
        assertFalse(login.answered());
    }

    @Test
    public void aDeadServerEndsInTheGamesInitFailure() {
        // With the backend stopped, the request cannot connect, so the game's init callback gets
        // the network-error text as its failure.
        backend.stop();
        Recorder<String> init = new Recorder<>();
        init(init);
        TestBackend.waitFor(init::answered, 15000);

        assertTrue(init.successes.isEmpty());
        assertTrue(init.failures.get(0), init.failures.get(0).startsWith(string("wy_net_work_error")));
        assertEquals(0, WyMiddle.getInitState());
    }

    @Test
    public void aCachedRedirectAddressTakesTheInitRequest() {
        // A redirect address cached under wyRedirectUrl takes the init request in place of INIT,
        // so the server sees one REDIRECT request and no INIT request.
        CacheUtils.getInstance().put("wyRedirectUrl", backend.server().getBaseUrl() + BackendServer.REDIRECT);
        Recorder<String> init = new Recorder<>();
        init(init);
        init.awaitSuccesses(1, 15000);
        assertEquals(1, backend.server().getRequests(BackendServer.REDIRECT).size());
        assertTrue(backend.server().getRequests(BackendServer.INIT).isEmpty());
    }
}
