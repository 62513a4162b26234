package com.lorlenix.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.testing.GameTestBase;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.order.PayDialogFrame;
import com.lorlenix.sdk.user.order.local.LocalPayFragment;

/** A guest logged in to the game, and the pay dialog as the player sees it. */
public abstract class PayTestBase extends GameTestBase {

    /** The game's pay callback. */
    static final class Recorder extends GameTestBase.Recorder<String> {
    }

    /** Starts the game activity, runs WySDK.init to its callback and logs a guest in through WySDK.login. */
    protected void startGameLoggedIn() {
        startGame();
        loginAsGuest();
    }

    /** The game's order for the logged-in player. */
    protected WyPayInfo payInfo(String amount) {
        WyPayInfo info = new WyPayInfo();
        // nanoTime keeps the cp bill number distinct for every order in a test.
        info.setCpBillNo("cp-" + System.nanoTime());
        info.setOrderAmount(amount);
        // The uid is null when nobody is logged in, as in the not-logged-in check.
        info.setUid(user == null ? null : user.getUid());
        info.setItem("60钻石");
        info.setItemId("diamond60");
        info.setServerId("s1");
        info.setServerName("一区");
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setRoleLevel("10");
        info.setExtraInfo("extra");
        return info;
    }

    /** The pay dialog now on the game activity, or null. */
    protected PayDialogFrame payDialog() {
        return dialog(PayDialogFrame.class);
    }

    /** A view of the pay dialog by its resource name, once it is shown. */
    protected <V extends View> V view(String idName) {
        return find(idName, true);
    }

    /** A view of the pay dialog by its resource name, once it is there (shown or not, if !shown). */
    protected <V extends View> V find(String idName, boolean shown) {
        return awaitView(() -> {
            PayDialogFrame frame = payDialog();
            if (frame == null) {
                return null;
            }
            // Runs pending child-fragment transactions so the current screen's views exist before
            // the search.
            frame.getChildFragmentManager().executePendingTransactions();
            return frame.getView();
        }, idName, shown);
    }

    protected void click(String idName) {
        allowClick();
        view(idName).performClick();
        // Runs the main looper so the tap's effects have happened before the caller checks them.
        idle();
    }

    /** The pay-method screen of the pay dialog, once it is shown. */
    protected LocalPayFragment localPay() {
        // Waiting for the list makes sure the fragment is in place before it is looked up.
        view("wy_pay_list_view");
        return (LocalPayFragment) payDialog().getChildFragmentManager().findFragmentById(id("wy_base_fragment"));
    }

    /** Picks the method in row `row` of the pay list and taps "continue". */
    protected void payWithRow(int row) {
        ListView list = view("wy_pay_list_view");
        // Row views exist only after the list is laid out, so this waits until the requested row
        // is there.
        TestBackend.waitFor(() -> list.getChildCount() > row, 5000);
        list.getChildAt(row).findViewById(id("wy_pay_main_ry")).performClick();
        idle();
        click("wy_continue_pay_btn");
    }

    /** The pay page asks the WebView to go to this address (as its script or a link would). */
    protected boolean pageNavigates(String url) {
        WebView webView = find("wy_pay_wv", false);
        // Returns true when the SDK's WebViewClient handles the address itself rather than letting
        // the page load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The player leaves the game (for a wallet or browser) and comes back. */
    protected void leaveAndReturn() {
        // The lifecycle of leaving for another app and coming back; the status screen depends on
        // the return through restart and resume.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
    }
}
