/*
 * Callbacks the presenter uses to read input from the bind screen and report results to it.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import com.lorlenix.sdk.base.BaseView;

public interface BindPhoneView extends BaseView<BindPhonePresenter> {
    void startCountDown();

    String getPhone();

    String getCode();

    void onBindSuccess();

    void showMsg(String msg);
}
