/*
 * Sends the order-extra request for an order id and payment type through ApiRequestManager, using
 * parameters built by RequestBuilder, and hands the raw response body to the given observer.
 */
package com.lorlenix.sdk.user.order.local;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

/**
 * 订单充值信息远程调用
 */
public class OrderExtraRemote implements OrderExtraDataSource {
    /**
     * 获取支付订单详情信息
     */
    @Override
    public void fetchOrderExtra(String orderId, String extra, Observer<ResponseBody> subscribe) {
        ApiRequestManager.getInstance().orderExtra(RequestBuilder.getInstance().buildOrderExtraParams(orderId, extra), subscribe);
    }
}
