/*
 * Holds only the id of the paying user; it has a getter and no setter.
 */
package com.lorlenix.sdk.net.req.ReqCreateOrder;

//下单请求中的用户
public class ReqCreateOrderUser {
    private String id;

    public String getId() {
        return id;
    }
}
