package com.lorlenix.sdk.net.result.ResultLogin;

//融合登录返回的 oauth.user,缓存在 FusionUtil.resultLoginUserOauthUser 供渠道使用
public class ResultLoginUserOauthUser {
}
