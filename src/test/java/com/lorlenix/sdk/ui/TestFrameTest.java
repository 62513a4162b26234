package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.ui.usercenter.TestEnv.TestFrameManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The test environment: a login marks the game with the test frame, and seven quick taps on it take it away. */
@RunWith(RobolectricTestRunner.class)
public class TestFrameTest extends UiTestBase {

    @After
    public void removeFrame() {
        // The frame outlives a single screen, so each test removes it and idles to keep it out of
        // the next test.
        WyMiddle.removeTestFrame();
        idle();
    }

    @Test
    public void aLoginInTheTestEnvironmentShowsTheFrameUntilSevenQuickTaps() {
        backend.server().setRunMode("test");
        startGame();
        assertTrue(findAll("wy_test_env_ll").isEmpty());
        loginAsGuest();
        assertEquals(1, findAll("wy_test_env_ll").size());
        View frame = findAll("wy_test_env_ll").get(0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // seven taps, the first more than two seconds before the last: the frame stays
        tap(frame, 6);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The seventh tap comes three seconds after the first six, beyond the two-second window.
        tap(frame, 1);
        assertEquals(1, findAll("wy_test_env_ll").size());
        // the last seven taps within two seconds: it goes
        tap(frame, 6);
        assertTrue(findAll("wy_test_env_ll").isEmpty());
    }

    @Test
    public void theFrameMovesToTheNextScreenAfterALookupThatFoundNone() {
        backend.server().setRunMode("test");
        startGame();
        loginAsGuest();
        // Passing null makes the lookup find no activity, so the frame waits for the next screen
        // to open.
        TestFrameManager.getInstance().attachToActivity(null);
        assertNextScreenTakes("wy_test_env_ll");
    }

    /**
     * Clicks with performClick, unlike the inherited tap(View), which sends touch events. It idles
     * once after all taps, not between them.
     */
    private static void tap(View v, int times) {
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
        idle();
    }
}
