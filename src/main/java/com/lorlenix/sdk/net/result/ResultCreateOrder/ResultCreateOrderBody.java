package com.lorlenix.sdk.net.result.ResultCreateOrder;

import java.io.Serializable;

//下单返回
public class ResultCreateOrderBody implements Serializable {
    private String status;
    private String errmsg;
    private ResultCreateOrderOrder order;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ResultCreateOrderOrder getOrder() {
        return order;
    }
}
