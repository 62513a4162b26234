package com.lorlenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.sdk.testing.TestBackend;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example game under Robolectric (the host) against the stand-in backend, and plays the player where a
 * screen waits for one: allow the permissions, tick the agreement and log in as a guest, open the pay screen and
 * close it (no wallet here), press back and confirm exit. "[game]" lines are the game's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /** The stand-in backend on a free port, with every SDK request pointed at it. */
    @Rule
    public TestBackend backend = new TestBackend();

    private GameActivity game;

    private static void say(String line) {
        System.out.println("[player] " + line);
    }

    /** The shown view with this id in an SDK dialog or the game's window, or null. */
    private View find(String idName) {
        // Ids are resolved by name in the "com.lorlenix.sdk" package, because these views come
        // from the SDK's resources.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lorlenix.sdk");
        // Pending fragment transactions run first, so a dialog fragment that was just committed is
        // in the list.
        game.getFragmentManager().executePendingTransactions();
        // Search order is dialog fragments, then the latest plain dialog, then the game's window.
        // The first shown match wins.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View v = dialog.getWindow().getDecorView().findViewById(id);
                if (v != null && v.isShown()) {
                    return v;
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        View v = game.getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private void tap(String idName) {
        // Waits up to 20 seconds for the view. find runs again after the pause in case the view
        // was replaced meanwhile.
        TestBackend.waitFor(() -> find(idName) != null, 20000);
        // a player looks before tapping; the SDK drops a tap that follows another within a second
        try {
            // 1100 ms is just over the one-second window.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        find(idName).performClick();
        // Runs what the click posted to the main looper before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Confirming exit ends the process (System.exit); here the host refuses that so the run can report. */
    private static class HostKeepsRunning extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            say("(the SDK ends the game's process here)");
            // System.exit throws this instead of ending the JVM, so the test keeps running.
            throw new SecurityException("exit refused by the host");
        }
    }

    @Test
    public void play() throws Exception {
        BackendServer server = backend.server();
        // The previous security manager is restored in finally, so later code can exit normally.
        SecurityManager before = System.getSecurityManager();
        try {
            game = Robolectric.buildActivity(GameActivity.class).setup().get();

            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            say("allows " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED entry per requested name, in the same order.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result is delivered through the game, which forwards it to WySDK.
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

            TestBackend.waitFor(() -> find("wy_visitor_login_iv") != null, 20000);
            say("ticks the agreement and taps guest login");
            tap("wy_user_privacy_select_iv");
            tap("wy_visitor_login_iv");
            TestBackend.waitFor(() -> game.user != null, 20000);
            // enterGame has no callback, so the role report is checked on the server's request
            // log.
            TestBackend.waitFor(() -> !server.getRequests(BackendServer.SEND_ROLE_INFO).isEmpty(), 20000);
            say("(the server has the role report)");

            say("taps the game's pay button");
            // The pay button is tapped directly, so this pause replaces the one tap() would add.
            Thread.sleep(1100);
            game.payButton.performClick();
            TestBackend.waitFor(() -> find("wy_continue_pay_btn") != null, 20000);
            say("sees the ways to pay for the new order (unpaid; no wallet app here) and closes the screen");
            tap("wy_close_pay_iv");
            // Closing the pay screen must produce a pay callback. Either outcome fills
            // lastPayResult.
            TestBackend.waitFor(() -> game.lastPayResult != null, 20000);

            say("presses back and confirms exit");
            game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Installed only now, right before the confirm tap, so nothing earlier is affected.
            System.setSecurityManager(new HostKeepsRunning());
            tap("wy_common_dialog_sure");
            // onExit must have reached the game during the confirm tap.
            if (!game.exited) {
                throw new AssertionError("exit was not reported to the game");
            }
        } finally {
            System.setSecurityManager(before);
        }
    }
}
