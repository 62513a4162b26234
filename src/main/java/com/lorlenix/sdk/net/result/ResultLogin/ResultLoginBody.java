/*
 * Adds the logged-in user and the list of follow-up actions to status and errmsg. Each action has
 * a type and a force string, and the list may be null or empty.
 */
package com.lorlenix.sdk.net.result.ResultLogin;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

import java.util.List;

//登录、注册返回
public class ResultLoginBody extends ResultPublicBody {
    private ResultLoginUser user;
    private List<ResulLoginActions> actions;

    public ResultLoginUser getUser() {
        return user;
    }

    public List<ResulLoginActions> getActions() {
        return actions;
    }
}
