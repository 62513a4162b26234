/*
 * Checks the URL entries that a user-center sidebar page uses to reach the SDK. Each test starts
 * the game, logs in as a guest, and opens the sidebar by tapping the floating ball. It then hands
 * URLs to the sidebar WebView's client the way a page navigation would. The result is read back
 * from several places: the WebView's last loaded URL, the dialogs showing, the activities started,
 * the clipboard, toasts, SdkConfig fields, or requests the test backend received. The sidebar and
 * webView fields are set by openSidebar, so it must run before navigate.
 */
package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The URL entries a sidebar page uses to talk to the SDK, one of each kind, each reaching its result. */
@RunWith(RobolectricTestRunner.class)
public class SidebarUrlTest extends UiTestBase {

    /**
     * Set by each openSidebar call and null before the first one.
     */
    private UserCenterSidebarFrameLayout sidebar;
    private WebView webView;

    /**
     * Idling the looper first lets a test open the sidebar a second time, as
     * entriesThatCloseOrReloadTheSidebar does after closing it.
     */
    private void openSidebar() {
        // The ball ignores a second tap within a second.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        tap(ball());
        sidebar = dialog(UserCenterSidebarFrameLayout.class);
        assertTrue(isShowing(sidebar));
        // Looked up on every open, so navigate acts on the WebView of the sidebar now showing.
        webView = (WebView) sidebar.getView().findViewById(id("wy_center_ball_wv"));
    }

    /** What the page does: navigate to the URL; the SDK's WebViewClient decides. */
    private boolean navigate(String url) {
        // A true result means the SDK handled the URL itself, and false means the WebView loads it
        // as a page. The following idle runs posted main-thread work, so dialogs, intents and
        // toasts exist by the time this returns.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(webView, url);
        idle();
        return handled;
    }

