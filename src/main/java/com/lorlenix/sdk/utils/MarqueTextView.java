/*
 * Configures an EditText to show its text on one horizontally scrolling line, downloads agreement
 * text over HTTP, and reads default text from a string resource by name.
 */
package com.lorlenix.sdk.utils;

import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 输入框单行滚动显示；协议文本的下载与本地默认文本
 */
public class MarqueTextView {

    //单行，过长的内容横向滚动
    public static void setupEditText(EditText editText) {
        editText.setMaxLines(1);
        editText.setHorizontallyScrolling(true);
    }

    //在工作线程调用，失败返回空串
    public static String fetchContent(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until end of stream, so the full body is buffered before
            // decoding.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8; any failure, including the 8000 ms timeouts, returns "" instead.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.logError("fetchContent error: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getDefaultContent(String resName) {
        // Resolves resName to a string resource id through SdkUtils, then returns that resource's
        // text.
        return SdkUtils.getStringById(SdkUtils.getResourceId(resName, "string"));
    }
}
