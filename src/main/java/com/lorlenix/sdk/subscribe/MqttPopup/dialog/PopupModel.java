/*
 * Implements Popup.Model by passing an order request, built by RequestBuilder from the pay info
 * with an empty string and null for its other arguments, to ApiRequestManager; the result reaches
 * the supplied Observer.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

public class PopupModel implements Popup.Model {
    public PopupModel(){}

    @Override
    public void createOrder(@NonNull WyPayInfo requestApiInfo , Observer<ResponseBody> observer) {
        ApiRequestManager.getInstance()
                .createOrder(RequestBuilder.getInstance().createOrderRequest("", requestApiInfo, null), observer);
    }
}
