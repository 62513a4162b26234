package com.lorlenix.sdk.net.result.ResultPublic;

//通用返回: status 为 "ok" 表示成功
public class ResultPublicBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
