package com.tencent.tendinsv.listener;

/**
 * Stand-in for a callback of the second one-click sign-in SDK ("qcloud" in the SDK's code):
 * sign-in result: code 1000 with JSON {"token"}, 1011 when the player closed the page, others with JSON innerDesc.
 */
public interface f {
    void a(int code, String result);
}
