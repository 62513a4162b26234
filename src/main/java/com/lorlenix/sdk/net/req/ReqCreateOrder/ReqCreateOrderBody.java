/*
 * Pairs the order with the paying user for a create-order request; both parts are read through
 * getters only, and nothing in the class sets them.
 */
package com.lorlenix.sdk.net.req.ReqCreateOrder;

//下单请求,也是网页 js 传入的支付参数
public class ReqCreateOrderBody {
    private ReqCreateOrderOrder order;
    private ReqCreateOrderUser user;

    public ReqCreateOrderOrder getOrder() {
        return order;
    }

    public ReqCreateOrderUser getUser() {
        return user;
    }
}