    /**
     * Robolectric removes the intent it returns, so successive calls yield the started activities
     * in order.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void entriesThatCloseOrReloadTheSidebar() {
        startGame();
        loginAsGuest();
        openSidebar();

        String other = backend.server().getBaseUrl() + "/page/gift";
        // The inner URL is encoded so that its own characters do not break the outer query string.
        assertTrue(navigate(string("wy_click_open_center") + "?url=" + android.net.Uri.encode(other)));
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());

        assertTrue(navigate(string("wy_return_game")));
        // Only the prefix is checked, so anything appended to the center page address is ignored.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(backend.server().getBaseUrl() + "/page/center"));

        // Ordinary pages load in the sidebar itself.
        assertFalse(navigate(backend.server().getBaseUrl() + "/page/next"));
        // An outside site opens in the browser, not in the sidebar that carries the SDK's bridge.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(navigate("https://example.org/forum"));
        assertEquals("https://example.org/forum", nextStarted().getDataString());

        assertTrue(navigate(string("wy_app_close")));
        assertNull(dialog(UserCenterSidebarFrameLayout.class));
        // Closing the sidebar this way makes the ball's container visible again.
        assertEquals(View.VISIBLE, ((View) ball().getParent()).getVisibility());

        openSidebar();
        assertTrue(navigate(string("wy_click_close_center")));
        assertNull(dialog(UserCenterSidebarFrameLayout.class));
    }

    @Test
    public void entriesThatOpenTheSdkScreens() {
        startGame();
        loginAsGuest();
        openSidebar();

        assertTrue(navigate(string("wy_bind_phone_url")));
        // The sidebar's drawer is hidden while the login screen it opened is in front.
        assertEquals(View.GONE, sidebar.getView().findViewById(id("wy_drawer_layout")).getVisibility());
        assertNotNull(dialog(LoginViewDialogFrame.class));
        // Closing the login screen keeps it from being mistaken for the one the next entry must
        // open.
        com.lorlenix.sdk.api.WyMiddle.removeLoginView(false, null, "");
        idle();

        assertTrue(navigate(string("wy_click_open_real_name") + "?force=1"));
        // The force=1 query selects the mandatory real-name action.
        assertEquals("real_name_must", SdkConfig.loginActions);
        assertNotNull(dialog(LoginViewDialogFrame.class));
        com.lorlenix.sdk.api.WyMiddle.removeLoginView(false, null, "");
        idle();

        String page = backend.server().getBaseUrl() + "/page/event";
        assertTrue(navigate(string("wy_click_popup_web_view") + "?url=" + android.net.Uri.encode(page) + "&close_button=1"));
        PopupDialogFrame popup = dialog(PopupDialogFrame.class);
        assertTrue(isShowing(popup));
        assertEquals(page, shadowOf((WebView) popup.getView().findViewById(id("wy_mqtt_web_wv"))).getLastLoadedUrl());
    }

    @Test
    public void switchAccountAsksFirstThenLogsOutAndOpensTheLogin() {
        startGame();
        loginAsGuest();
        // A one-element array lets the anonymous listener record the call.
        final boolean[] loggedOut = {false};
        WySDK.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });
        openSidebar();

        assertTrue(navigate(string("wy_switch_account_url")));
        // The entry only asks for confirmation, and nothing is logged out until the sure button is
        // clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(id("wy_common_dialog_sure")).performClick();
        idle();

        assertTrue(loggedOut[0]);
        assertNull(dialog(UserCenterSidebarFrameLayout.class));
        // Logout leaves the token as an empty string rather than null.
        assertEquals("", SdkConfig.loginToken);
        assertNotNull(dialog(LoginViewDialogFrame.class));
    }

    @Test
    public void entriesThatLeaveForOtherAppsOrTheClipboard() {
        startGame();
        loginAsGuest();
        openSidebar();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The phone number follows the entry directly, and it ends up in a dial intent.
        assertTrue(navigate(string("wy_call_phone_url") + "4000000000"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        assertTrue(navigate(string("wy_open_other_url") + android.net.Uri.encode("https://example.org/help")));
        assertEquals("https://example.org/help", nextStarted().getDataString());

        // URLs of other apps' schemes are started as intents with the URL unchanged.
        assertTrue(navigate("weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted().getDataString());

        assertTrue(navigate("mqqwpa://im/chat?chat_type=wpa&uin=10000"));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000", nextStarted().getDataString());

        assertTrue(navigate(string("wy_app_wx_share") + "?url=" + android.net.Uri.encode("https://example.org/share")));
        Intent share = nextStarted();
        // Only the presence of a started intent is checked here.
        assertNotNull(share);

        // The encoded text comes out decoded on the clipboard, and a success toast follows.
        assertTrue(navigate(string("wy_copy_text") + android.net.Uri.encode("礼包码 ABC123")));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("wy_copy_success"), ShadowToast.getTextOfLatestToast());

        // No WeChat on this device: the page is told so by a toast and nothing is sent.
        assertTrue(navigate(string("wy_app_wx_login") + "?appid=wx0standin0app"));
        // The app id from the query is stored even though the login cannot proceed.
        assertEquals("wx0standin0app", SdkConfig.wxAppId);
        assertEquals(string("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageThatFailsWithoutNetworkOffersARetry() {
        startGame();
        loginAsGuest();
        openSidebar();
        // Kept so the failing request and the finished page refer to the sidebar's own address.
        String url = shadowOf(webView).getLastLoadedUrl();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the SDK.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // The request reports itself as main-frame, which is the case that replaces the page
            // with the retry view.
            client.onReceivedError(webView, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
            }, new WebResourceError() {
                public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
            });
            // The page-finished call follows the error, just as a real WebView reports it.
            client.onPageFinished(webView, url);

            View retry = sidebar.getView().findViewById(id("wy_center_ball_error_tv"));
            assertEquals(View.VISIBLE, retry.getVisibility());
            assertEquals(View.GONE, webView.getVisibility());
            // Blanking the WebView first proves that the URL checked below was loaded by the retry
            // click.
            webView.loadUrl("about:blank");
            retry.performClick();
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(backend.server().getBaseUrl() + "/page/center"));
        } finally {
            // Runs even when an assertion fails, restoring a connected Wi-Fi network.
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        }
    }

    @Test
    public void accountRemovalReachesTheBackendWithTheUsersToken() {
        startGame();
        loginAsGuest();
        openSidebar();

        assertTrue(navigate(string("wy_account_remove")));
        // The backend handles the request on another thread, so the test polls for it instead of
        // checking at once.
        TestBackend.waitFor(() -> !backend.server().getRequests(BackendServer.ACCOUNT_REMOVE).isEmpty(), 5000);
        assertTrue(backend.server().getRequests(BackendServer.ACCOUNT_REMOVE).get(0).contains(user.getToken()));
        // The sidebar closes only after the backend replies, hence this second wait.
        TestBackend.waitFor(() -> dialog(UserCenterSidebarFrameLayout.class) == null, 5000);
    }
}
