package com.lorlenix.sdk.net.result.ResultNotifyCheckOrder;

//融合渠道服务器效验订单返回
public class ResultNotifyCheckOrderBody {
    private String status;

    public String getStatus() {
        return status;
    }
}
