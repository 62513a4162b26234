package com.lorlenix.sdk.net.result.ResultAccountRemove;

//账号注销返回
public class ResultAccountRemoveBody {
    private String status;
    private String errmsg;
    private String uid;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getUid() {
        return uid;
    }
}
