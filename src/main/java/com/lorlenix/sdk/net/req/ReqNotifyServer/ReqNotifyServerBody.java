/*
 * Holds the order_id sent for a server-side check; setOrderId is the only way to fill it.
 */
package com.lorlenix.sdk.net.req.ReqNotifyServer;

//融合渠道服务器效验订单
public class ReqNotifyServerBody {
    private String order_id;

    public void setOrderId(String orderId) {
        this.order_id = orderId;
    }
}
