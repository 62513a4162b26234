/*
 * Example game screen that drives the SDK in a fixed chain: onCreate builds a one-button layout,
 * forwards creation to WySDK and requests init. Init success triggers login, and login success
 * stores the user and reports a role. The button then starts a payment for that user. The back key
 * goes to WySDK.exit instead of closing the activity. Every lifecycle and result callback is
 * passed on to the matching WySDK method after the framework's own handling, and outcomes land in
 * public fields that the Robolectric run polls.
 */
package com.lorlenix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.OnExitListener;

/**
 * The game's part: forwards its lifecycle to WySDK, inits, logs the player in, reports the role, and offers a
 * "充值" button (pay) and the back key (exit). Every SDK callback is printed.
 */
public class GameActivity extends Activity {
    public static final String APP_ID = "1001";
    public static final String APP_SECRET = "example-secret";

    /**
     * Public so the Robolectric run can click it directly and then wait on the outcome fields
     * below.
     */
    public Button payButton;
    /**
     * Set only in the login success callback; enterGame and pay both read its uid from here.
     */
    public WyUserInfo user;
    /**
     * Holds the order id on success or the error text on failure, so a non-null value only tells
     * that a pay result arrived, not which kind.
     */
    public String lastPayResult;
    public boolean exited;

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        payButton = new Button(this);
        payButton.setText("充值 6 元");
        // The handler calls pay, which reads user, so a click relies on login having already
        // succeeded.
        payButton.setOnClickListener(v -> pay());
        root.addView(payButton);
        setContentView(root);

        // WySDK sees this activity's creation before init is requested; init's outcome arrives
        // only through the listener, not as a return value.
        WySDK.onCreate(this);
        WySDK.init(APP_ID, APP_SECRET, this, new CallBackListener<String>() {
            @Override
            public void onSuccess(String msg) {
                print("init onSuccess: " + msg);
                // Login is chained from init success, so a failed init leaves the game with no
                // user and no role report.
                login();
            }

            @Override
            public void onFail(String error) {
                print("init onFail: " + error);
            }
        });
    }

    private void login() {
        WySDK.login(this, new CallBackListener<WyUserInfo>() {
            @Override
            public void onSuccess(WyUserInfo info) {
                print("login onSuccess: uid=" + info.getUid() + " token=" + info.getToken());
                // Assigned before enterGame because enterGame builds the role from this user.
                user = info;
                enterGame();
            }

            @Override
            public void onFail(String error) {
                print("login onFail: " + error);
            }
        });
    }

    private void enterGame() {
        WyRoleInfo role = new WyRoleInfo();
        role.setUid(user.getUid());
        role.setGameServerId("1");
        role.setGameServerName("一区");
        // Role id is "r" plus the uid, e.g. uid "123" gives "r123"; pay builds the same id, so the
        // order names the role that was reported.
        role.setRoleId("r" + user.getUid());
        role.setRoleName("少侠");
        role.setRoleLev("1");
        WySDK.enterGame(role);
        print("enterGame: " + role);
    }

    private void pay() {
        WyPayInfo info = new WyPayInfo();
        info.setUid(user.getUid());
        info.setOrderAmount("6");
        info.setItemId("gem60");
        info.setItem("60 钻石");
        // The current milliseconds go after "cp-", so clicks made in different milliseconds get
        // different bill numbers.
        info.setCpBillNo("cp-" + System.currentTimeMillis());
        info.setServerId("1");
        info.setServerName("一区");
        info.setRoleId("r" + user.getUid());
        info.setRoleName("少侠");
        info.setRoleLevel("1");
        WySDK.pay(this, info, new CallBackListener<String>() {
            @Override
            public void onSuccess(String orderId) {
                print("pay onSuccess: " + orderId);
                lastPayResult = orderId;
            }

            @Override
            public void onFail(String error) {
                print("pay onFail: " + error);
                lastPayResult = error;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WySDK.exit(this, new OnExitListener() {
                @Override
                public void onExit() {
                    print("exit onExit");
                    exited = true;
                }
            });
            // Returning true consumes the back key, so the Activity's default back handling, which
            // would finish it, never runs; closing is left to the SDK's exit flow.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override calls super first and then forwards to the WySDK method of the same
     * name.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WySDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WySDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WySDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WySDK.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WySDK.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WySDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WySDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WySDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded without the activity, unlike the other forwarded
        // callbacks.
        WySDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WySDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WySDK.onWindowFocusChanged(this, hasFocus);
    }
}
