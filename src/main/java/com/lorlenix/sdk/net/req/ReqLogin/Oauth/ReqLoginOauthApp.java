package com.lorlenix.sdk.net.req.ReqLogin.Oauth;

//融合登录: 渠道应用
public class ReqLoginOauthApp {
    private String id;

    /**
     * Holds the app id and nothing else; it is set once by the constructor.
     */
    public ReqLoginOauthApp(String id) {
        this.id = id;
    }
}
