package com.lorlenix.sdk.net.req.ReqLogin.Oauth;

//融合登录: 渠道用户
public class ReqLoginOauthUser {
    private String uid;
    private String token;
    private ReqLoginOauthUserExtend extend;

    /**
     * Takes the user's uid, token and extend together; extend may be an empty
     * ReqLoginOauthUserExtend, which has no fields.
     */
    public ReqLoginOauthUser(String uid, String token, ReqLoginOauthUserExtend extend) {
        this.uid = uid;
        this.token = token;
        this.extend = extend;
    }
}
