package com.lorlenix.sdk.net.result.ResultSmsCode;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//获取验证码返回
public class ResultSmsCodeBody extends ResultPublicBody {
}
