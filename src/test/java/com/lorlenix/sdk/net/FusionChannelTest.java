/*
 * Runs the channel (fusion) login and pay calls of WySDK against the backend, and the order checks
 * that FusionUtil and OtherUtils make afterwards. setUp clears the FusionUtil singleton's stored
 * oauth user and sign, then logs a channel user in, so every test starts with that account's uid
 * in the uid field. order creates an order through fusionSdkPayInit and returns the id the success
 * callback reports. The order-check tests feed that id to fusionNotifyServer and
 * checkOrderStateForChannel and count the backend's requests.
 */
package com.lorlenix.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.fusion.OtherUtils;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.testing.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel (fusion) login and pay the game calls through WySDK, and the order checks the channel code makes. */
@RunWith(RobolectricTestRunner.class)
public class FusionChannelTest extends NetTestSupport {

    private String uid;

    @Before
    public void setUp() {
        initSdk();
        // The singleton keeps these between tests, so they are reset before the login that should
        // fill them again.
        FusionUtil.getInstance().resultLoginUserOauthUser = null;
        FusionUtil.getInstance().fusionSign = "";
        uid = channelLogin("open-1");
    }

    private String channelLogin(String channelUid) {
        Recorder<WyUserInfo> login = new Recorder<>();
        // Only the channel uid varies between calls; the same channel uid must map to the same
        // account.
        WySDK.fusionSdkLogin("qq", "channel-app", channelUid, "channel-token", new ReqLoginOauthUserExtend(), login);
        login.awaitSuccesses(1, 10000);
        return login.successes.get(0).getUid();
    }

    private String order(String amount) {
        WyPayInfo info = new WyPayInfo();
        info.setOrderAmount(amount);
        info.setItemId("gem60");
        info.setCpBillNo("cp-1");
        Recorder<String> pay = new Recorder<>();
        // The pay callback's success value is the order id.
        WySDK.fusionSdkPayInit("channel-data", info, null, pay);
        pay.awaitSuccesses(1, 10000);
        return pay.successes.get(0);
    }

    @Test
    public void aChannelUserGetsOneAccountAndCanPlaceAnOrder() {
        assertFalse(uid.isEmpty());
        assertNotNull(FusionUtil.getInstance().resultLoginUserOauthUser);
        // Logging in with "open-1" again gives the uid from setUp, while "open-2" gets a different
        // account.
        assertEquals(uid, channelLogin("open-1"));
        assertFalse(uid.equals(channelLogin("open-2")));

        String orderId = order("6");
        assertFalse(FusionUtil.getInstance().fusionSign.isEmpty());
        // The order request body carries the amount as the string "6", as passed to
        // setOrderAmount.
        assertTrue(backend.server().getRequests(BackendServer.CREATE_ORDER).get(0).contains("\"amount\":\"6\""));
        assertFalse(orderId.isEmpty());
    }

    @Test
    public void theSavedChannelAccountSignsInAgainWithItsStoredPassword() {
        // a stale token leaves the stored name and password to sign the account in
        AccountDao.updateToken(uid, "stale");
        Recorder<WyUserInfo> login = new Recorder<>();
        WySDK.sCallBackListenerLoginInfo = login;
        // visitorLogin reaches the stored channel account, whose callback is routed to this test's
        // recorder through sCallBackListenerLoginInfo.
        Api.getInstance().visitorLogin(activity);

        login.awaitSuccesses(1, 10000);
        assertEquals(uid, login.successes.get(0).getUid());
    }

    @Test
    public void aPayRequestWithABadAmountGivesTheServersMessage() {
        WyPayInfo info = new WyPayInfo();
        info.setOrderAmount("abc");
        Recorder<String> pay = new Recorder<>();
        WySDK.fusionSdkPayInit("channel-data", info, null, pay);
        TestBackend.waitFor(pay::answered, 10000);

        // A non-numeric amount is refused by the server, and its message is passed to the failure
        // callback unchanged.
        assertEquals("订单金额错误", pay.failures.get(0));
    }

    /** A channel's FusionUtil, told how the server's order check came out. */
    private static class Channel extends FusionUtil {
        /**
         * One entry per notify answer, in order: true for the success hook, false for the fail
         * hook.
         */
        final List<Boolean> results = new ArrayList<>();

        @Override
        public void fusionNotifyResultSuccess() {
            results.add(true);
        }

        @Override
        public void fusionNotifyResultFail() {
            results.add(false);
        }
    }

    @Test
    public void theServerOrderCheckSucceedsOnlyOnceTheOrderIsPaid() {
        String orderId = order("6");
        // The notify URL is pointed at the backend's notify path, so fusionNotifyServer reaches
        // it.
        FusionUtil.getInstance().serverNotifyUrl = backend.server().getBaseUrl() + BackendServer.NOTIFY_ORDER;
        Channel channel = new Channel();

        channel.fusionNotifyServer(orderId);
        // Waiting for the first result before marking the order paid keeps the two answers in a
        // known order.
        TestBackend.waitFor(() -> channel.results.size() == 1, 10000);
        backend.server().markPaid(orderId);
        channel.fusionNotifyServer(orderId);
        TestBackend.waitFor(() -> channel.results.size() == 2, 10000);

        // Before markPaid the check fails, and after it the same order succeeds.
        assertEquals(false, channel.results.get(0));
        assertEquals(true, channel.results.get(1));
    }

    @Test
    public void anUnpaidOrderIsQueriedThreeTimesAndAPaidOneOnce() throws Exception {
        String unpaid = order("6");
        OtherUtils.getInstance().checkOrderStateForChannel(unpaid);
        // An unpaid order is queried until three CHECK_ORDER requests are recorded.
        TestBackend.waitFor(() -> backend.server().getRequests(BackendServer.CHECK_ORDER).size() == 3, 10000);
        // no fourth query follows
        long end = System.currentTimeMillis() + 3000;
        // waitFor is used here only as a three-second pause, to see whether a fourth query
        // follows.
        TestBackend.waitFor(() -> System.currentTimeMillis() > end, 5000);
        assertEquals(3, backend.server().getRequests(BackendServer.CHECK_ORDER).size());

        String paid = order("12");
        backend.server().markPaid(paid);
        OtherUtils.getInstance().checkOrderStateForChannel(paid);
        long end2 = System.currentTimeMillis() + 3000;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end2, 5000);
        // The paid order adds just one query, bringing the total from 3 to 4, and that fourth
        // request names the paid order's id.
        assertEquals(4, backend.server().getRequests(BackendServer.CHECK_ORDER).size());
        assertTrue(backend.server().getRequests(BackendServer.CHECK_ORDER).get(3).contains(paid));
    }
}
