/*
 * Declares the source that fetches recharge details for an order id.
 */
package com.lorlenix.sdk.user.order.local;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;

/**
 * 订单充值信息数据来源
 */
public interface OrderExtraDataSource {

    void fetchOrderExtra(String orderId, String extra, Observer<ResponseBody> subscribe);
}
