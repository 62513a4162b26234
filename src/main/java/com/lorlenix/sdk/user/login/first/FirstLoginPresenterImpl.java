/*
 * Routes the first-login screen's choices to view methods and builds a list of saved accounts from
 * the local account store. Token and code logins pass their arguments straight to the view. The
 * account entry first refills the shared SdkConfig.accountList from the stored accounts and then
 * asks the view to show the account screen. The constructor registers itself with the view, so the
 * view holds the presenter it calls back.
 */
package com.lorlenix.sdk.user.login.first;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.db.UserInfoCursor;

import java.util.ArrayList;
import java.util.List;

public class FirstLoginPresenterImpl implements FirstLoginPresenter {
    private FirstLoginView view;

    public FirstLoginPresenterImpl(FirstLoginView firstLoginView, FirstLoginModel model) {
        this.view = firstLoginView;
        this.view.setPresenter(this);
    }

    @Override
    public void loginWithToken(String uid, String token) {
        view.showVisitorRegister(uid, token);
    }

    @Override
    public List<UserInfo> getAccountList() {
        List<UserInfo> accountList = new ArrayList<>();
        // Rows are read in the order the query returns them. The finally block closes the cursor
        // even when reading a row throws.
        UserInfoCursor userInfoCursor = new UserInfoCursor(AccountDao.queryAccounts());
        try {
            userInfoCursor.moveToFirst();
            while (!userInfoCursor.isAfterLast()) {
                accountList.add(userInfoCursor.getUserInfo());
                userInfoCursor.moveToNext();
            }
        } finally {
            userInfoCursor.close();
        }
        return accountList;
    }

    @Override
    public void loginWithCode(String weChatCode) {
        view.showWxRegister(weChatCode);
    }

    @Override
    public void showAccountLogin() {
        // 账号页的下拉列表读 SdkConfig.accountList：本机保存的账号名，最近登录的在前
        SdkConfig.accountList.clear();
        for (UserInfo userInfo : getAccountList()) {
            SdkConfig.accountList.add(userInfo.getAccount());
        }
        view.showAccountRegister(true);
    }

    @Override
    public void showVisitorLogin() {
        view.showSavedVisitorRegister();
    }

    @Override
    public void showPhoneLoginEntry() {
        view.showPhoneLogin();
    }

    @Override
    public void start() {

    }
}
