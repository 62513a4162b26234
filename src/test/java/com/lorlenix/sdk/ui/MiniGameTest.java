package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.listener.MiniGameListener;
import com.lorlenix.sdk.subscribe.MiniGame.MiniGameFrameView;
import com.lorlenix.sdk.subscribe.MiniGame.dialog.MiniGameDialogFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mini game: opened by the game, its page reports won or lost, and leaving it tells the game. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest extends UiTestBase {

    /**
     * Listener calls, recorded in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();

    private final MiniGameListener listener = new MiniGameListener() {
        @Override
        public void onFinish(String score, boolean isSuccess) {
            events.add((isSuccess ? "won:" : "lost:") + score);
        }

        @Override
        public void onExit() {
            events.add("exit");
        }
    };

    /** Each test starts with no mini game frames left from another. */
    @Before
    public void resetFrames() throws Exception {
        // MiniGameFrameView keeps its frames in a static, so it is cleared to hide frames added in
        // another test.
        setStatic(MiniGameFrameView.class, "mInstance", null);
    }

    /** The newest mini game frame on the game activity. */
    private MiniGameDialogFrame newestGame() {
        // findFragmentByTag searches added fragments newest first, so with several games this is
        // the last one added.
        return (MiniGameDialogFrame) activity.getFragmentManager().findFragmentByTag("miniGame");
    }

    /** One more mini game page on the frames, as WyMiniGame adds it. */
    private void addGame(MiniGameFrameView frames) {
        frames.add(activity, 10000, 10000, backend.server().getBaseUrl() + "/page/mini_game", false, false, false, "0", false, true);
        // Commits the new game's fragment.
        idle();
    }

    /** A guest logged in enters the game with a role and opens the mini game. */
    private MiniGameDialogFrame openMiniGame() {
        startGame();
        loginAsGuest();
        WyRoleInfo role = role(user.getUid());
        // Role id and level differ from role()'s values, so the config assertion proves these two
        // reach the page.
        role.setRoleId("r100");
        role.setRoleLev("23");
        WySDK.enterGame(role);
        idle();
        WySDK.showWyMiniGame(activity, "3", listener);
        idle();
        return dialog(MiniGameDialogFrame.class);
    }

    @Test
    public void miniGameOpensReportsWinAndLossAndExits() {
        MiniGameDialogFrame game = openMiniGame();
        assertTrue(isShowing(game));
        WebView webView = (WebView) game.getView().findViewById(id("wy_mqtt_web_wv"));
        assertEquals(backend.server().getBaseUrl() + "/page/mini_game", shadowOf(webView).getLastLoadedUrl());
        // The token also travels as the "kds-token" header.
        assertEquals(user.getToken(), shadowOf(webView).getLastAdditionalHttpHeaders().get("kds-token"));
        // Pages of its own site load in it; an outside site opens in the browser, away from the bridge.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, backend.server().getBaseUrl() + "/page/next"));
        // Clears earlier starts, so getNextStartedActivity returns the browser intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/forum"));
        assertEquals("https://example.org/forum",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("WyGameSdk");
        String config = bridge.getMiniGameCurrentConfig();
        assertTrue(config, config.contains("\"level\":\"3\"") && config.contains("\"roleId\":\"r100\"")
                && config.contains("\"roleGrade\":\"23\""));
        bridge.miniGameCompletion("c7");
        bridge.miniGameLose("c8");
        // The win, the loss and the exit must reach the listener in this order.
        bridge.hideMiniGame();
        idle();

        assertEquals("[won:c7, lost:c8, exit]", events.toString());
        // The dialog is hidden but the fragment stays, so opening it again shows this same
        // instance.
        assertFalse(game.getDialog().isShowing());

        // Opening it again shows the same game.
        WySDK.showWyMiniGame(activity, "3", listener);
        idle();
        assertTrue(game.getDialog().isShowing());
    }

    @Test
    public void leftMiniGameStaysHiddenWhenTheGameComesBackFromTheBackground() {
        MiniGameDialogFrame game = openMiniGame();
        WebView webView = (WebView) game.getView().findViewById(id("wy_mqtt_web_wv"));
        ((JsBridge) shadowOf(webView).getJavascriptInterface("WyGameSdk")).hideMiniGame();
        idle();
        assertFalse(game.getDialog().isShowing());

        // The process is in the background while the activity stops, and foreground again before
        // it restarts.
        setForeground(false);
        controller.pause().stop();
        setForeground(true);
        controller.restart().resume();
        idle();

        assertFalse(game.getDialog().isShowing());
    }

    @Test
    public void miniGameNeedsALogin() {
        startGame();
        loginAsGuest();
        // After a logout the listener hears a loss with score "0", a toast asks for a login, and
        // no dialog opens.
        WySDK.logout(activity);
        idle();

        WySDK.showWyMiniGame(activity, "3", listener);
        idle();

        assertEquals("[lost:0]", events.toString());
        assertEquals(string("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(MiniGameDialogFrame.class));
    }

    /** A mini game page with a pay callback still tells its caller after the player was away in the wallet app. */
    @Test
    public void payResultReachesTheCallerAfterThePaymentApp() {
        startGame();
        Recorder<String> pay = new Recorder<>();
        // The last argument is the caller to tell of the pay result.
        MiniGameFrameView.get().add(activity, 10000, 10000, backend.server().getBaseUrl() + "/page/mini_game",
                false, false, true, "0", false, true, pay);
        idle();
        MiniGameDialogFrame game = newestGame();
        WebView webView = (WebView) game.getView().findViewById(id("wy_mqtt_web_wv"));

        // The page hands the payment to the wallet app, which comes in front for a while.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "alipays://platformapi/startapp?appId=20000067"));
        // Pause and resume stand for the wallet app coming in front and leaving again.
        controller.pause();
        controller.resume();
        idle();
        // Closing after the return must answer the caller exactly once.
        game.getView().findViewById(id("wy_mqtt_web_close")).performClick();
        idle();
        assertEquals(1, pay.successes.size());
    }

    /** The frames as WyMiniGame keeps them: closing all closes each one it can, and a later one still closes. */
    @Test
    public void closingAllGamesClosesEachAndALaterOneStillCloses() {
        startGame();
        MiniGameFrameView frames = MiniGameFrameView.get().attach(activity);
        addGame(frames);
        MiniGameDialogFrame first = newestGame();
        // In the background a second one opens, not yet in a window, and the game closes them all.
        controller.pause().stop();
        addGame(frames);
        frames.remove(true);
        idle();
        assertFalse(first.isAdded());

        // After remove(true) the frames still work: a later game added and removed is closed as
        // well.
        controller.restart().resume();
        addGame(frames);
        MiniGameDialogFrame later = newestGame();
        frames.remove(false);
        idle();
        assertFalse(later.isAdded());
    }

    /** Closing the top frame leaves the one below shown and hidden; with none left, a close does nothing. */
    @Test
    public void closingTheTopGameLeavesTheOneBelowInCharge() {
        startGame();
        MiniGameFrameView frames = MiniGameFrameView.get().attach(activity);
        addGame(frames);
        MiniGameDialogFrame below = newestGame();
        addGame(frames);
        // Removes only the top game; the one below stays.
        frames.remove(false);
        idle();

        frames.hide();
        assertFalse(below.getDialog().isShowing());
        frames.show();
        assertTrue(below.getDialog().isShowing());
        frames.remove(false);
        idle();
        assertNull(dialog(MiniGameDialogFrame.class));
        // The game's screen is gone too.
        frames.attach((FrameLayout) null);
        frames.remove(false);
        idle();
    }
}
