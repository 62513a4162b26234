/*
 * Tests the phone flows from WySDK's calls through the screens a player reaches: SMS code sending
 * and the resend countdown, phone login that creates an account, the bind-phone question and its
 * one-day "don't remind", real name, password recovery by SMS, and password change. Each test
 * starts the game with no SIM and drives views by resource name. It then checks the game's
 * callbacks, the saved accounts and the request bodies the backend recorded. Each SMS code request
 * carries a "type" naming the job it serves.
 */
package com.lorlenix.sdk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.PasswordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The phone jobs, from WySDK's calls through the screens a player reaches, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest extends PhoneTestSupport {

    @Test
    public void smsCodeIsSentAndTheButtonCountsDown() throws Exception {
        Activity activity = startGame(null);
        openPhoneLogin(activity, login);

        // requestCode sends the code request for this number and returns the code, which other
        // tests type into the code field.
        requestCode(server(), "13800000001");

        Button send = view("wy_get_verification_code_btn");
        assertEquals(string("wy_sms_code_send"), lastToast());
        assertFalse(send.isEnabled());
        // The countdown starts at 59 right after sending; 10 s of looper time gives 59 − 10 = 49,
        // and after 60 s in all the button is enabled again with the resend text and the split
        // line hidden.
        assertEquals("59", send.getText().toString());
        assertTrue(shows("wy_split_line_view"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("49", send.getText().toString());
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
        assertEquals(string("wy_re_send_verification_code"), send.getText().toString());
        assertFalse(shows("wy_split_line_view"));
        assertTrue(server().getRequests(BackendServer.SMS_CODE).get(0).contains("\"type\":\"login\""));
    }

    @Test
    public void phoneLoginCreatesTheAccountAndEntersTheGame() throws Exception {
        Activity activity = startGame(null);
        List<WyUserInfo> registered = new ArrayList<>();
        // The register listener must get the same uid as the login callback, which shows this
        // login created the account.
        WySDK.setRegisterAccountListener(registered::add);
        openPhoneLogin(activity, login);

        type("wy_verification_code_et", requestCode(server(), "13800000002"));
        click("wy_login_btn");

        awaitLogin(1);
        String uid = login.successes.get(0).getUid();
        assertEquals(uid, registered.get(0).getUid());
        List<UserInfo> saved = saved();
        assertEquals(1, saved.size());
        assertEquals(uid, saved.get(0).getUid());
        // "3" is the login type stored for a phone login, and the account keeps the phone number.
        assertEquals("3", saved.get(0).getLoginType());
        assertEquals("13800000002", saved.get(0).getPhone());
        assertNull(dialog());
    }

    @Test
    public void askToBindThenBindThePhone() throws Exception {
        Activity activity = startGame(null);
        // savedPlayer seeds a saved account; element 0 is the uid later compared with the login
        // result.
        String[] player = savedPlayer("player01", "secret1");
        // The login answer then asks the player to bind a phone, so the bind screen comes up
        // before the game is called back.
        server().requireAction("mobile", "0");

        WySDK.login(activity, login);
        click("wy_bind_phone_btn");
        assertTrue(shows("wy_close_bing_phone_iv"));
        type("wy_verification_code_et", requestCode(server(), "13800000003"));
        click("wy_finish_btn");

        awaitLogin(1);
        assertEquals(player[0], login.successes.get(0).getUid());
        assertTrue(server().getRequests(BackendServer.BIND_PHONE).get(0).contains("13800000003"));
        // The code for binding is requested with type "bind_phone", not "login".
        assertTrue(server().getRequests(BackendServer.SMS_CODE).get(0).contains("\"type\":\"bind_phone\""));
        assertNull(dialog());
    }

    @Test
    public void dontRemindAgainSkipsTheBindQuestionForADay() throws Exception {
        Activity activity = startGame(null);
        savedPlayer("player01", "secret1");
        server().requireAction("mobile", "0");

        WySDK.login(activity, login);
        // Ticks "don't remind again" before continuing, which stores the time under
        // key_no_remind_again_time.
        click("wy_no_remind_again_ll");
        click("wy_continue_login_btn");
        awaitLogin(1);

        // the next login within the day does not ask
        WySDK.login(activity, login);
        awaitLogin(2);
        assertNull(dialog());

        // a day later it asks again
        long dayAgo = System.currentTimeMillis() - 86400000L - 1000L;
        CacheUtils.getInstance().put("key_no_remind_again_time", dayAgo);
        WySDK.login(activity, login);
        assertTrue(view("wy_bind_phone_btn").isShown());
        // While the bind question is up, the third login has not answered, so successes stay at 2.
        assertEquals(2, login.successes.size());
    }

    @Test
    public void realNameReachesTheGamesCallback() throws Exception {
        Activity activity = startGame(null);
        String[] player = savedPlayer("player01", "secret1");
        WySDK.login(activity, login);
        awaitLogin(1);

        Recorder<RealNameInfo> realName = new Recorder<>();
        WySDK.realName(realName);
        type("wy_real_name_et", "张三");
        type("wy_real_id_card_et", "11010519491231002X");
        click("wy_finish_btn");

        realName.awaitSuccesses(1, 10000);
        assertEquals("张三", realName.successes.get(0).getRealName());
        assertEquals("11010519491231002X", realName.successes.get(0).getIdCard());
        // The real-name request identifies the player by the logged-in uid in its "id" field.
        assertTrue(server().getRequests(BackendServer.REAL_NAME).get(0).contains("\"id\":\"" + player[0] + "\""));
        assertNull(dialog());
    }

    @Test
    public void recoverPasswordBySmsThenLogInWithIt() throws Exception {
        Activity activity = startGame(null);
        // a player who signed up by phone before
        openPhoneLogin(activity, login);
        type("wy_verification_code_et", requestCode(server(), "13800000004"));
        click("wy_login_btn");
        awaitLogin(1);
        // The account name given to the phone sign-up, used below for the password login.
        String name = saved().get(0).getAccount();

        WySDK.switchAccount();
        click("wy_other_login_way_iv");
        allowClick();
        click("wy_account_login_iv");
        click("wy_forget_pwd_tv");
        type("wy_verification_code_et", requestCode(server(), "13800000004"));
        type("wy_pwd_et", "newpass1");
        click("wy_finish_btn");

        TestBackend.waitFor(() -> shows("wy_return_login_btn"), 10000);
        assertEquals(name, text("wy_account_tv"));
        assertEquals("newpass1", text("wy_password_tv"));
        // Index 1 is the second code request, the one made on the forgot-password screen.
        assertTrue(server().getRequests(BackendServer.SMS_CODE).get(1).contains("\"type\":\"forget_pwd\""));

        click("wy_return_login_btn");
        type("wy_account_et", name);
        type("wy_pwd_et", "newpass1");
        click("wy_register_or_login_btn");
        awaitLogin(2);
        // Both logins, by phone code and by the recovered password, reach the same account.
        assertEquals(login.successes.get(0).getUid(), login.successes.get(1).getUid());
    }

    @Test
    public void changedPasswordIsKeptForTheNextLogin() throws Exception {
        Activity activity = startGame(null);
        String[] player = savedPlayer("player01", "secret1");
        List<String> loggedOut = new ArrayList<>();
        // Changing the password logs the player out, so the test waits for this listener instead
        // of a login callback.
        WySDK.setSwitchAccountListener(() -> loggedOut.add("out"));
        WySDK.login(activity, login);
        awaitLogin(1);

        WyMiddle.showChangePwdFragment(false);
        assertEquals("player01", text("wy_account_tv"));
        type("wy_old_pwd_tv", "secret1");
        type("wy_new_pwd_tv", "secret2");
        click("wy_finish_btn");

        TestBackend.waitFor(() -> !loggedOut.isEmpty(), 10000);
        // The saved account now holds the new password in its encrypted form.
        assertEquals(PasswordUtil.encrypt("secret2"), saved().get(0).getPwd());
        // a second later the SDK offers the saved account again; it logs in with the new password
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("player01", text("xx_account_tv"));
        int before = login.successes.size();
        click("wy_login_btn");
        awaitLogin(before + 1);
        assertEquals(player[0], login.successes.get(before).getUid());
        // Over both logins, exactly one request reached the password login path.
        assertEquals(1, server().getRequests(BackendServer.LOGIN).size());
    }
}
