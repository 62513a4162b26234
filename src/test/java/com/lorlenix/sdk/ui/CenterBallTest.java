/*
 * Drives the user-centre ball through the shared test base: each test starts the game, mostly logs
 * a guest in, then acts on the ball by taps, drags, WySDK.centerBallNotification calls,
 * CenterMagnetManager calls or a fake accelerometer event. The checks read the visibility of the
 * ball's parent view, the red-dot views, the sidebar dialog and the URL its web view last loaded.
 * Pages come from the test backend, so every expected URL starts with
 * backend.server().getBaseUrl().
 */
package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetManager;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.utils.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The user-centre ball: shown after login, a tap opens the sidebar page, red dot, hide and shake to show. */
@RunWith(RobolectricTestRunner.class)
public class CenterBallTest extends UiTestBase {

    /**
     * The cast fails with ClassCastException if the sidebar layout's view with this id is not a
     * WebView.
     */
    private WebView sidebarWebView(UserCenterSidebarFrameLayout sidebar) {
        return (WebView) sidebar.getView().findViewById(id("wy_center_ball_wv"));
    }

    @Test
    public void noBallBeforeLogin() {
        startGame();
        // Before login no view with the ball's layout id exists at all, so the pass condition is
        // an empty list, not a hidden view.
        assertTrue(findAll("wy_center_menu_main_ly").isEmpty());
    }

    @Test
    public void tapOnTheBallAfterLoginOpensTheSidebarWithTheToken() {
        startGame();
        loginAsGuest();

        View ball = ball();
        // Visibility is read on the ball's parent, the view that switches between VISIBLE and GONE
        // in these tests.
        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        tap(ball);

        UserCenterSidebarFrameLayout sidebar = dialog(UserCenterSidebarFrameLayout.class);
        assertTrue(isShowing(sidebar));
        String url = shadowOf(sidebarWebView(sidebar)).getLastLoadedUrl();
        // The URL is the assertion message, so a failure prints what was actually loaded.
        assertTrue(url, url.startsWith(backend.server().getBaseUrl() + "/page/center"));
        assertTrue(url, url.contains("token=" + user.getToken()));
        // The ball hides while the sidebar is open and comes back when it closes.
        assertEquals(View.GONE, ((View) ball().getParent()).getVisibility());

        // executePendingTransactions applies the fragment removal at once; without it dialog()
        // could still find the closing sidebar.
        sidebar.getView().findViewById(id("wy_center_ball_close_iv")).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(dialog(UserCenterSidebarFrameLayout.class));
        assertEquals(View.VISIBLE, ((View) ball().getParent()).getVisibility());
    }

    @Test
    public void redDotFromTheGameShowsAndItsPageOpensOnTheNextTap() {
        startGame();
        loginAsGuest();
        // The first match is the dot on the ball's right side; it starts INVISIBLE.
        View redDot = findAll("wy_read_right_view").get(0);
        assertEquals(View.INVISIBLE, redDot.getVisibility());

        String page = backend.server().getBaseUrl() + "/page/notice";
        // With "show_once" and a page URL the dot shows, and the next tap opens that exact page
        // rather than the centre page, as the equality at 156 checks.
        WySDK.centerBallNotification("show_once", page);
        assertEquals(View.VISIBLE, redDot.getVisibility());

        tap(ball());
        UserCenterSidebarFrameLayout sidebar = dialog(UserCenterSidebarFrameLayout.class);
        assertEquals(page, shadowOf(sidebarWebView(sidebar)).getLastLoadedUrl());
        // "show_once" is cleared by the tap.
        assertEquals(View.INVISIBLE, redDot.getVisibility());

        // "show" and "hide" with an empty page only switch the dot; no tap follows them.
        WySDK.centerBallNotification("show", "");
        assertEquals(View.VISIBLE, redDot.getVisibility());
        WySDK.centerBallNotification("hide", "");
        assertEquals(View.INVISIBLE, redDot.getVisibility());
    }

    /** The player drags the ball sideways to x on the screen and lets go. */
    private static void drag(View ball, float x) {
        // The three events share down time t and are stamped t, t+50 and t+100; the touch starts 5
        // px inside the ball's top-left corner and keeps that y while x moves.
        long t = SystemClock.uptimeMillis();
        int[] xy = new int[2];
        ball.getLocationOnScreen(xy);
        MotionEvent[] events = {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 5, xy[1] + 5, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, xy[1] + 5, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, xy[1] + 5, 0)};
        for (MotionEvent e : events) {
            ball.dispatchTouchEvent(e);
            // Each event is recycled after dispatch because MotionEvent.obtain hands out pooled
            // objects.
            e.recycle();
        }
        idle();
    }

    @Test
    public void redDotShowsAgainAfterTheBallWentRightAndBack() {
        startGame();
        loginAsGuest();
        View rightDot = findAll("wy_read_right_view").get(0);
        WySDK.centerBallNotification("show", "");
        // Dropping the ball 5 px from the right edge makes the left-side dot the visible one.
        drag(ball(), ScreenUtil.getScreenWidth() - 5);
        assertEquals(View.VISIBLE, findAll("wy_read_left_view").get(0).getVisibility());
        WySDK.centerBallNotification("hide", "");
        // The dot is hidden before the ball goes back to x = 5, so the next "show" must pick the
        // right-side dot again.
        drag(ball(), 5);

        WySDK.centerBallNotification("show", "");
        assertEquals(View.VISIBLE, rightDot.getVisibility());
    }

    @Test
    public void ballHiddenAndShownAgainAtOnceStaysOnScreen() {
        startGame();
        loginAsGuest();
        // hide() returns the manager, so show() runs right after it; exactly one ball view must
        // remain.
        CenterMagnetManager.getInstance().hide().show();
        idle();
        assertEquals(1, findAll("wy_center_menu_main_ly").size());
    }

    @Test
    public void ballMovesToTheNextScreenAfterALookupThatFoundNone() {
        startGame();
        loginAsGuest();
        // Passing null stands for an activity lookup that found nothing.
        CenterMagnetManager.getInstance().attachToActivity(null);
        assertNextScreenTakes("wy_center_menu_main_ly");
    }

    @Test
    public void hiddenBallStaysHiddenUntilThePhoneIsShaken() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before the game starts, so it is present from the game's
        // first screen on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startGame();
        loginAsGuest();
        tap(ball());
        UserCenterSidebarFrameLayout sidebar = dialog(UserCenterSidebarFrameLayout.class);

        sidebar.getView().findViewById(id("wy_center_ball_display_iv")).performClick();
        // The confirm dialog is not a fragment, so it is fetched as the newest dialog Robolectric
        // recorded.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(id("wy_common_dialog_sure")).performClick();
        idle();

        // The game keeps running; the sidebar closes and the ball stays hidden.
        assertFalse(activity.isFinishing());
        assertNull(dialog(UserCenterSidebarFrameLayout.class));
        assertEquals(View.GONE, ((View) ball().getParent()).getVisibility());

        // z holds about one g as a phone at rest, while x and y each get 30, the shake.
        SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{30f, 30f, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        idle();
        assertEquals(View.VISIBLE, ((View) ball().getParent()).getVisibility());
    }
}
