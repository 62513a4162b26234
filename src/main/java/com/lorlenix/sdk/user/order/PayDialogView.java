/*
 * Contract through which PayPresenter reads the pay info and hands back either the created order
 * or an error message.
 */
package com.lorlenix.sdk.user.order;

import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.base.BaseView;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;

public interface PayDialogView extends BaseView<PayPresenterContract> {

    void showLocalPay(ResultCreateOrderBody resultCreateOrderBody);

    void showPayError(String msg);

    WyPayInfo getPayInfo();
}
