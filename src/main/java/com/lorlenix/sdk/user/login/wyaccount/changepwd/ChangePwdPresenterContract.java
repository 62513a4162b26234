/*
 * Presenter contract for changing the password; submit starts the change.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * Change-password presenter.
 */
public interface ChangePwdPresenterContract extends BasePresenter {
    void submit();
}
