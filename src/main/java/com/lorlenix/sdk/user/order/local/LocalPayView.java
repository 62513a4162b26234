package com.lorlenix.sdk.user.order.local;

import com.lorlenix.sdk.base.BaseView;
import com.lorlenix.sdk.net.result.ResultOrderExtra.ResultOrderExtraPopup;

/**
 * View side of the pay-method picker used by LocalPayPresenter.
 */
public interface LocalPayView extends BaseView<LocalPayPresenterContract> {

    void showPopup(ResultOrderExtraPopup resultOrderExtraPopup, String type, String url, String is_main);

    /**
     * Carries no popup data, only type, url and is_main.
     */
    void onPayResult(String type, String url, String is_main);
}
