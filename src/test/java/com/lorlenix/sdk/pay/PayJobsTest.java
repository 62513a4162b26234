package com.lorlenix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.order.local.LocalPayFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay jobs as a game runs them through WySDK.pay / h5CoinPay against the stand-in backend: the pay-method
 * screen, the hand-off to the page, wallet or browser, and the status screen polling the order.
 * The stand-in's order answer offers wallet methods ("h5_weixin", "h5_alipay", popup "0") and its order extra
 * no popup, unless the test sets what the next orders offer (setPayMethods / setOrderExtraPopup).
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends PayTestBase {

    /**
     * Each call takes the next intent off the application's started-activity queue, so two calls
     * return different intents.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The order id the pay screens hold once the player has chosen a method. */
    private static String orderIdInPay() {
        // wyOrderId is static and stays empty until a method is chosen; waits up to 5 s.
        TestBackend.waitFor(() -> !WyMiddle.wyOrderId.isEmpty(), 5000);
        return WyMiddle.wyOrderId;
    }

    /**
     * The 20 s limit leaves room for the status screen's repeated order checks.
     */
    private void awaitAnswer(Recorder result) {
        TestBackend.waitFor(result::answered, 20000);
        idle();
    }

    /** The order-extra request the pay screen sent last (its JSON body). */
    private String lastOrderExtra(String path) {
        // The last body is the one that counts, because an earlier order in the same test also
        // sends a request to this path.
        List<String> bodies = server().getRequests(path);
        assertFalse("no order extra request", bodies.isEmpty());
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void walletPayPollsUntilPaid() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);

        // Row 0 is "h5_weixin" in the default offer.
        payWithRow(0);
        String orderId = orderIdInPay();
        assertTrue(lastOrderExtra(BackendServer.ORDER_EXTRA).contains("h5_weixin"));
        // the hidden pay page sends the player to the wallet app
        assertTrue(pageNavigates("weixin://wap/pay?prepayid=" + orderId));
        assertEquals("weixin://wap/pay?prepayid=" + orderId, nextStarted().getDataString());
        // isReturnGame is set while the player is away and is cleared once the result is given.
        assertTrue(WyMiddle.isReturnGame);

        // back in the game, the status screen asks; the backend has the order paid
        leaveAndReturn();
        click("wy_already_complete_pay_tv");
        // The order is marked paid only after the tap, so this success comes from a check that ran
        // after the order was paid.
        assertTrue(server().markPaid(orderId));
        awaitAnswer(result);
        assertEquals(1, result.successes.size());
        assertEquals(string("wy_pay_success"), result.successes.get(0));
        assertTrue(result.failures.isEmpty());
        assertFalse(WyMiddle.isReturnGame);
        assertNull(payDialog());
        assertFalse(server().getRequests(BackendServer.CHECK_ORDER).isEmpty());
    }

    @Test
    public void walletPayGivesUpWhileUnpaid() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);

        // Row 1 is "h5_alipay" in the default offer.
        payWithRow(1);
        String orderId = orderIdInPay();
        assertTrue(lastOrderExtra(BackendServer.ORDER_EXTRA).contains("h5_alipay"));
        assertTrue(pageNavigates("alipays://platformapi/startapp?saId=10000007&order=" + orderId));
        assertEquals("alipays", nextStarted().getData().getScheme());

        // the player says the payment was cancelled; the order stays unpaid, so after 3 checks the SDK gives up
        leaveAndReturn();
        click("wy_already_cancel_pay_tv");
        awaitAnswer(result);
        assertEquals(string("wy_pay_fail"), result.failures.get(0));
        assertEquals(1, result.failures.size());
        assertTrue(result.successes.isEmpty());
        // Exactly 3 checks, then a single failure.
        assertEquals(3, server().getRequests(BackendServer.CHECK_ORDER).size());
        assertFalse(WyMiddle.isReturnGame);
        assertNull(payDialog());
    }

    @Test
    public void webPagePayInDialogPollsUntilPaid() {
        startGameLoggedIn();
        // Set before pay, because the offer comes with the order answer.
        server().setPayMethods("[{\"name\":\"网页支付\",\"type\":\"h5\"}]");
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);

        // a plain "h5" method: the pay page stays on screen inside the dialog
        LocalPayFragment methods = localPay();
        // The argument key is the value of the "wy_order_id" string resource, not the literal
        // name.
        String orderId = methods.getArguments().getString(string("wy_order_id"));
        String pageUrl = backend.server().getBaseUrl() + BackendServer.PAY_PAGE + "?order_id=" + orderId + "&type=h5";
        payWithRow(0);
        WebView page = view("wy_pay_wv");
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(WyMiddle.isReturnGame);

        // the page's "back to game" link, a full address ending in the return path, opens the status screen
        assertTrue(pageNavigates(backend.server().getBaseUrl() + "/pay/back?to=" + string("wy_return_game")));
        click("wy_already_complete_pay_tv");
        assertTrue(server().markPaid(orderId));
        awaitAnswer(result);
        assertEquals(string("wy_pay_success"), result.successes.get(0));
        assertTrue(result.failures.isEmpty());
        assertNull(payDialog());
    }

    @Test
    public void payMethodRowShowsOnlyItsOwnNote() {
        startGameLoggedIn();
        server().setPayMethods("[{\"name\":\"微信支付\",\"type\":\"h5_weixin\",\"note\":\"立减<b>5</b>元\"},"
                + "{\"name\":\"支付宝支付\",\"type\":\"h5_alipay\",\"note\":\"推荐\"}]");
        WySDK.pay(activity, payInfo("6"), new Recorder());

        // the list draws the second row into the first row's view, as when it scrolls
        ListView list = view("wy_pay_list_view");
        TestBackend.waitFor(() -> list.getChildCount() > 1, 5000);
        // Passes row 0's view in as the view to reuse for row 1. Row 1's single note must leave
        // extend2 and extend3 empty, not keep row 0's text.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("推荐", ((TextView) row.findViewById(id("wy_pay_info_type_extend1"))).getText().toString());
        assertEquals("", ((TextView) row.findViewById(id("wy_pay_info_type_extend2"))).getText().toString());
        assertEquals("", ((TextView) row.findViewById(id("wy_pay_info_type_extend3"))).getText().toString());
    }

    @Test
    public void outsideBrowserPayChecksOrderOnReturn() {
        startGameLoggedIn();
        server().setPayMethods("[{\"name\":\"网页支付\",\"type\":\"h5_web\",\"popup\":\"1\"}]");
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);

        // a method marked "1" (main): the page opens in the outside browser and the dialog closes
        LocalPayFragment methods = localPay();
        String orderId = methods.getArguments().getString(string("wy_order_id"));
        String pageUrl = backend.server().getBaseUrl() + BackendServer.PAY_PAGE + "?order_id=" + orderId + "&type=h5_web";
        payWithRow(0);
        // The dialog closes before the browser takes over.
        TestBackend.waitFor(() -> payDialog() == null, 5000);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(pageUrl, browser.getDataString());
        // The order id is kept so the order can be checked when the player comes back.
        assertEquals(orderId, WyMiddle.wyOrderId);

        // paid in the browser; back in the game the status screen comes up by itself
        assertTrue(server().markPaid(orderId));
        leaveAndReturn();
        click("wy_already_complete_pay_tv");
        awaitAnswer(result);
        assertEquals(string("wy_pay_success"), result.successes.get(0));
        assertTrue(result.failures.isEmpty());
    }

    @Test
    public void transparentOrderExtraPopupContinuesToWallet() {
        startGameLoggedIn();
        String popupUrl = backend.server().getBaseUrl() + "/page/pay_notice";
        // is_alpha "1" gives the notice page a fully transparent background (alpha 0, checked
        // below).
        server().setOrderExtraPopup("{\"is_alpha\":\"1\",\"close_button\":\"1\",\"url\":\""
                + popupUrl + "\",\"shade_close\":\"1\",\"is_can_back\":\"0\"}");
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);

        // the order extra answer carries a transparent popup: it shows first, and its "continue" link goes on with
        // the payment
        LocalPayFragment methods = localPay();
        String orderId = methods.getArguments().getString(string("wy_order_id"));
        String pageUrl = backend.server().getBaseUrl() + BackendServer.PAY_PAGE + "?order_id=" + orderId + "&type=h5_weixin";
        payWithRow(0);
        // The notice is its own PopupDialogFrame, separate from the pay dialog; its WebView may
        // not be shown yet.
        WebView noticePage = awaitView(() -> {
            PopupDialogFrame notice = dialog(PopupDialogFrame.class);
            return notice == null ? null : notice.getView();
        }, "wy_mqtt_web_wv", false);
        assertEquals(popupUrl, shadowOf(noticePage).getLastLoadedUrl());
        assertEquals(0, noticePage.getBackground().getAlpha());
        // The "continue" address is a string resource; true means the SDK handles it instead of
        // loading it.
        assertTrue(shadowOf(noticePage).getWebViewClient().shouldOverrideUrlLoading(noticePage, string("wy_click_pay_continue")));
        idle();

        // on to the hidden pay page and the wallet
        assertEquals(pageUrl, shadowOf((WebView) find("wy_pay_wv", false)).getLastLoadedUrl());
        assertTrue(pageNavigates("weixin://wap/pay?prepayid=" + orderId));
        assertEquals("weixin", nextStarted().getData().getScheme());
        assertTrue(result.failures.isEmpty());
    }

    @Test
    public void cancelPayTellsGame() {
        startGameLoggedIn();
        Recorder result = new Recorder();
        WySDK.pay(activity, payInfo("6"), result);

        click("wy_close_pay_iv");
        // Closing the method screen fails the call straight away with the cancel text, with no
        // server round trip.
        assertEquals(string("wy_already_cancel_pay"), result.failures.get(0));
        assertTrue(result.successes.isEmpty());
        assertNull(payDialog());
    }

    @Test
    public void h5CoinPayUsesCoinOrders() {
        startGameLoggedIn();
        Recorder pay = new Recorder();
        Recorder coin = new Recorder();
        // The pay listener is set only to show that h5CoinPay never answers through it.
        WySDK.sCallBackListenerPay = pay;
        WySDK.h5CoinPay(activity, payInfo("30"), coin);

        payWithRow(0);
        String orderId = orderIdInPay();
        // Coin orders go to COIN_ORDER, never to CREATE_ORDER.
        assertEquals(1, server().getRequests(BackendServer.COIN_ORDER).size());
        assertTrue(server().getRequests(BackendServer.CREATE_ORDER).isEmpty());
        assertTrue(lastOrderExtra(BackendServer.COIN_ORDER_EXTRA).contains(orderId));
        assertTrue(pageNavigates("weixin://wap/pay?prepayid=" + orderId));

        leaveAndReturn();
        click("wy_already_complete_pay_tv");
        assertTrue(server().markPaid(orderId));
        awaitAnswer(coin);
        assertEquals(string("wy_pay_success"), coin.successes.get(0));
        assertFalse(server().getRequests(BackendServer.COIN_ORDER_CHECK).isEmpty());
        assertFalse(pay.answered());
    }
}
