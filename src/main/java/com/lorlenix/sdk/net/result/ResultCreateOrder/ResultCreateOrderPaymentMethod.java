/*
 * Describes one selectable payment method with six string fields; popup is a string even when it
 * acts as a flag. The class is Serializable so the method list can travel inside
 * ResultCreateOrderOrder.
 */
package com.lorlenix.sdk.net.result.ResultCreateOrder;

import java.io.Serializable;

//订单可用的支付方式
public class ResultCreateOrderPaymentMethod implements Serializable {
    private String name;
    private String logo;
    private String note;
    private String order_url;
    private String type;
    private String popup;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getNote() {
        return note;
    }

    public String getOrder_url() {
        return order_url;
    }

    public String getType() {
        return type;
    }

    public String getPopup() {
        return popup;
    }
}
