/*
 * Reports a mini-game ending with a score and success flag, or the player leaving it.
 */
package com.lorlenix.sdk.api.listener;

/**
 * 小游戏回调
 */
public interface MiniGameListener {

    void onFinish(String score, boolean isSuccess);

    void onExit();
}
