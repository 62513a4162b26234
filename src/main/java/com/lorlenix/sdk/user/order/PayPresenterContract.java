package com.lorlenix.sdk.user.order;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * Presenter side of the payment dialog: start() creates the order.
 */
public interface PayPresenterContract extends BasePresenter {
}
