/*
 * Defines the calls the account-switch screen makes into its presenter: log in as a saved account,
 * delete one by uid, and open the account dropdown.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BasePresenter;

public interface AccountPresenter extends BasePresenter {

    /**
     * 执行登录流程
     */
    void login(UserInfo userInfo);

    /**
     * 删除
     */
    void removeAccount(String uid);

    /**
     * 展现下拉列表
     */
    void showPopup();
}
