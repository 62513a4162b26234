package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the number-authentication SDK's token callback; the argument is the JSON result.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
