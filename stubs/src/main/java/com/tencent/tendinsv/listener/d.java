package com.tencent.tendinsv.listener;

/**
 * Stand-in for a callback of the second one-click sign-in SDK ("qcloud" in the SDK's code):
 * init result: code 1022 when the SDK is ready.
 */
public interface d {
    void a(int code, String result);
}
