/*
 * Holds the order id, amount and pay_status as strings. pay_status must be compared as a string,
 * not as a number.
 */
package com.lorlenix.sdk.net.result.ResultCheckOrder;

//查询订单返回的订单, pay_status 为 "1" 表示已支付
public class ResultCheckOrderOrder {
    private String id;
    private String amount;
    private String pay_status;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getPay_status() {
        return pay_status;
    }
}
