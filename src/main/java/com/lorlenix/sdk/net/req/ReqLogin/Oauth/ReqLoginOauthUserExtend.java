package com.lorlenix.sdk.net.req.ReqLogin.Oauth;

//融合登录: 渠道用户的扩展信息,由游戏传入,原样发给服务器
public class ReqLoginOauthUserExtend {
}
