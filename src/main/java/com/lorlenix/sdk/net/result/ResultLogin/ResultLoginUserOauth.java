/*
 * Wraps only the oauth user object, which stays null when absent.
 */
package com.lorlenix.sdk.net.result.ResultLogin;

//融合登录返回的 oauth
public class ResultLoginUserOauth {
    private ResultLoginUserOauthUser user;

    public ResultLoginUserOauthUser getUser() {
        return user;
    }
}
