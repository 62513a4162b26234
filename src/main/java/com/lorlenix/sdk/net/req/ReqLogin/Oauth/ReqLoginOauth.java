/*
 * Groups app, user and type for a fusion login request; the constructor sets all three, and the
 * class has no getters.
 */
package com.lorlenix.sdk.net.req.ReqLogin.Oauth;

//融合登录: 登录请求中的 oauth 部分
public class ReqLoginOauth {
    private ReqLoginOauthApp app;
    private ReqLoginOauthUser user;
    private String type;

    public ReqLoginOauth(ReqLoginOauthApp app, ReqLoginOauthUser user, String type) {
        this.app = app;
        this.user = user;
        this.type = type;
    }
}
