/*
 * Backs the login presenter with the local account store and the login request. The account checks
 * read AccountDao's account cursor and close it after use. requestLogin passes the built
 * parameters and the caller's observer to ApiRequestManager, and saveUserInfo writes a user's
 * fields back through AccountDao.
 */
package com.lorlenix.sdk.user.login;

import android.database.Cursor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.db.UserInfoCursor;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;

public class LoginModelImpl implements LoginModel {
    @Override
    public boolean isAccountEmpty() {
        Cursor cursor = AccountDao.queryAccounts();
        boolean isEmpty = true;
        // Any row counts as a saved account; zero rows means empty.
        int count = cursor.getCount();
        if (count > 0) {
            isEmpty = false;
        }
        cursor.close();
        return isEmpty;
    }

    @Override
    public UserInfo loadAccount() {
        UserInfo userInfo = null;
        UserInfoCursor cursor = new UserInfoCursor(AccountDao.queryAccounts());
        if (cursor.getCount() > 0) {
            // Only the first row is read, so with several saved accounts the first in query order
            // is returned; null when there are none.
            cursor.moveToFirst();
            userInfo = cursor.getUserInfo();
        }
        cursor.close();
        return userInfo;
    }

    @Override
    public void requestLogin(String account, String password, String lgnType, Observer<ResponseBody> observer) {
        String passedAccount = account;
        String passedPwd = password;
        ReqLoginOauth packageKeys = null;
        // Only account, password and login type are filled; the other fields go as empty strings
        // and the OAuth keys as null.
        String postParms = RequestBuilder.getInstance().loginRequest("", "", passedAccount, passedPwd,
                lgnType, "", "", "", "", "", packageKeys);
        ApiRequestManager.getInstance().login(postParms, lgnType, observer);
    }

    @Override
    public void saveUserInfo(UserInfo userInfo) {
        AccountDao.saveAccount(userInfo.getUid(), userInfo.getAccount(),
                userInfo.getPwd(), userInfo.getToken(), userInfo.getLoginType(), userInfo.getPhone());
    }

}
