/*
 * Declares the subscription popup's model-view-presenter contract: the model creates an order from
 * a WyPayInfo and reports the raw response to an Observer, and the view shows text messages.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.base.BasePresenter;
import com.lorlenix.sdk.base.BaseView;

/**
 * 订阅弹窗的契约
 */
public interface Popup {

    interface Model {
        void createOrder(@NonNull WyPayInfo wyPayInfo, Observer<ResponseBody> observer);
    }

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
        void showMsg(String msg);
    }
}
