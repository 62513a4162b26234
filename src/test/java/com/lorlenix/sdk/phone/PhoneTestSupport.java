package com.lorlenix.sdk.phone;

import android.app.Activity;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.login.LoginTestSupport;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.After;

/** The phone screens of the login dialog, in a game whose device has the given SIM (for the one-click stand-ins). */
public abstract class PhoneTestSupport extends LoginTestSupport {

    /** The game started and inited; the SIM of the one-click stand-ins is the given phone number, or none. */
    protected Activity startGame(String simPhone) {
        // A null SIM clears the property, so a value left by an earlier test cannot carry over.
        if (simPhone == null) {
            System.clearProperty(PhoneNumberAuthHelper.SIM_PHONE_PROPERTY);
        } else {
            System.setProperty(PhoneNumberAuthHelper.SIM_PHONE_PROPERTY, simPhone);
        }
        startGame();
        // the one-click services answer their checks on the main thread after init
        idle();
        return activity;
    }

    /**
     * System properties outlive the test, so the SIM is cleared after every test, whatever the
     * outcome.
     */
    @After
    public void removeSim() {
        System.clearProperty(PhoneNumberAuthHelper.SIM_PHONE_PROPERTY);
    }

    static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** From the first login screen (agreement ticked) to the phone-login screen. */
    static void openPhoneLogin(Activity activity, Recorder<WyUserInfo> login) {
        WySDK.login(activity, login);
        // The login dialog is posted to the main looper and must be showing before the agreement
        // can be ticked.
        idle();
        tickAgreement();
        click("wy_mobile_login_iv");
    }

    /** Asks for an SMS code on the screen shown and waits until the server has sent it. */
    static String requestCode(BackendServer server, String phone) {
        type("wy_phone_num_et", phone);
        click("wy_get_verification_code_btn");
        // The code is on the server before the countdown disables the button, so waiting for both
        // means the screen has taken the answer too.
        TestBackend.waitFor(() -> server.getSmsCode(phone) != null
                && !view("wy_get_verification_code_btn").isEnabled(), 10000);
        return server.getSmsCode(phone);
    }

    /** A player who played on this device before: known to the server and saved, so WySDK.login logs in silently. */
    static String[] savedPlayer(String name, String pwd) {
        String[] account = serverAccount(name, pwd);
        // The entry is stored as a previous login would leave it, with the password encrypted.
        AccountDao.saveAccount(account[0], name, PasswordUtil.encrypt(pwd), account[1], "1", "");
        return account;
    }
}
