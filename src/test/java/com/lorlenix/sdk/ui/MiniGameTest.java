package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.listener.MiniGameListener;
import com.lorlenix.sdk.subscribe.MiniGame.dialog.MiniGameDialogFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mini game: opened by the game, its page reports won or lost, and leaving it tells the game. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest extends UiTestBase {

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

    /** A guest logged in enters the game with a role and opens the mini game. */
    private MiniGameDialogFrame openMiniGame() {
        startGame();
        loginAsGuest();
        WyRoleInfo role = role(user.getUid());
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
        assertEquals(user.getToken(), shadowOf(webView).getLastAdditionalHttpHeaders().get("kds-token"));

        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("WyGameSdk");
        String config = bridge.getMiniGameCurrentConfig();
        assertTrue(config, config.contains("\"level\":\"3\"") && config.contains("\"roleId\":\"r100\"")
                && config.contains("\"roleGrade\":\"23\""));
        bridge.miniGameCompletion("c7");
        bridge.miniGameLose("c8");
        bridge.hideMiniGame();
        idle();

        assertEquals("[won:c7, lost:c8, exit]", events.toString());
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
        WySDK.logout(activity);
        idle();

        WySDK.showWyMiniGame(activity, "3", listener);
        idle();

        assertEquals("[lost:0]", events.toString());
        assertEquals(string("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(MiniGameDialogFrame.class));
    }
}
