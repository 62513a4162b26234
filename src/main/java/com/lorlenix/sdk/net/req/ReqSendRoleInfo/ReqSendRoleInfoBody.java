/*
 * Pairs a role with its user for a role report; it is read through getters only, and no setters
 * exist.
 */
package com.lorlenix.sdk.net.req.ReqSendRoleInfo;

//角色上报请求,也是网页 js 传入的角色参数
public class ReqSendRoleInfoBody {
    private ReqSendRoleInfoRole role;
    private ReqSendRoleInfoUser user;

    public ReqSendRoleInfoRole getRole() {
        return role;
    }

    public ReqSendRoleInfoUser getUser() {
        return user;
    }
}
