/*
 * Drives the login dialog as a player would, through click, type and tickAgreement from
 * LoginTestSupport, and checks three things: what reaches the game's callback, the backend's
 * request log, and the local account store. Accounts are made on the server with serverAccount.
 * Where a test needs a remembered login, saveAccount writes them to AccountDao before openLogin,
 * so the first screen finds them. Each test waits with awaitLogin before it reads login.successes,
 * because the answers come asynchronously. The switch-account tests share
 * switchWithTwoSavedAccounts, and popupList lays out the popup's RecyclerView so its rows can be
 * clicked.
 */
package com.lorlenix.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.testing.TestBackend;
import com.lorlenix.sdk.user.login.first.FirstLoginFragment;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.PasswordUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

/** Each login job from WySDK.login / switchAccount to the game's callback, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginTestSupport {

    @Before
    public void setUp() {
        // Every test begins from startGame in the shared base, before any WySDK call.
        startGame();
    }

    /**
     * Stores {uid, token} from serverAccount under the given name with the encrypted password. The
     * short pause keeps consecutive saves apart, which the tests that expect the later save to
     * count as the latest rely on.
     */
    private static void saveAccount(String[] uidToken, String name, String pwd) throws InterruptedException {
        // The "1" is the login type that an account-and-password login is saved with, as
        // accountAndPasswordLogin asserts; guests are saved with "0".
        AccountDao.saveAccount(uidToken[0], name, PasswordUtil.encrypt(pwd), uidToken[1], "1", "");
        Thread.sleep(5);
    }

    @Test
    public void newGuestGetsAnAccountShownSavedAndEntersTheGame() {
        List<WyUserInfo> registered = new ArrayList<>();
        // The register listener gets the new account separately from the login callback, so the
        // test can check that both name the same uid.
        WySDK.setRegisterAccountListener(registered::add);
        openLogin();
        tickAgreement();
        click("wy_visitor_login_iv");

        awaitLogin(1);
        String uid = login.successes.get(0).getUid();
        // Exactly one guest request proves the first tap made a fresh account rather than reusing
        // a stored one.
        assertEquals(1, backend.server().getRequests(BackendServer.GUEST_LOGIN).size());
        assertEquals(uid, registered.get(0).getUid());
        List<UserInfo> saved = saved();
        assertEquals(1, saved.size());
        assertEquals(uid, saved.get(0).getUid());
        // Login type "0" marks the saved account as a guest.
        assertEquals("0", saved.get(0).getLoginType());
        // A successful login closes the dialog, so no instance is left.
        assertNull(dialog());
    }

    @Test
    public void savedGuestLogsInAgainWithoutANewAccount() throws Exception {
        openLogin();
        tickAgreement();
        click("wy_visitor_login_iv");
        awaitLogin(1);

        // switch account, "other login ways", guest again: the saved guest comes back
        WySDK.switchAccount();
        // "Other login ways" leaves the switch-account screen for the first screen, where the
        // guest entry is offered again.
        click("wy_other_login_way_iv");
        allowClick();
        click("wy_visitor_login_iv");

        awaitLogin(2);
        assertEquals(login.successes.get(0).getUid(), login.successes.get(1).getUid());
        // Still one guest request after two logins: the second login went by token, which the next
        // assertion counts.
        assertEquals(1, backend.server().getRequests(BackendServer.GUEST_LOGIN).size());
        assertEquals(1, backend.server().getRequests(BackendServer.TOKEN_LOGIN).size());
        // The returning guest replaces its saved entry instead of adding a second one.
        assertEquals(1, saved().size());
    }

    @Test
    public void lastSavedAccountLogsInSilently() throws Exception {
        // Two server accounts are saved in order, so player_new is the latest.
        String[] older = serverAccount("player_old", "secret1");
        saveAccount(older, "player_old", "secret1");
        String[] latest = serverAccount("player_new", "secret2");
        saveAccount(latest, "player_new", "secret2");

        openLogin();

        awaitLogin(1);
        // The silent login must pick the latest save, latest[0], not the older one.
        assertEquals(latest[0], login.successes.get(0).getUid());
        assertEquals(1, backend.server().getRequests(BackendServer.TOKEN_LOGIN).size());
        // No dialog stays open, so nothing was shown to the player.
        assertNull(dialog());
    }

    @Test
    public void silentLoginThatFailsOpensTheSavedAccountScreen() throws Exception {
        String[] known = serverAccount("player_one", "secret1");
        // The stored password differs from the server's "secret1". With it, the silent login does
        // not complete, and the saved-account screen shows the name instead.
        saveAccount(known, "player_one", "wrongpwd");

        openLogin();

        TextView account = view("xx_account_tv");
        assertEquals("player_one", account.getText().toString());
        // No callback at all, neither success nor failure, while the player still has the screen.
        assertFalse(login.answered());
    }

    @Test
    public void accountAndPasswordLogin() {
        String[] known = serverAccount("player01", "secret1");
        openLogin();
        tickAgreement();
        click("wy_account_login_iv");
        type("wy_account_et", "player01");
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");

        awaitLogin(1);
        assertEquals(known[0], login.successes.get(0).getUid());
        List<UserInfo> saved = saved();
        assertEquals(1, saved.size());
        assertEquals("player01", saved.get(0).getAccount());
        // The password is stored encrypted, so it is compared with PasswordUtil.encrypt of the
        // typed text.
        assertEquals(PasswordUtil.encrypt("secret1"), saved.get(0).getPwd());
        assertEquals("1", saved.get(0).getLoginType());
    }

    @Test
    public void wrongPasswordStaysOnTheAccountScreenWithTheServersMessage() {
        serverAccount("player01", "secret1");
        openLogin();
        tickAgreement();
        click("wy_account_login_iv");
        type("wy_account_et", "player01");
        type("wy_pwd_et", "secret9");
        click("wy_register_or_login_btn");

        // Waits until the login request has been recorded and the account screen is still showing,
        // so the toast and store are read after the answer.
        TestBackend.waitFor(() -> backend.server().getRequests(BackendServer.LOGIN).size() == 1
                && shows("wy_register_or_login_btn"), 10000);
        assertEquals("账号或密码错误", lastToast());
        assertFalse(login.answered());
        // A failed login saves nothing.
        assertTrue(saved().isEmpty());
    }

    @Test
    public void registerANewAccount() {
        List<WyUserInfo> registered = new ArrayList<>();
        WySDK.setRegisterAccountListener(registered::add);
        openLogin();
        tickAgreement();
        click("wy_account_login_iv");
        // The register link turns the same button into the register action, which the label check
        // confirms before typing.
        click("wy_register_account_tv");
        assertEquals(string("wy_register"), ((TextView) view("wy_register_or_login_btn")).getText().toString());
        type("wy_account_et", "newplayer");
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");

        awaitLogin(1);
        // One register request, and its uid is also reported to the register listener and saved
        // under the typed name.
        assertEquals(1, backend.server().getRequests(BackendServer.REGISTER).size());
        assertEquals(login.successes.get(0).getUid(), registered.get(0).getUid());
        assertEquals("newplayer", saved().get(0).getAccount());
    }

    /** Two accounts saved (player_b last), which logs in silently; then the switch-account screen. Gives player_a. */
    private String[] switchWithTwoSavedAccounts() throws InterruptedException {
        // player_a is saved first and player_b second, so player_b is the latest and the one that
        // logs in silently.
        String[] first = serverAccount("player_a", "secret1");
        saveAccount(first, "player_a", "secret1");
        saveAccount(serverAccount("player_b", "secret2"), "player_b", "secret2");
        openLogin();
        awaitLogin(1);

        WySDK.switchAccount();
        // Runs the main-thread work that switchAccount posted, so the switch-account screen is in
        // place before the caller reads it.
        ShadowLooper.idleMainLooper();
        return first;
    }

    @Test
    public void switchAccountPicksAnotherSavedAccount() throws Exception {
        String[] first = switchWithTwoSavedAccounts();
        // The switch-account screen starts on the account that is logged in now.
        assertEquals("player_b", ((TextView) view("xx_account_tv")).getText().toString());
        click("wy_switch_account_ll");
        RecyclerView list = popupList();
        // Both saved accounts are listed; row 1 is player_a, since row 0 holds player_b.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("player_a", ((TextView) view("xx_account_tv")).getText().toString());
        click("wy_login_btn");

        awaitLogin(2);
        assertEquals(first[0], login.successes.get(1).getUid());
        // Switching uses one password login request; the silent login before it went by token.
        assertEquals(1, backend.server().getRequests(BackendServer.LOGIN).size());
    }

    @Test
    public void deleteASavedAccountFromTheList() throws Exception {
        switchWithTwoSavedAccounts();
        click("wy_switch_account_ll");
        RecyclerView list = popupList();
        // The clear button inside row 1 deletes player_a, both from the store and from the
        // adapter.
        list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(SdkUtils.getResourceId("wy_clear_btn", "id")).performClick();

        List<UserInfo> saved = saved();
        assertEquals(1, saved.size());
        assertEquals("player_b", saved.get(0).getAccount());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void accountScreenOffersTheSavedAccounts() throws Exception {
        String[] first = switchWithTwoSavedAccounts();
        click("wy_other_login_way_iv");
        tickAgreement();
        click("wy_account_login_iv");

        EditText account = view("wy_account_et");
        // The account field is prefilled with the latest saved account.
        assertEquals("player_b", account.getText().toString());
        click("wy_drop_down_iv");
        RecyclerView list = popupList();
        assertEquals(2, list.getAdapter().getItemCount());
        // Picking row 1 in the drop-down fills player_a into the field, and the typed password
        // then logs that account in.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("player_a", account.getText().toString());
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");

        awaitLogin(2);
        assertEquals(first[0], login.successes.get(1).getUid());
    }

    @Test
    public void closingTheKeyboardClosesTheSavedAccountsList() throws Exception {
        switchWithTwoSavedAccounts();
        click("wy_other_login_way_iv");
        tickAgreement();
        click("wy_account_login_iv");
        click("wy_drop_down_iv");
        // Keeps the drop-down popup, because the popup must close by itself when the visible
        // height returns to full.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View account = view("wy_account_et");
        int screen = ShadowDisplay.getDefaultDisplay().getHeight();

        // Visible height is 300 below full, as with the keyboard up, and the list stays open.
        visibleHeight(account, screen - 300);
        assertTrue(popup.isShowing());
        // Full height again, as when the keyboard closes, and the list is dismissed.
        visibleHeight(account, screen);
        assertFalse(popup.isShowing());
    }

    /** The window's visible part now this high, as the soft keyboard opening or closing leaves it; then the layout pass. */
    private static void visibleHeight(View inWindow, int height) {
        // Robolectric's display height stands for the window's visible part. Dispatching a global
        // layout makes listeners on the view tree see the change at once.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        inWindow.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static RecyclerView popupList() {
        // Runs pending main-thread work so the popup opened by the last click is showing.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = (RecyclerView) popup.getContentView();
        // A RecyclerView creates its row views only in a layout pass. Measuring with 0
        // (UNSPECIFIED) and laying it out at 600 by 600 gives findViewHolderForAdapterPosition
        // rows to return.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        return list;
    }

    @Test
    public void inAppSignBroadcastLogsInWithItsUidAndToken() {
        String[] known = serverAccount("boxplayer", "secret1");
        openLogin();
        // Waits for the first login screen before looking up the sign receiver.
        view("wy_visitor_login_iv");
        // the sign receiver takes no broadcast from other apps
        ShadowApplication.Wrapper receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("xx.cn.xxbox.android.sign")).findFirst().get();
        // The receiver's flags must include RECEIVER_NOT_EXPORTED; masking with it leaves that bit
        // alone, so equality checks it.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The intent is addressed to this app's own package, the only sender a non-exported
        // receiver takes.
        Intent sign = new Intent("xx.cn.xxbox.android.sign").setPackage(pkg);
        sign.putExtra("uid", known[0]);
        sign.putExtra("token", known[1]);
        sign.putExtra("app_pkg", pkg);
        RuntimeEnvironment.getApplication().sendBroadcast(sign);
        ShadowLooper.idleMainLooper();

        awaitLogin(1);
        assertEquals(known[0], login.successes.get(0).getUid());
        // The uid and token from the broadcast are used for one token login, whose uid reaches the
        // game.
        assertEquals(1, backend.server().getRequests(BackendServer.TOKEN_LOGIN).size());
    }

    @Test
    public void weChatReplyCodeLogsIn() {
        openLogin();
        tickAgreement();
        // Only waits for the WeChat button without clicking it, since without the WeChat app a
        // click just shows a toast.
        view("wy_wx_login_iv");
        // what the WeChat app's callback activity leaves behind, then the game comes back to the front
        CacheUtils.getInstance().put(FirstLoginFragment.wxUserInfoCodeKey, "wx-code-1");
        // Pausing and resuming the activity is the point where the cached code is picked up.
        controller.pause().resume();

        awaitLogin(1);
        assertEquals(1, backend.server().getRequests(BackendServer.WX_LOGIN).size());
        // Login type "5" marks a saved WeChat login.
        assertEquals("5", saved().get(0).getLoginType());
        // The code is removed from the cache after use, so a later resume cannot send it again.
        assertEquals("", CacheUtils.getInstance().getString(FirstLoginFragment.wxUserInfoCodeKey, ""));
    }

    @Test
    public void weChatButtonWithoutTheAppAsksToInstallIt() {
        openLogin();
        tickAgreement();
        click("wy_wx_login_iv");

        assertEquals(string("wy_no_install_wx"), lastToast());
        // The WeChat button is still showing, so the dialog did not move on.
        assertTrue(shows("wy_wx_login_iv"));
    }

    @Test
    public void passwordCanBeShownAndHiddenAgain() {
        openLogin();
        tickAgreement();
        click("wy_account_login_iv");
        EditText pwd = view("wy_pwd_et");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // One toggle switches the field to plain text, and a second switches it back to masked.
        click("wy_iv_psd_un_look");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click("wy_iv_psd_un_look");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
