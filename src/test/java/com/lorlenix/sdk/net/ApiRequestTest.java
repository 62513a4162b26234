package com.lorlenix.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.lorlenix.backend.BackendServer;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.google.gson.JsonParser;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests through ApiRequestManager (ParamUtil body + sign, RetrofitUrlManager, Retrofit, RxJava) to the
 * stand-in backend, answers read by WyObserver, and the guest login built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest extends NetTestSupport {

    private final Recorder<WyUserInfo> login = new Recorder<>();

    @Before
    public void setUp() {
        initSdk();
        // The callback is set directly because the tests call visitorLogin instead of going
        // through WySDK.login.
        WySDK.sCallBackListenerLoginInfo = login;
    }

    @Test
    public void guestLoginMakesAnAccountAndTheStoredGuestComesBackByToken() {
        Api.getInstance().visitorLogin(activity);
        login.awaitSuccesses(1, 10000);
        String uid = login.successes.get(0).getUid();
        assertFalse(uid.isEmpty());
        // A successful login also sets the session uid in SdkConfig.
        assertEquals(uid, SdkConfig.loginUid);
        assertEquals(1, backend.server().getRequests(BackendServer.GUEST_LOGIN).size());
        assertEquals(1, saved().size());

        // the stored guest is sent with its uid and token, and the server knows it again
        Api.getInstance().visitorLogin(activity);
        login.awaitSuccesses(2, 10000);
        assertEquals(uid, login.successes.get(1).getUid());
        assertEquals(1, backend.server().getRequests(BackendServer.TOKEN_LOGIN).size());
        // Logging in again updates the saved guest and adds no second entry.
        assertEquals(1, saved().size());
    }

    @Test
    public void aFailedStatusReachesTheGameWithTheServersMessage() {
        // a guest this server does not know: token login answers relogin, the account login then fails
        AccountDao.saveAccount("999", "ghost", PasswordUtil.encrypt("secret"), "stale", "0", "");

        Api.getInstance().visitorLogin(activity);
        TestBackend.waitFor(login::answered, 10000);

        assertTrue(login.successes.isEmpty());
        assertEquals("账号或密码错误", login.failures.get(0));
        // After the relogin answer exactly one account login is tried, and its failure is the
        // answer.
        assertEquals(1, backend.server().getRequests(BackendServer.LOGIN).size());
    }

    @Test
    public void aDeadServerEndsInTheNetworkError() {
        backend.stop();

        Api.getInstance().visitorLogin(activity);
        // RetryWithDelay tries three more times, a second apart
        TestBackend.waitFor(login::answered, 20000);

        assertTrue(login.successes.isEmpty());
        String networkError = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
        // The network error text may be followed by more detail, so only the start is compared.
        // The actual message is the assertion message.
        assertTrue(login.failures.get(0), login.failures.get(0).startsWith(networkError));
    }

    @Test
    public void aRoleReportCarriesTheSessionAndItsTextArrivesIntact() {
        Api.getInstance().visitorLogin(activity);
        TestBackend.waitFor(login::answered, 10000);
        // This is cleared so the wait below can only pass on this report's write.
        SdkConfig.lastRoleInfo = "";

        WyRoleInfo role = role(SdkConfig.loginUid);
        // A non-ASCII name checks that the text survives body building, signing and parsing
        // unchanged.
        role.setRoleName("战士小明");
        WySDK.commitRoleInfo(role);
        // lastRoleInfo is written only when the server answered ok, which needs the session's uid and token
        TestBackend.waitFor(() -> role.toString().equals(SdkConfig.lastRoleInfo), 10000);

        String body = backend.server().getRequests(BackendServer.SEND_ROLE_INFO).get(0);
        JsonObject sent = new JsonParser().parse(body).getAsJsonObject();
        assertEquals("战士小明", sent.getAsJsonObject("role").get("name").getAsString());
        assertEquals("一区", sent.getAsJsonObject("role").get("server_name").getAsString());
    }
}
