/*
 * Holds only the account name of the reset account.
 */
package com.lorlenix.sdk.net.result.ResultResetPwd;

//重置密码的账号
public class ResultResetPwdUser {
    private String name;

    public String getName() {
        return name;
    }
}
