package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.sdk.testing.TestBackend;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushed messages through a real MQTT broker on 127.0.0.1:1883 (Debian's mosquitto, started by .ci/run):
 * the SDK asks the backend for the broker and topics after login, and hands each message to the
 * popup, the marquee or the ball's red dot.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest extends UiTestBase {
    private static final String BROKER = "tcp://127.0.0.1:1883";
    private MqttClient publisher;

    @Before
    public void setUpBroker() throws Exception {
        // The popup holder is a static singleton, so a popup or activity left attached by an
        // earlier test would carry into this one unless it is cleared first.
        setStatic(PopupFrameView.class, "mInstance", null);
        // Set before any login so that the subscribe response points the SDK at this broker.
        backend.server().setMqttBroker(BROKER);
        // A random client id keeps repeated or parallel runs apart, because an MQTT broker drops
        // an older connection that uses the same id.
        publisher = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
    }

    @After
    public void tearDownBroker() throws Exception {
        // Paho's disconnect fails on a client that is no longer connected, so the guard lets
        // teardown still reach close.
        if (publisher.isConnected()) {
            publisher.disconnect();
        }
        publisher.close();
    }

    private void push(String json) throws Exception {
        // QoS 1 and not retained, so a message sent while nobody is subscribed is lost rather than
        // replayed later. The background and logout checks depend on that.
        publisher.publish("wy/user/" + user.getUid(), json.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private View redDot() {
        // Only the first match is read; the ball is expected to exist once.
        return findAll("wy_read_right_view").get(0);
    }

    /** Pushes red-dot notices until one arrives: the SDK's subscription is then in place. */
    private void awaitSubscribed() throws Exception {
        // 10 s overall, and each push gets 500 ms to show before another is sent.
        long end = System.currentTimeMillis() + 10000;
        // Subscribing happens asynchronously after login, so early pushes can be published before
        // the subscription exists and are then dropped. The first push that lands is the only sign
        // the subscription is in place.
        while (redDot().getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no message arrived");
            }
            push("{\"type\":\"notice\",\"notify_type\":\"show\"}");
            try {
                // waitFor reports a timeout as an AssertionError, so catching it just starts
                // another round.
                TestBackend.waitFor(() -> redDot().getVisibility() == View.VISIBLE, 500);
            } catch (AssertionError notYet) {
                // push again
            }
        }
        // Hiding the dot again leaves it INVISIBLE, so later checks can read VISIBLE as a new
        // arrival.
        push("{\"type\":\"notice\",\"notify_type\":\"hide\"}");
        TestBackend.waitFor(() -> redDot().getVisibility() == View.INVISIBLE, 5000);
    }

    /** Waits a while and checks nothing changed. */
    private void settle() throws Exception {
        // 50 × 20 ms is about 1 s of real time, and the main looper is idled each step so UI
        // updates posted by the MQTT thread run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void loginSubscribesAndMessagesArriveOnlyWhileTheGameIsInFront() throws Exception {
        startGame();
        loginAsGuest();
        TestBackend.waitFor(() -> !backend.server().getRequests(BackendServer.SUBSCRIBE).isEmpty(), 5000);
        // The subscribe request must carry the logged-in user's token.
        assertTrue(backend.server().getRequests(BackendServer.SUBSCRIBE).get(0).contains(user.getToken()));
        awaitSubscribed();

        // In the background the topics are dropped.
        setForeground(false);
        // Both the SDK's foreground flag and the activity lifecycle are moved, and the unsubscribe
        // may hang on either.
        controller.pause().stop();
        // Letting the unsubscribe finish before pushing keeps this from being a race the push
        // could win.
        settle();
        push("{\"type\":\"notice\",\"notify_type\":\"show\"}");
        settle();
        assertEquals(View.INVISIBLE, redDot().getVisibility());

        // Back in front they are subscribed again.
        setForeground(true);
        controller.restart().resume();
        awaitSubscribed();

        // A logout disconnects.
        WySDK.logout(activity);
        settle();
        // Resets the dot directly, because after logout no pushed hide could reach it.
        WySDK.centerBallNotification("hide", "");
        push("{\"type\":\"notice\",\"notify_type\":\"show\"}");
        settle();
        assertEquals(View.INVISIBLE, redDot().getVisibility());
    }

    @Test
    public void pushedPopupIsShownAndClosedByItsButton() throws Exception {
        startGame();
        loginAsGuest();
        awaitSubscribed();

        String page = backend.server().getBaseUrl() + "/page/event";
        push("{\"type\":\"popup\",\"url\":\"" + "wysdk://popup?close_button=1&url=" + Uri.encode(page) + "\"}");
        TestBackend.waitFor(() -> dialog(PopupDialogFrame.class) != null, 5000);
        PopupDialogFrame popup = dialog(PopupDialogFrame.class);
        assertTrue(isShowing(popup));
        WebView webView = (WebView) popup.getView().findViewById(id("wy_mqtt_web_wv"));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The popup page is loaded with the user's token in the kds-token header.
        assertEquals(user.getToken(), shadowOf(webView).getLastAdditionalHttpHeaders().get("kds-token"));
        // Pages of its own site load in it; an outside site opens in the browser, away from the bridge.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, backend.server().getBaseUrl() + "/page/next"));
        // Cleared so the next started activity is the one this navigation opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/forum"));
        assertEquals("https://example.org/forum",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        popup.getView().findViewById(id("wy_mqtt_web_close")).performClick();
        idle();
        assertNull(dialog(PopupDialogFrame.class));
    }

    /** The popups as WyMiddle keeps them: closing all closes each one it can, and a later one still closes. */
    @Test
    public void closingAllPopupsClosesEachAndALaterOneStillCloses() {
        startGame();
        // Attaching binds the holder to this activity's screen.
        PopupFrameView popups = PopupFrameView.get().attach(activity);
        String page = backend.server().getBaseUrl() + "/page/event";
        popups.add(activity, 0, 0, page, false, false, true, "0", false, true);
        idle();
        PopupDialogFrame first = dialog(PopupDialogFrame.class);
        // In the background a second one opens, not yet in a window, and all are closed.
        controller.pause().stop();
        popups.add(activity, 0, 0, page, false, false, true, "0", false, true);
        idle();
        // remove(true) closes all popups, including the one that never got a window.
        popups.remove(true);
        idle();
        assertFalse(first.isAdded());

        controller.restart().resume();
        popups.add(activity, 0, 0, page, false, false, true, "0", false, true);
        idle();
        // This popup is added under the fragment tag "pay".
        PopupDialogFrame later = (PopupDialogFrame) activity.getFragmentManager().findFragmentByTag("pay");
        popups.remove(false);
        idle();
        assertFalse(later.isAdded());
        // With none left and the game's screen gone, a close does nothing.
        popups.attach((FrameLayout) null);
        popups.remove(false);
        idle();
    }

    /** A pay popup (as the pay screen opens it) still tells its caller after the player was away in the wallet app. */
    @Test
    public void payPopupTellsItsCallerAfterThePaymentApp() {
        startGame();
        Recorder<String> pay = new Recorder<>();
        WyMiddle.initPopupDialogFrame(activity, 0, 0, backend.server().getBaseUrl() + "/page/pay_notice",
                false, false, true, "0", true, "h5_alipay", pay);
        idle();
        WebView webView = (WebView) dialog(PopupDialogFrame.class).getView().findViewById(id("wy_mqtt_web_wv"));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The page hands the payment to the wallet app; back in the game the player cancels.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=20000067"));
        // Pause and resume stand for leaving for the wallet app and coming back.
        controller.pause();
        controller.resume();
        idle();
        assertTrue(client.shouldOverrideUrlLoading(webView, string("wy_click_pay_cancel")));
        idle();
        // Exactly one failure: the callback survives the pause and is not fired twice.
        assertEquals(1, pay.failures.size());
    }

    @Test
    public void pushedMarqueeIsShownAndRemovedWhenTheGameGoesToTheBackground() throws Exception {
        startGame();
        loginAsGuest();
        awaitSubscribed();

        push("{\"type\":\"marquee\",\"title\":\"公告\",\"content\":\"今晚八点开新服\",\"dominant_color\":\"#CC000000\","
                + "\"font_color\":\"#FFFFFF\",\"speed\":\"80\",\"is_circular\":\"1\"}");
        TestBackend.waitFor(() -> !findAll("wy_marquee_content_tv").isEmpty(), 5000);
        assertEquals("今晚八点开新服", ((TextView) findAll("wy_marquee_content_tv").get(0)).getText().toString());
        assertEquals("公告", ((TextView) findAll("wy_marquee_title_tv").get(0)).getText().toString());

        setForeground(false);
        controller.pause().stop();
        idle();
        // The marquee's views are gone from the hierarchy, not merely hidden.
        assertTrue(findAll("wy_marquee_content_tv").isEmpty());
        // Restored so the activity ends the test in the foreground.
        setForeground(true);
        controller.restart().resume();
    }

    @Test
    public void malformedMessagesAreIgnoredAndLaterOnesStillArrive() throws Exception {
        startGame();
        loginAsGuest();
        awaitSubscribed();

        // In Paho an exception thrown from the message callback closes the connection. Each of
        // these must be dropped quietly, or the notice after them would never arrive.
        push("not json");
        push("{\"type\":\"popup\"}");
        push("{\"type\":\"unknown\",\"url\":\"x\"}");
        push("{\"type\":\"notice\",\"notify_type\":\"show\"}");
        TestBackend.waitFor(() -> redDot().getVisibility() == View.VISIBLE, 5000);
        // A popup message without a url opens nothing.
        assertNull(dialog(PopupDialogFrame.class));
    }

    @Test
    public void withoutAValidLoginTheBackendGivesNoBroker() throws Exception {
        startGame();
        loginAsGuest();
        awaitSubscribed();
        // Counted first, so the wait below sees the new request rather than the earlier one.
        int before = backend.server().getRequests(BackendServer.SUBSCRIBE).size();

        // A stale token: the backend refuses, and no connection is made for it.
        com.lorlenix.sdk.subscribe.WyMqttService.getInstance().disconnect();
        com.lorlenix.sdk.subscribe.WyMqttService.subscribe(user.getUid(), "stale-token");
        TestBackend.waitFor(() -> backend.server().getRequests(BackendServer.SUBSCRIBE).size() > before, 5000);
        settle();
        push("{\"type\":\"notice\",\"notify_type\":\"show\"}");
        settle();
        assertEquals(View.INVISIBLE, redDot().getVisibility());

        // No network: the request fails quietly.
        backend.stop();
        com.lorlenix.sdk.subscribe.WyMqttService.subscribe(user.getUid(), user.getToken());
        settle();
        push("{\"type\":\"notice\",\"notify_type\":\"show\"}");
        settle();
        assertEquals(View.INVISIBLE, redDot().getVisibility());
    }
}
