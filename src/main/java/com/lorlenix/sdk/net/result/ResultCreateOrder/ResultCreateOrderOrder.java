/*
 * Holds the created order's id, sign and list of payment methods. The class and its list elements
 * are Serializable, so the order can travel with a Serializable ResultCreateOrderBody, provided
 * the List's runtime implementation is serializable too.
 */
package com.lorlenix.sdk.net.result.ResultCreateOrder;

import java.io.Serializable;
import java.util.List;

//下单返回的订单
public class ResultCreateOrderOrder implements Serializable {
    private String id;
    private String sign;
    private List<ResultCreateOrderPaymentMethod> pay_method;

    public String getId() {
        return id;
    }

    public String getSign() {
        return sign;
    }

    public List<ResultCreateOrderPaymentMethod> getPay_method() {
        return pay_method;
    }
}
