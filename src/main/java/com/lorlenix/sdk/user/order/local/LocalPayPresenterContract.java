package com.lorlenix.sdk.user.order.local;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * Presenter side of the pay-method picker.
 */
public interface LocalPayPresenterContract extends BasePresenter {

    /**
     * type, url and is_main match the parameters of LocalPayView.showPopup and onPayResult.
     */
    void queryOrderExtra(String orderId, String type, String url, String is_main);
}
