/*
 * Builds the create-order request from the pay info, passing an empty string and null as the
 * builder's other two arguments, and sends it through ApiRequestManager, which passes the response
 * to the caller's observer.
 */
package com.lorlenix.sdk.user.order;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

public class PayRequestImpl implements PayRequest {
    @Override
    public void createOrder(@NonNull WyPayInfo payInfo, Observer<ResponseBody> callback) {
        ApiRequestManager.getInstance().createOrder(RequestBuilder.getInstance().createOrderRequest("", payInfo, null), callback);
    }
}
