/*
 * Backs the account-switch screen with local account storage through AccountDao and with network
 * login through ApiRequestManager. The login reply goes straight to the caller's Observer.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.db.UserInfoCursor;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class AccountRepository implements SwitchLoginModel {

    /**
     * 保存账号
     *
     * @param accountInfo 账号信息
     */
    @Override
    public void saveAccount(UserInfo accountInfo) {
        AccountDao.saveAccount(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(), accountInfo.getToken(), accountInfo.getLoginType(), accountInfo.getPhone());
    }

    @Override
    public void removeAccount(String uid) {
        // The uid is bound as a selection argument for the "uid = ?" clause instead of being
        // joined into the clause text.
        AccountDao.deleteAccount("uid = ?", new String[]{uid});
    }

    /**
     * 用户登录
     *
     * @param account  账号
     * @param password 密码
     */
    @Override
    public void login(String account, String password, String loginType, Observer<ResponseBody> observer) {
        // Only the account, password and login type are filled in; every other request field is an
        // empty string, and the last one is null.
        ApiRequestManager.getInstance().login(RequestBuilder.getInstance().loginRequest("", "", account, password, loginType, "", "", "", "", "", null), loginType, observer);
    }

    /**
     * 返回所有账号
     */
    @Override
    public List<UserInfo> getAccounts() {
        List<UserInfo> accounts = new ArrayList<>();
        UserInfoCursor cursor = new UserInfoCursor(AccountDao.queryAccounts());
        // Rows are read one at a time until the cursor passes the last one. The finally block
        // closes the cursor even if reading a row throws.
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(cursor.getUserInfo());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return accounts;
    }
}
