/*
 * Single no-argument callback for when the current account is logged out.
 */
package com.lorlenix.sdk.api.listener;

/**
 * 切换账号(退出登录)回调
 */
public interface SwitchAccountListener {

    void onLogout();
}
