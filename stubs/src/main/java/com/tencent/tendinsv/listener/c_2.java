package com.tencent.tendinsv.listener;

/**
 * Stand-in for a callback of the second one-click sign-in SDK ("qcloud" in the SDK's code):
 * phone-info pre-fetch result: code 1022 when one-click sign-in is available.
 */
public interface c_2 {
    void a(int code, String result);
}
