package com.lorlenix.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.lorlenix.sdk.ui.UiTestBase;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's share entry: the link goes straight to WeChat when it is installed, else to the system's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class WxShareTest extends UiTestBase {

    private static final String LINK = "https://example.org/share?id=7";

    private Intent share(WebView webView) {
        String url = string("wy_app_wx_share") + "?url=" + Uri.encode(LINK);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sidebarShareGoesToWeChatWhenInstalledElseToTheShareSheet() {
        startGame();
        loginAsGuest();
        tap(ball());
        UserCenterSidebarFrameLayout sidebar = dialog(UserCenterSidebarFrameLayout.class);
        WebView webView = (WebView) sidebar.getView().findViewById(id("wy_center_ball_wv"));

        Intent sheet = share(webView);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent inner = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(LINK, inner.getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        Intent toWx = share(webView);
        assertEquals(Intent.ACTION_SEND, toWx.getAction());
        assertEquals("com.tencent.mm", toWx.getPackage());
        assertEquals(LINK, toWx.getStringExtra(Intent.EXTRA_TEXT));
    }
}
