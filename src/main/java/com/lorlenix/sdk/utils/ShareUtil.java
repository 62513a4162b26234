/*
 * Shares text through ACTION_SEND. If the given url has a "url" query parameter, its decoded value
 * is shared, otherwise the whole url. The intent goes straight to WeChat when it is installed;
 * otherwise the system chooser opens.
 */
package com.lorlenix.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 分享：系统分享，装了微信时直接发给微信
 */
public class ShareUtil {

    private static final String WX_PACKAGE = "com.tencent.mm";

    public static void share(String url) {
        // 协议里带 url 参数时分享该链接
        String text = UriParamUtil.getParam(Uri.parse(url), "url");
        text = TextUtils.isEmpty(text) ? url : SdkUtils.urlDecode(text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (AppInstallUtil.isAppInstalled(SdkUtils.getAppContext(), WX_PACKAGE)) {
            intent.setPackage(WX_PACKAGE);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkUtils.getAppContext().startActivity(intent);
    }
}
