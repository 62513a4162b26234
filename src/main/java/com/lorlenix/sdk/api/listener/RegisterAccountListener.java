/*
 * Callback that receives the user info of a newly registered account.
 */
package com.lorlenix.sdk.api.listener;

import com.lorlenix.sdk.api.info.WyUserInfo;

/**
 * 注册新账号回调
 */
public interface RegisterAccountListener {

    void onRegister(WyUserInfo userInfo);
}
