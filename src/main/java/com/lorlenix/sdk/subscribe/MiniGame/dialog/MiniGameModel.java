/*
 * Sends a create-order request built from the given WyPayInfo, with an empty first argument and a
 * null third one, to ApiRequestManager, which delivers the response to the observer.
 */
package com.lorlenix.sdk.subscribe.MiniGame.dialog;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

public class MiniGameModel implements MiniGame.Model {
    @Override
    public void createOrder(@NonNull WyPayInfo wyPayInfo, Observer<ResponseBody> observer) {
        ApiRequestManager.getInstance().createOrder(RequestBuilder.getInstance().createOrderRequest("", wyPayInfo, null), observer);
    }
}
