package com.lorlenix.sdk.net.result.ResultResetPwd;

//重置密码返回
public class ResultResetPwdBody {
    private String status;
    private String errmsg;
    private ResultResetPwdUser user;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ResultResetPwdUser getUser() {
        return user;
    }
}
