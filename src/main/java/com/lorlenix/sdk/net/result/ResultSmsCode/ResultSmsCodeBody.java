package com.lorlenix.sdk.net.result.ResultSmsCode;

//获取验证码返回
public class ResultSmsCodeBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
