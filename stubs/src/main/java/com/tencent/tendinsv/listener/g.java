package com.tencent.tendinsv.listener;

/**
 * Stand-in for a callback of the second one-click sign-in SDK ("qcloud" in the SDK's code):
 * auth-page result: code 1000 when the page is up, 1023 on failure (JSON with innerDesc).
 */
public interface g {
    void a(int code, String result);
}
