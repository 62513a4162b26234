/*
 * Drives the phone-login, real-name, change-password and bind screens through WySDK. For each bad
 * entry it checks the toast shown and that the backend server recorded no request at that
 * endpoint. PhoneTestSupport opens the phone screen, requests a code and saves a player for silent
 * login, and the tests type into and click views found by their resource names. Two tests make the
 * server require an action, so the login answer waits behind a form that offers no close control.
 */
package com.lorlenix.sdk.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks the phone, bind, real-name and change-password screens make, and the routes the login answer takes. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest extends PhoneTestSupport {

    @Test
    public void aBadPhoneNumberGetsNoCode() throws Exception {
        openPhoneLogin(startGame(null), login);

        // Seven digits, fewer than the eleven-digit numbers the other tests use, so the code
        // request must be refused before any SMS request is made.
        type("wy_phone_num_et", "1380000");
        click("wy_get_verification_code_btn");

        assertEquals(string("wy_input_correct_phone_number"), lastToast());
        // The button stays enabled here; after a sent code, requestCode waits for it to be
        // disabled.
        assertTrue(view("wy_get_verification_code_btn").isEnabled());
        assertTrue(server().getRequests(BackendServer.SMS_CODE).isEmpty());
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        openPhoneLogin(startGame(null), login);

        type("wy_phone_num_et", "13800000001");
        click("wy_login_btn");

        assertEquals(string("wy_input_verification_code"), lastToast());
        assertTrue(server().getRequests(BackendServer.MOBILE_LOGIN).isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheServersAnswerAndStaysOnTheScreen() throws Exception {
        openPhoneLogin(startGame(null), login);
        String code = requestCode(server(), "13800000001");

        // Types whichever six-digit code differs from the one the server sent, so the login
        // request is sure to carry a wrong code.
        type("wy_verification_code_et", code.equals("000000") ? "111111" : "000000");
        click("wy_login_btn");

        // The toast comes from the server's answer, so the wait covers both the request and the
        // toast instead of asserting right after the click.
        TestBackend.waitFor(() -> server().getRequests(BackendServer.MOBILE_LOGIN).size() == 1
                && "验证码错误".equals(lastToast()), 10000);
        assertTrue(shows("wy_login_btn"));
        assertFalse(login.answered());
    }

    @Test
    public void aBadIdCardIsRefused() throws Exception {
        Activity activity = startGame(null);
        savedPlayer("player01", "secret1");
        WySDK.login(activity, login);
        // The saved player logs in silently, so login answers without a screen, and the real-name
        // form then has a session to work in.
        TestBackend.waitFor(login::answered, 10000);
        Recorder<RealNameInfo> realName = new Recorder<>();
        WySDK.realName(realName);

        type("wy_real_name_et", "张三");
        type("wy_real_id_card_et", "12345");
        click("wy_finish_btn");

        assertEquals(string("wy_input_correct_identification_info"), lastToast());
        assertTrue(server().getRequests(BackendServer.REAL_NAME).isEmpty());
        assertFalse(realName.answered());
    }

    @Test
    public void aShortNewPasswordIsRefused() throws Exception {
        Activity activity = startGame(null);
        savedPlayer("player01", "secret1");
        WySDK.login(activity, login);
        TestBackend.waitFor(login::answered, 10000);
        WyMiddle.showChangePwdFragment(false);

        type("wy_old_pwd_tv", "secret1");
        type("wy_new_pwd_tv", "abc");
        click("wy_finish_btn");

        assertEquals(string("wy_pwd_length"), lastToast());
        assertTrue(server().getRequests(BackendServer.CHANGE_PASSWORD).isEmpty());
    }

    @Test
    public void aForcedRealNameAfterPhoneLoginCannotBeClosed() throws Exception {
        // The server asks for a real name at login, so the game's callback must wait until the
        // form is finished, which awaitSuccesses checks at the end.
        server().requireAction("real_name", "1");
        openPhoneLogin(startGame(null), login);
        type("wy_verification_code_et", requestCode(server(), "13800000001"));
        click("wy_login_btn");

        assertTrue(view("wy_real_id_card_et").isShown());
        assertFalse(shows("wy_close_real_name_btn"));
        assertFalse(login.answered());
        type("wy_real_name_et", "张三");
        type("wy_real_id_card_et", "11010519491231002X");
        click("wy_finish_btn");
        login.awaitSuccesses(1, 10000);
    }

    @Test
    public void aForcedBindGoesStraightToTheBindFormWithoutClose() throws Exception {
        Activity activity = startGame(null);
        savedPlayer("player01", "secret1");
        server().requireAction("mobile", "1");

        WySDK.login(activity, login);

        assertTrue(view("wy_finish_btn").isShown());
        assertTrue(shows("wy_phone_num_et"));
        // With binding required, login opens the bind form at once and shows no close icon.
        assertFalse(shows("wy_close_bing_phone_iv"));
        assertFalse(login.answered());
    }
}
