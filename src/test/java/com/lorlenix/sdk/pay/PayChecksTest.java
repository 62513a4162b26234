/*
 * Tests the checks WySDK.pay makes before an order is placed, and how it reports a refused order.
 * Each test starts the game, logged in or not, and calls pay with an order from payInfo, sometimes
 * changed first. It then lets the main looper run and reads back the toast, the shown error
 * dialog, the Recorder callback, whether a pay dialog is open, and whether the backend recorded a
 * create-order request.
 */
package com.lorlenix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.ui.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What WySDK.pay checks before and while it makes an order. */
@RunWith(RobolectricTestRunner.class)
public class PayChecksTest extends PayTestBase {

    /**
     * True when the backend holds no create-order request bodies, which proves the check stopped
     * pay before any order was asked for.
     */
    private boolean noOrderMade() {
        return server().getRequests(BackendServer.CREATE_ORDER).isEmpty();
    }

    /** The text of the error dialog the player sees, or null. */
    private String errorShown() {
        // Robolectric keeps every dialog shown so far, so isShowing skips ones already dismissed;
        // the first CommonDialog still up gives the message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonDialog && d.isShowing()) {
                return ((TextView) d.findViewById(id("wy_common_dialog_msg"))).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void refusedWithoutLogin() {
        // The game is started without a login, so pay gives only a toast and never calls the game
        // back.
        startGame();
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);
        idle();
        assertEquals(string("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(payDialog());
        assertFalse(result.answered());
        assertTrue(noOrderMade());
    }

    @Test
    public void nonNumericAmountFails() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        // "6元" is not a plain number, so unlike the login and uid checks this failure goes to the
        // callback.
        WySDK.pay(activity, payInfo("6元"), result);
        idle();
        assertEquals(string("wy_input_completely"), result.failures.get(0));
        assertNull(payDialog());
        assertTrue(noOrderMade());
    }

    @Test
    public void anotherUsersUidIsRefused() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        WyPayInfo info = payInfo("6");
        // Appending "9" makes the uid differ from the logged-in player's, which is refused by
        // toast with no callback.
        info.setUid(user.getUid() + "9");
        WySDK.pay(activity, info, result);
        idle();
        assertEquals(string("wy_pay_parameter_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(result.answered());
        assertNull(payDialog());
        assertTrue(noOrderMade());
    }

    @Test
    public void serverErrorOnCreateOrderFailsAndTellsPlayer() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        // the backend refuses an order of amount 0
        WySDK.pay(activity, payInfo("0"), result);
        // Order creation answers asynchronously, so this waits up to 10 s for the callback; idle
        // then lets the error dialog reach the screen.
        TestBackend.waitFor(result::answered, 10000);
        idle();
        assertEquals(1, result.failures.size());
        assertEquals(string("wy_pay_fail"), result.failures.get(0));
        assertNull(payDialog());
        // The dialog shows the backend's own message, while the callback gets the SDK's generic
        // pay-fail string.
        assertEquals("订单金额错误", errorShown());
    }

    @Test
    public void missingRoleFailsOnce() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        WyPayInfo info = payInfo("6");
        info.setRoleName("");
        WySDK.pay(activity, info, result);
        TestBackend.waitFor(result::answered, 10000);
        // time for an order answer, if one was asked for, to arrive
        long end = System.currentTimeMillis() + 2000;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertEquals(string("wy_pay_fail"), result.failures.get(0));
        assertEquals(string("wy_input_completely"), errorShown());
        assertEquals(1, result.failures.size());
        assertNull(payDialog());
        assertTrue(noOrderMade());
    }
}
