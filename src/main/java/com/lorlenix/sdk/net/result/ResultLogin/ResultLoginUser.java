/*
 * Holds the account id, name, password and token as returned, plus a created flag string. oauth is
 * filled only when the response includes it, so a reader must null-check it.
 */
package com.lorlenix.sdk.net.result.ResultLogin;

//登录返回的用户, created 为 "1" 表示新账号
public class ResultLoginUser {
    private String id;
    private String name;
    /**
     * The password arrives in the response and is kept here as plain text.
     */
    private String password;
    private String token;
    private String created;
    private ResultLoginUserOauth oauth;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getCreated() {
        return created;
    }

    public ResultLoginUserOauth getOauth() {
        return oauth;
    }
}
