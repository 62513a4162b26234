/*
 * Contract the change-password presenter uses to read both passwords, close the screen and show
 * messages.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import com.lorlenix.sdk.base.BaseView;

public interface ChangePwdView extends BaseView<ChangePwdPresenterContract> {

    String getNewPassword();

    String getOldPassword();

    void closeChangePwd();

    void showMsg(String msg);
}
