package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.sdk.testing.GameTestBase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The SDK's views over the game as the player sees them: the ball, the dialogs, a tap. */
public abstract class UiTestBase extends GameTestBase {

    /** True if the dialog fragment is added and its window is shown. */
    protected static boolean isShowing(DialogFragment f) {
        return f != null && f.isAdded() && f.getDialog() != null && f.getDialog().isShowing();
    }

    /** Views with this id anywhere under the activity's content. */
    protected List<View> findAll(String idName) {
        List<View> out = new ArrayList<>();
        // This starts at the decor view, so views outside the content layout are found too.
        collect(activity.getWindow().getDecorView(), id(idName), out);
        return out;
    }

    /**
     * Walks depth-first, parent before children, and keeps searching inside a match.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    /** The next game screen that opens takes the view with this id away from the current one. */
    protected void assertNextScreenTakes(String idName) {
        ActivityController<GameActivity> next = Robolectric.buildActivity(GameActivity.class);
        try {
            next.setup();
            // The new screen must have the view and the current one must have lost it, so a copy
            // on both fails.
            assertNotNull(next.get().findViewById(id(idName)));
            assertTrue(findAll(idName).isEmpty());
        } finally {
            // Runs even when an assertion fails, so the extra activity never outlives the test.
            next.pause().stop().destroy();
        }
    }

    protected View ball() {
        List<View> balls = findAll("wy_center_menu_main_ly");
        // Fails with the message "ball" rather than an index error when none is shown.
        assertNotNull("ball", balls.isEmpty() ? null : balls.get(0));
        return balls.get(0);
    }

    /** A tap: down and up at the same screen point. */
    protected static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        // Five pixels in from the view's on-screen corner, inside any view larger than that.
        float x = xy[0] + 5;
        float y = xy[1] + 5;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up comes 50 ms after down, too short for a long press.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }
}
