/*
 * Value the SDK hands the game on login: uid, token and a bind-action string, none of which can
 * change after construction.
 */
package com.lorlenix.sdk.api.info;

/**
 * 登录成功后返回给游戏的用户信息
 */
public class WyUserInfo {

    private String uid;

    private String token;

    /**
     * 登录后需要做的绑定动作("mobile"、"real_name"、"mobile&real_name" 或空)
     */
    private String bindAction = "";

    /**
     * Leaves bindAction at "", while the three-argument form stores whatever it is given, null
     * included.
     */
    public WyUserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public WyUserInfo(String uid, String token, String bindAction) {
        this.uid = uid;
        this.token = token;
        this.bindAction = bindAction;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getBindAction() {
        return bindAction;
    }

}
