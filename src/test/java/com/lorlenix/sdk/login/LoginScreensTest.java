/*
 * Covers the screens around the login itself: the privacy consent and its two linked pages, the
 * agreement pages reached from the first login screen, and the agreement tick the guest entry
 * requires. It also covers the customer-service screen, the themed button colour and the local
 * checks on account and password. Tests reuse LoginTestSupport's helpers after startGame. Several
 * set SdkConfig fields before opening a screen, so the screen is built with those values.
 */
package com.lorlenix.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.TestBackend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The screens around login: privacy consent, agreement pages, customer service, and the checks of the input. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends LoginTestSupport {

    @Before
    public void setUp() {
        startGame();
    }

    @Test
    public void privacyConsentIsReportedAndRemembered() {
        // Recorder keeps successes and failures apart, so consent and refusal can be counted
        // separately.
        Recorder<String> privacy = new Recorder<>();
        WySDK.showPrivacyPolicy(activity, privacy);
        click("wy_privacy_policy_consent_btn");

        assertEquals(1, privacy.successes.size());
        assertNull(dialog());

        // shown once: asking again answers at once, without a dialog
        WySDK.showPrivacyPolicy(activity, privacy);
        // The second answer may be posted to the main thread, so pending work is run before
        // counting.
        ShadowLooper.idleMainLooper();
        assertEquals(2, privacy.successes.size());
        assertNull(dialog());
    }

    @Test
    public void privacyRefusalIsReportedAndClosesTheDialog() {
        Recorder<String> privacy = new Recorder<>();
        WySDK.showPrivacyPolicy(activity, false, privacy);
        click("wy_privacy_policy_refuse_btn");

        // Refusal goes to the failure side only, and the dialog closes.
        assertEquals(1, privacy.failures.size());
        assertTrue(privacy.successes.isEmpty());
        assertNull(dialog());
    }

    @Test
    public void privacyTextLinksOpenTheAgreementPages() {
        SdkConfig.privacyConfigUrl = "";
        WySDK.showPrivacyPolicy(activity, false, new Recorder<>());
        TextView text = view("wy_user_agreement_tv");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The agreement text holds exactly two clickable spans; the first is the user-agreement
        // link and the second the privacy link.
        assertEquals(2, links.length);
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());

        // Clicking the second span opens the privacy page in the same dialog, titled
        // wy_user_privacy, and its WebView loads a URL ending in /page/privacy.
        links[1].onClick(text);
        ShadowLooper.idleMainLooper();
        assertEquals(string("wy_user_privacy"), ((TextView) view("wy_user_agreement_title_tv")).getText().toString());
        WebView web = view("wy_user_agreement_web");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/privacy"));
    }

    @Test
    public void agreementPageShowsTheConfiguredTextAndGoesBack() {
        openLogin();
        click("wy_user_agreement_select_tv");

        assertEquals(string("wy_user_agreement"), ((TextView) view("wy_user_agreement_title_tv")).getText().toString());
        TextView content = view("wy_user_agreement_tv");
        // The agreement text comes from the backend, so the test waits for it rather than reading
        // it at once.
        TestBackend.waitFor(() -> content.getText().toString().contains("本地测试游戏的用户协议正文"), 10000);
        // No '<' left means the text was rendered from markup, not shown raw.
        assertFalse(content.getText().toString().contains("<"));

        click("wy_back_login_btn");
        // Back returns to the first login screen, where the guest entry is found again.
        assertNotNull(view("wy_visitor_login_iv"));
    }

    @Test
    public void agreementTickIsKeptWhenComingBackFromAPage() {
        openLogin();
        tickAgreement();
        click("wy_user_privacy_select_tv");
        click("wy_back_login_btn");

        // ticked before leaving, so the guest button works without ticking again
        click("wy_visitor_login_iv");
        awaitLogin(1);
    }

    @Test
    public void loginEntriesNeedTheAgreementTicked() {
        openLogin();
        click("wy_visitor_login_iv");

        // Without the tick, the guest entry only toasts, stays on the screen and sends no request.
        assertEquals(string("wy_please_check_agreement"), lastToast());
        assertTrue(shows("wy_visitor_login_iv"));
        assertTrue(backend.server().getRequests(BackendServer.GUEST_LOGIN).isEmpty());
    }

    @Test
    public void customerServiceScreenDialsAndOpensDiagnostics() {
        SdkConfig.servicePhone = "4000000000";
        // With no QQ number configured, the QQ row is hidden, as the first assertion checks.
        SdkConfig.serviceQq = "";
        openLogin();
        click("wy_contact_customer_tv");

        assertFalse(shows("wy_please_call_customer_q_ll"));
        TextView phone = view("wy_please_call_customer_phone_tv");
        // The phone label is the wy_contact_customer_service string followed by the configured
        // number.
        assertEquals(string("wy_contact_customer_service") + "4000000000", phone.getText().toString());
        click("wy_please_call_customer_phone_tv");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The number opens the dialler with a tel: URI rather than calling directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // three quick taps on the service icon open the diagnostics page, two do not
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        click("wy_customer_icon_iv");
        click("wy_customer_icon_iv");
        // Two taps are not enough to open the diagnostics text.
        assertFalse(shows("wy_check_info_tv"));
        click("wy_customer_icon_iv");
        TextView info = view("wy_check_info_tv");
        // The third tap opens a page whose text names wySdkVersion; closing it returns to the
        // customer-service screen.
        assertTrue(info.getText().toString().contains("wySdkVersion"));
        click("wy_close_check_info_tv");
        assertNotNull(view("wy_customer_icon_iv"));
    }

    @Test
    public void dialingWithoutADialerAppShowsAToast() {
        SdkConfig.servicePhone = "4000000000";
        openLogin();
        click("wy_contact_customer_tv");
        // a tablet without telephony: nothing handles the dial intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click("wy_please_call_customer_phone_tv");

        assertEquals(string("wy_check_client_install"), lastToast());
    }

    @Test
    public void themedButtonTakesTheColourOfTheInitAnswer() {
        openLogin();
        tickAgreement();
        click("wy_account_login_iv");

        Button button = view("wy_register_or_login_btn");
        // getCurrent takes the drawable for the button's present state in case the background is a
        // state list; its fill must be the colour #FF8A00.
        GradientDrawable shape = (GradientDrawable) button.getBackground().getCurrent();
        assertEquals(Color.parseColor("#FF8A00"), shape.getColor().getDefaultColor());
    }

    @Test
    public void accountLoginChecksTheInputBeforeSending() {
        openLogin();
        tickAgreement();
        click("wy_account_login_iv");

        // A two-letter account is refused before the password is looked at.
        type("wy_account_et", "ab");
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");
        assertEquals(string("wy_input_right_account"), lastToast());

        type("wy_account_et", "player01");
        // An account of proper length with an empty password gives the missing-password toast.
        type("wy_pwd_et", "");
        click("wy_register_or_login_btn");
        assertEquals(string("wy_input_pwd"), lastToast());

        // A five-character password is refused for length, while the seven-character secret1 used
        // in other tests passes.
        type("wy_pwd_et", "12345");
        click("wy_register_or_login_btn");
        assertEquals(string("wy_pwd_length"), lastToast());

        ShadowLooper.idleMainLooper();
        assertTrue(shows("wy_register_or_login_btn"));
        // None of the three attempts reached the server or the game's callback.
        assertTrue(backend.server().getRequests(BackendServer.LOGIN).isEmpty());
        assertFalse(login.answered());
    }
}
