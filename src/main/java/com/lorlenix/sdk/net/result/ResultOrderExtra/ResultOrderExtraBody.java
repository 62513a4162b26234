package com.lorlenix.sdk.net.result.ResultOrderExtra;

//下单扩展返回, popup 为空时直接支付
public class ResultOrderExtraBody {
    private String status;
    private String errmsg;
    private ResultOrderExtraPopup popup;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ResultOrderExtraPopup getPopup() {
        return popup;
    }
}
