package com.lorlenix.sdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.lorlenix.sdk.testing.GameTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start tests begin with the game's activity started and the SDK not yet inited. */
public abstract class StartTestBase extends GameTestBase {

    /**
     * Every start test begins with the game's activity open and init not yet called.
     */
    @Before
    public void openStartedGame() {
        openGame();
    }

    /** The SDK asks for its two permissions; the player allows both, and the game hands the answer back. */
    protected void allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This fails loudly if the SDK never asked, since there would be no request to answer.
        if (request == null) {
            throw new AssertionError("no permission request");
        }
        // The grant is recorded on the application too, so later permission checks see the
        // permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        // The game forwards the result, as a real game must, and this is what lets init go on.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }
}
