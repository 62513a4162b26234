package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The H5 shell SplUtil: the game page's WyGameSdk calls reach the SDK and their results come back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends UiTestBase {

    private SplUtil shell;
    private WebView web;
    private ShadowWebView page;

    @Test
    public void gamePageLogsInReportsARolePaysSwitchesAccountAndLogsOut() throws Exception {
        startGame();
        // the game opens the shell on the H5 game address from init
        String gameUrl = WySDK.getH5GameUrl();
        // The shell is opened on the H5 game address that init reported.
        assertEquals(backend.server().getBaseUrl() + "/page/game", gameUrl);
        ActivityController<SplUtil> controller = Robolectric.buildActivity(SplUtil.class,
                new Intent(activity, SplUtil.class).putExtra("webGameUrl", gameUrl)).setup();
        shell = controller.get();
        web = shell.findViewById(id("wy_spl_wv_id"));
        page = shadowOf(web);
        assertEquals(gameUrl, page.getLastLoadedUrl());
        // Calling the bridge object's methods directly is what a page's WyGameSdk calls reach.
        SplUtil.JsBridge sdk = (SplUtil.JsBridge) page.getJavascriptInterface("WyGameSdk");

        // a link within the game stays in the shell; one to another site opens in the browser
        WebViewClient client = page.getWebViewClient();
        // The same address with a query stays in the shell.
        assertFalse(client.shouldOverrideUrlLoading(web, gameUrl + "?level=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/news"));
        assertEquals("https://www.example.com/news",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // login: the player takes the guest way on the SDK's login screen
        sdk.wyLogin();
        // The privacy box must be ticked before the guest button logs in.
        click("wy_user_privacy_select_iv");
        click("wy_visitor_login_iv");
        String login = awaitCall("wyLogin_Success_Callback");
        String uid = SdkConfig.loginUid;
        // Both callback arguments are quoted with single quotes inside the javascript: URL.
        assertEquals("javascript:wyLogin_Success_Callback('" + uid + "','" + SdkConfig.loginToken + "')", login);

        // role report from the page's JSON
        sdk.wyCommitRoleInfo("{\"role\":{\"server\":\"s1\",\"level\":\"12\",\"name\":\"剑客\",\"id\":\"r9\",\"extend\":\"vip\"},"
                + "\"user\":{\"id\":\"" + uid + "\"}}");
        TestBackend.waitFor(() -> backend.server().getRequests(BackendServer.SEND_ROLE_INFO).size() == 1, 5000);
        String role = backend.server().getRequests(BackendServer.SEND_ROLE_INFO).get(0);
        // The role JSON is passed as the message, so a failure prints the body that was sent.
        assertTrue(role, role.contains("\"id\":\"r9\"") && role.contains("\"name\":\"剑客\"") && role.contains("\"level\":\"12\""));

        // pay from the page's JSON: the order is made, the player closes the pay screen
        sdk.wyPay("{\"order\":{\"item\":\"60钻石\",\"item_id\":\"d60\",\"amount\":\"6\",\"server\":\"s1\",\"role_id\":\"r9\","
                + "\"role_level\":\"12\",\"role_name\":\"剑客\",\"cp_order_id\":\"cp-1\",\"cp_extra_info\":\"x\"},"
                + "\"user\":{\"id\":\"" + uid + "\"}}");
        TestBackend.waitFor(() -> backend.server().getRequests(BackendServer.CREATE_ORDER).size() == 1, 5000);
        String order = backend.server().getRequests(BackendServer.CREATE_ORDER).get(0);
        assertTrue(order, order.contains("\"item_id\":\"d60\"") && order.contains("\"cp_order_id\":\"cp-1\""));
        click("wy_close_pay_iv");
        assertEquals("javascript:wyPay_Fail_Callback('" + string("wy_already_cancel_pay") + "')", awaitCall("wyPay_Fail_Callback"));

        // switch account: the switch screen logs the saved guest in again, and the page hears of it
        sdk.wySwitchAccount();
        click("wy_login_btn");
        awaitCall("wyLogin_Success_Callback");
        // The switch screen reused the saved guest, so the uid is unchanged.
        assertEquals(uid, SdkConfig.loginUid);

        // logout
        sdk.wyLogout();
        idle();
        assertEquals(string("wy_logged_out"), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /** Waits until the shell runs this page callback; returns the javascript: URL. */
    private String awaitCall(String function) {
        AtomicReference<String> last = new AtomicReference<>();
        TestBackend.waitFor(() -> {
            String url = page.getLastLoadedUrl();
            last.set(url);
            // A result reaches the page as a javascript: URL loaded into the WebView, so polling
            // the last loaded URL finds it.
            return url != null && url.startsWith("javascript:" + function + "(");
        }, 15000);
        String url = last.get();
        // Blanking the URL keeps the next awaitCall from matching this same callback again.
        web.loadUrl("about:blank");
        return url;
    }

    /** Taps the SDK view with this id on whichever of its dialogs over the shell shows it. */
    private void click(String idName) {
        allowClick();
        View[] found = new View[1];
        TestBackend.waitFor(() -> {
            // Pending fragment transactions are flushed so a dialog that was just shown can be
            // found.
            shell.getFragmentManager().executePendingTransactions();
            for (Fragment f : shell.getFragmentManager().getFragments()) {
                View v = f.getView() == null ? null : f.getView().findViewById(id(idName));
                // isShown skips a matching view that sits hidden in a dialog underneath.
                if (v != null && v.isShown()) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        }, 10000);
        // waitFor throws if nothing turns up within 10 s, so found[0] is set here.
        found[0].performClick();
        idle();
    }
}
