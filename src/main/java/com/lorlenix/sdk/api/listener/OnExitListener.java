/*
 * Single no-argument callback passed to WySDK.exit and invoked when the exit happens.
 */
package com.lorlenix.sdk.api.listener;

/**
 * 退出游戏回调
 */
public interface OnExitListener {

    void onExit();
}
