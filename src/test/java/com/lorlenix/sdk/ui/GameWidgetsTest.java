/*
 * Builds the SDK's CustomMyDialog and ClearableEditText directly on the activity from startGame
 * and checks what they show and how they react to clicks and touches.
 */
package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's dialog and edit box that a game puts in its own screens. */
@RunWith(RobolectricTestRunner.class)
public class GameWidgetsTest extends UiTestBase {

    @Test
    public void twoButtonDialogShowsItsTextsAndRunsEachButtonsListener() {
        startGame();
        List<String> clicks = new ArrayList<>();
        // The leading 2 goes with the two-button layout the assertions expect; the third listener
        // and third button text are null.
        CustomMyDialog dialog = new CustomMyDialog(2, activity, "更新提示", "发现新版本 1.2.0，是否更新？",
                v -> clicks.add("update"), v -> clicks.add("later"), null, "更新", "稍后", null);
        dialog.show();
        idle();

        assertTrue(dialog.isShowing());
        assertEquals("更新提示", ((TextView) dialog.findViewById(id("wy_my_dialog_title_tv"))).getText().toString());
        assertEquals("发现新版本 1.2.0，是否更新？",
                ((TextView) dialog.findViewById(id("wy_my_dialog_content_tv"))).getText().toString());
        TextView update = dialog.findViewById(id("wy_my_dialog_button1_tx"));
        TextView later = dialog.findViewById(id("wy_my_dialog_button2_tx"));
        assertEquals("更新", update.getText().toString());
        assertEquals("稍后", later.getText().toString());
        // isShown is true only when the view and all its ancestors are visible, so this covers the
        // whole button row and its divider.
        assertTrue(update.isShown() && later.isShown() && dialog.findViewById(id("wy_my_dialog_button1_view")).isShown());
        for (String hidden : new String[]{"wy_my_dialog_button2_back_tx", "wy_my_dialog_button3_tx",
                "wy_my_dialog_button2_view", "wy_my_dialog_button3_view"}) {
            // The view id is the message, naming which unused button or divider was shown.
            assertFalse(hidden, dialog.findViewById(id(hidden)).isShown());
        }

        update.performClick();
        later.performClick();
        // The order proves each click ran its own listener once.
        assertEquals("[update, later]", clicks.toString());
    }

    @Test
    public void editBoxShowsTheClearIconWhileFocusedWithTextAndATapOnItEmptiesIt() {
        startGame();
        ClearableEditText edit = new ClearableEditText(activity);
        // A fixed 600 px width gives the view a real right edge for the touch at 312.
        activity.addContentView(edit, new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        edit.setText("player01");
        // Index 2 is the right drawable; without focus, text alone does not bring up the clear
        // icon.
        assertNull(edit.getCompoundDrawables()[2]);

        edit.requestFocus();
        edit.setText("player02");
        // Advancing the looper clock by 500 ms lets delayed work posted by the focus or text
        // change run before the icon is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SdkUtils.getResourceId("wy_iv_et_clear", "drawable"),
                shadowOf(edit.getCompoundDrawables()[2]).getCreatedFromResId());

        // getPaddingRight leaves out the drawable, so this x falls on the icon; with width 600 and
        // padding 10, x is 585.
        float x = edit.getWidth() - edit.getPaddingRight() - 5;
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, edit.getHeight() / 2f, 0);
        // true means the edit box consumed the release on its icon.
        assertTrue(edit.onTouchEvent(up));
        up.recycle();
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
