package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the number-authentication SDK's pre-fetch callback.
 */
public interface PreLoginResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret, String vendor);
}
