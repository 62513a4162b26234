/*
 * Exercises the calls a game makes on WySDK outside login: the exit dialog, the id and address
 * getters, video playback, ads and full screen. Each test calls WySDK on the activity
 * StartTestBase opened. It then checks Robolectric's shadows (the latest dialog, the next started
 * activity, the window flags) or the requests the backend server recorded. The exit test installs
 * its own SecurityManager around the confirm click only, so the exit the SDK asks for is recorded
 * and refused.
 */
package com.lorlenix.sdk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.google.gson.JsonParser;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.ui.WyVideoActivity;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.SdkUtils;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Exit, the getters, video, ads and full screen, as a game calls them through WySDK. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends StartTestBase {

    /** Confirming exit restarts the app (System.exit); here that is refused so the test JVM lives on. */
    private static class NoExit extends SecurityManager {
        /**
         * Set by checkExit and read after the confirm click to show that an exit was asked for.
         */
        boolean exitAsked;

        /**
         * Allows every other permission, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exitAsked = true;
            throw new SecurityException("exit");
        }
    }

    @Test
    public void exitAsksFirstAndConfirmingTellsTheGamesListener() {
        startGame();
        final int[] exits = {0};
        OnExitListener listener = new OnExitListener() {
            @Override
            public void onExit() {
                exits[0]++;
            }
        };

        WySDK.exit(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog without telling the listener, so the count stays at zero.
        dialog.findViewById(SdkUtils.getResourceId("wy_common_dialog_cancel", "id")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, exits[0]);

        WySDK.exit(activity, listener);
        Dialog again = ShadowDialog.getLatestDialog();
        NoExit noExit = new NoExit();
        SecurityManager before = System.getSecurityManager();
        // The manager is swapped in only around the confirm click and restored in finally, so the
        // rest of the test JVM runs under the previous one.
        System.setSecurityManager(noExit);
        try {
            again.findViewById(SdkUtils.getResourceId("wy_common_dialog_sure", "id")).performClick();
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(1, exits[0]);
        assertTrue(noExit.exitAsked);
        // Confirming also writes an exit time to the cache under WY_EXIT_TIME; the check only asks
        // that it is not empty.
        assertFalse(CacheUtils.getInstance().getString("WY_EXIT_TIME").isEmpty());
    }

    @Test
    public void gettersGiveTheChannelVersionConfigAndDeviceIds() {
        startGame();
        assertEquals(SdkConfig.PACKAGE_ID, WySDK.getWyPackageId());
        assertEquals(SdkConfig.CAMPAIGN_ID, WySDK.getWyCampaignId());
        assertEquals("3.1.9", WySDK.getWySdkVersion());
        // The H5 game address is the one the init answer carried, the backend's base address plus
        // /page/game.
        assertEquals(backend.server().getBaseUrl() + "/page/game", WySDK.getH5GameUrl());

        // no OAID on this device: the android id stands in, an all-zero one counts as none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", WySDK.getWyOaid());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0000-0000");
        // After the android id changes, getWyOaid gives the new result, so it reads the id on each
        // call instead of keeping the first value.
        assertEquals("", WySDK.getWyOaid());
    }

    @Test
    public void showVideoOpensThePlayerOnlyForAWebAddress() {
        WySDK.showVideo(activity, "ftp://host/v.mp4");
        // An ftp address starts no activity at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        String url = backend.server().getBaseUrl() + "/page/video.mp4";
        WySDK.showVideo(activity, url);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The player is WyVideoActivity, and it gets the address unchanged in the video_url extra.
        assertEquals(WyVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("video_url"));
    }

    @Test
    public void adsNeedALoginAndTheAdViewIsReported() {
        startGame();
        // Before login, ads are reported unsupported, and wyShowAds fails with the please-login
        // text as its failure message.
        assertFalse(WySDK.isSurportAds());
        Recorder<String> ads = new Recorder<>();
        WySDK.wyShowAds(activity, "1", "banner", ads);
        assertEquals(string("wy_please_login_first"), ads.failures.get(0));

        WySDK.adView("游戏", "一区", "战士", "100", "s1");
        // Idling runs whatever was posted, so an empty request list means the report was dropped,
        // not just late.
        ShadowLooper.idleMainLooper();
        assertTrue(backend.server().getRequests(BackendServer.AD_VIEW).isEmpty());

        loginAsGuest();
        WySDK.adView("游戏", "一区", "战士", "100", "s1");
        // After the guest login the report is sent asynchronously, so the test waits until the
        // server has recorded it.
        TestBackend.waitFor(() -> !backend.server().getRequests(BackendServer.AD_VIEW).isEmpty(), 10000);
        JsonObject sent = new JsonParser().parse(backend.server().getRequests(BackendServer.AD_VIEW).get(0)).getAsJsonObject();
        // The body carries the first adView argument as gls and the last as msg_id.
        assertEquals("游戏", sent.get("gls").getAsString());
        assertEquals("s1", sent.get("msg_id").getAsString());
    }

    @Test
    public void setScreenFullHidesTheStatusBar() {
        WySDK.setScreenFull(activity);
        int flags = activity.getWindow().getAttributes().flags;
        // The full-screen flag is read from the window's layout attributes.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
