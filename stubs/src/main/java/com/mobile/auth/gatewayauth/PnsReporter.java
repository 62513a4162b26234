package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the number-authentication SDK's log switch.
 */
public class PnsReporter {
    private boolean loggerEnable;

    /**
     * Only stored; unlike the real SDK, nothing here logs.
     */
    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
