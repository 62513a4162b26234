/*
 * Holds one order's item, amount, server and role fields as plain strings. No field is set or
 * checked here, so whatever arrives, including null, is returned unchanged.
 */
package com.lorlenix.sdk.net.req.ReqCreateOrder;

//下单请求中的订单
public class ReqCreateOrderOrder {
    private String item;
    private String item_id;
    /**
     * amount is kept as text and never parsed here, so a reader doing arithmetic must parse it and
     * handle a bad value.
     */
    private String amount;
    private String server;
    private String role_id;
    private String role_level;
    private String role_name;
    /**
     * The cp_ values are returned exactly as received.
     */
    private String cp_order_id;
    private String cp_extra_info;

    public String getItem() {
        return item;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getServer() {
        return server;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public String getCp_extra_info() {
        return cp_extra_info;
    }
}
