/*
 * Calls the JsBridge the SDK registers as "WyGameSdk" on the sidebar and mini game web views,
 * taking it from Robolectric's shadow WebView and invoking its methods directly as page script
 * would. Checks cover returned values, requests the test backend recorded, toasts, the pay dialog,
 * the page's last loaded URL and the SDK cache.
 */
package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.subscribe.MiniGame.dialog.MiniGameDialogFrame;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.user.order.PayDialogFrame;
import com.lorlenix.sdk.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The WyGameSdk object a sidebar or mini game page calls: who is logged in, coin pay, mini game results. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends UiTestBase {

    /**
     * Needs a started game and a logged-in user, since the ball must exist to be tapped.
     */
    private JsBridge openSidebarBridge() {
        tap(ball());
        UserCenterSidebarFrameLayout sidebar = dialog(UserCenterSidebarFrameLayout.class);
        WebView webView = (WebView) sidebar.getView().findViewById(id("wy_center_ball_wv"));
        return (JsBridge) shadowOf(webView).getJavascriptInterface("WyGameSdk");
    }

    /** A guest in the game opens the mini game, the game giving no listener; its page's web view. */
    private WebView openMiniGamePage() {
        startGame();
        loginAsGuest();
        // A role for the logged-in uid is entered before the mini game opens; the null listener is
        // what the last test depends on.
        WySDK.enterGame(role(user.getUid()));
        idle();
        WySDK.showWyMiniGame(activity, "3", null);
        idle();
        return (WebView) dialog(MiniGameDialogFrame.class).getView().findViewById(id("wy_mqtt_web_wv"));
    }

    @Test
    public void pageGetsTheLoggedInUsersTokenAndUid() {
        startGame();
        loginAsGuest();
        JsBridge bridge = openSidebarBridge();

        assertEquals(user.getToken(), bridge.getToken());
        assertEquals(user.getUid(), bridge.getUid());
        // The API URL is the backend base URL with a trailing slash.
        assertEquals(backend.server().getBaseUrl() + "/", bridge.getApiUrl());
        String info = bridge.getInformation();
        assertTrue(info, info.contains("wySdkVersion\uff1a" + SdkConfig.SDK_VERSION));
        assertTrue(info, info.contains(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void coinPayFromThePageCreatesACoinOrderAndOpensThePayDialog() {
        startGame();
        loginAsGuest();
        JsBridge bridge = openSidebarBridge();

        // The user id in the JSON equals the logged-in uid, so the order is accepted.
        bridge.coinPay("{\"order\":{\"item\":\"金币\",\"item_id\":\"coin_60\",\"amount\":\"6\"},\"user\":{\"id\":\"" + user.getUid() + "\"}}");

        // The coin order is sent in the background, so the test polls for up to 5 s while the main
        // looper runs.
        TestBackend.waitFor(() -> !backend.server().getRequests(BackendServer.COIN_ORDER).isEmpty(), 5000);
        String order = backend.server().getRequests(BackendServer.COIN_ORDER).get(0);
        assertTrue(order, order.contains("coin_60"));
        assertTrue(order, order.contains(user.getToken()));
        assertTrue(isShowing(dialog(PayDialogFrame.class)));
        // A coin payment goes through the coin-order endpoint only, never the normal create-order
        // one.
        assertTrue(backend.server().getRequests(BackendServer.CREATE_ORDER).isEmpty());
    }

    @Test
    public void coinPayForAnotherUserIsRefused() {
        startGame();
        loginAsGuest();
        JsBridge bridge = openSidebarBridge();

        // A user id other than the logged-in uid must be refused before any request is made.
        bridge.coinPay("{\"order\":{\"item\":\"金币\",\"item_id\":\"coin_60\",\"amount\":\"6\"},\"user\":{\"id\":\"someone-else\"}}");
        idle();

        assertEquals(string("wy_pay_parameter_error"), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(PayDialogFrame.class));
        assertTrue(backend.server().getRequests(BackendServer.COIN_ORDER).isEmpty());
    }

    @Test
    public void miniGamePageHearsThatItsCoinPayWasCancelled() {
        WebView page = openMiniGamePage();
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("WyGameSdk");

        bridge.coinPay("{\"order\":{\"item\":\"金币\",\"item_id\":\"coin_60\",\"amount\":\"6\"},\"user\":{\"id\":\"" + user.getUid() + "\"}}");
        // The lambda yields null until the pay dialog exists, so the wait lasts until its close
        // button can be found.
        View close = awaitView(() -> dialog(PayDialogFrame.class) == null ? null : dialog(PayDialogFrame.class).getView(),
                "wy_close_pay_iv", true);
        allowClick();
        close.performClick();
        idle();

        // The cancel result reaches the page as a javascript: URL calling wyPay_Callback with the
        // cancel text.
        assertEquals("javascript:wyPay_Callback('" + string("wy_already_cancel_pay") + "')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void miniGameWinIsKeptWhenTheGameGaveNoListener() {
        WebView page = openMiniGamePage();
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("WyGameSdk");

        bridge.miniGameCompletion("c7");

        // With no listener, the score is cached under the key made by joining login uid, mini game
        // server id and role id.
        assertEquals("c7", CacheUtils.getInstance().getString(SdkConfig.loginUid + SdkConfig.miniGameServerId + SdkConfig.miniGameRoleId));
    }
}
