/*
 * Declares the order-creation request, taking non-null payment details and reporting the raw
 * response.
 */
package com.lorlenix.sdk.user.order;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;

/**
 * 创建订单请求
 */
public interface PayRequest {

    void createOrder(@NonNull WyPayInfo payInfo, Observer<ResponseBody> callback);
}
