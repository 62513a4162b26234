/*
 * Implements the account API by delegating each call. Login and registration build a request body
 * with RequestBuilder and pass it to ApiRequestManager together with the caller's Observer, which
 * receives the raw ResponseBody. Saving account details goes straight to AccountDao. No state is
 * kept here, so the calls can come in any order.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.db.AccountDao;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

/*
  注册登录的Model
 */
public class WyAccountModel implements AccountApi {
    /**
     * 登录
     *
     * @param account     帐号
     * @param password    密码
     * @param observer    回调
     */

    @Override
    public void loginByAccount(String account, String password, Observer<ResponseBody> observer) {
        // Only the account, the password and a login-type string from resources are filled in; the
        // other slots are empty strings or null. The same login-type string is looked up again for
        // the login call below.
        String requestBody = RequestBuilder.getInstance().loginRequest("", "", account, password, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")), "", "", "", "", "", null);
        ApiRequestManager.getInstance().login(requestBody, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")), observer);
    }

    /**
     * 保存帐号信息
     *
     * @param account 帐户
     * @param pwd     密码
     */

    @Override
    public void saveAccountInfo(@NonNull String uid, @NonNull String account, @NonNull String pwd,
                                @NonNull String token, @NonNull String loginType, @NonNull String phone) {
        AccountDao.saveAccount(uid,
                account,
                pwd,
                token,
                loginType,
                phone
        );
    }

    /**
     * 用户注册
     *
     * @param userName 用户名
     * @param password 密码
     * @param observer 回调
     */
    @Override
    public void registerAccount(String userName, String password, Observer<ResponseBody> observer) {
        // The register body is built from just the user name and password.
        String requestBody = RequestBuilder.getInstance().buildRegisterBody(userName, password);
        ApiRequestManager.getInstance().register(requestBody,observer);

    }

}
