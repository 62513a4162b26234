package com.lorlenix.sdk.utils;

import android.net.Uri;

import com.lorlenix.okhttp3.ResponseBody;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 请求参数编码与签名:
 * 请求体 = 参数 json 的 UTF-8 字节; 签名 = 请求体字节的 md5(小写十六进制),随请求头 "sign" 发送;
 * 返回体为 UTF-8 的 json 文本
 */
public class ParamUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    //参数 -> 请求体
    public static byte[] encode(String param) {
        return param.getBytes(UTF_8);
    }

    //请求体 -> 签名
    public static String encode(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(body);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the byte unsigned, so "%02x" always gives two digits; 16 digest
                // bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.logError("sign error:" + e);
            // A failure yields an empty signature instead of an exception.
            return "";
        }
    }

    //返回体 -> 文本
    public static String getBodyString(ResponseBody body) {
        try {
            return new String(body.bytes(), UTF_8);
        } catch (Exception e) {
            LogUtil.logError("read body error:" + e);
            return "";
        }
    }

    //网页协议 wy_app_wx_login 之后的部分取微信 appid: "appid=xxx" 取参数值, 否则整段即 appid
    public static String extractValue(String value) {
        // Example: "appid=wx123&x=1" gives "wx123". "wx123" has no '=' and is kept whole.
        // Uri.decode then undoes percent-encoding.
        int index = value.indexOf('=');
        if (index >= 0) {
            value = value.substring(index + 1);
            int end = value.indexOf('&');
            if (end >= 0) {
                value = value.substring(0, end);
            }
        }
        return Uri.decode(value);
    }
}
