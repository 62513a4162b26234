package com.lorlenix.sdk.net.result.ResultCheckOrder;

//查询订单返回
public class ResultCheckOrderBody {
    private String status;
    private String errmsg;
    private ResultCheckOrderOrder order;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ResultCheckOrderOrder getOrder() {
        return order;
    }
}
