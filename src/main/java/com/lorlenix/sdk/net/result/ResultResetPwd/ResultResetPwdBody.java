/*
 * Adds the account whose password was reset, read through getUser, to the shared result fields.
 */
package com.lorlenix.sdk.net.result.ResultResetPwd;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//重置密码返回
public class ResultResetPwdBody extends ResultPublicBody {
    private ResultResetPwdUser user;

    public ResultResetPwdUser getUser() {
        return user;
    }
}
