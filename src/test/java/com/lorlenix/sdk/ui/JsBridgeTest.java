package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.user.order.PayDialogFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The WyGameSdk object a sidebar page calls: who is logged in, and coin pay. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends UiTestBase {

    private JsBridge openSidebarBridge() {
        tap(ball());
        UserCenterSidebarFrameLayout sidebar = dialog(UserCenterSidebarFrameLayout.class);
        WebView webView = (WebView) sidebar.getView().findViewById(id("wy_center_ball_wv"));
        return (JsBridge) shadowOf(webView).getJavascriptInterface("WyGameSdk");
    }

    @Test
    public void pageGetsTheLoggedInUsersTokenAndUid() {
        startGame();
        loginAsGuest();
        JsBridge bridge = openSidebarBridge();

        assertEquals(user.getToken(), bridge.getToken());
        assertEquals(user.getUid(), bridge.getUid());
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

        bridge.coinPay("{\"order\":{\"item\":\"金币\",\"item_id\":\"coin_60\",\"amount\":\"6\"},\"user\":{\"id\":\"" + user.getUid() + "\"}}");

        TestBackend.waitFor(() -> !backend.server().getRequests(BackendServer.COIN_ORDER).isEmpty(), 5000);
        String order = backend.server().getRequests(BackendServer.COIN_ORDER).get(0);
        assertTrue(order, order.contains("coin_60"));
        assertTrue(order, order.contains(user.getToken()));
        assertTrue(isShowing(dialog(PayDialogFrame.class)));
        assertTrue(backend.server().getRequests(BackendServer.CREATE_ORDER).isEmpty());
    }

    @Test
    public void coinPayForAnotherUserIsRefused() {
        startGame();
        loginAsGuest();
        JsBridge bridge = openSidebarBridge();

        bridge.coinPay("{\"order\":{\"item\":\"金币\",\"item_id\":\"coin_60\",\"amount\":\"6\"},\"user\":{\"id\":\"someone-else\"}}");
        idle();

        assertEquals(string("wy_pay_parameter_error"), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(PayDialogFrame.class));
        assertTrue(backend.server().getRequests(BackendServer.COIN_ORDER).isEmpty());
    }
}
