/*
 * Holds only the id of the reporting user, read through its getter.
 */
package com.lorlenix.sdk.net.req.ReqSendRoleInfo;

//角色上报请求中的用户
public class ReqSendRoleInfoUser {
    private String id;

    public String getId() {
        return id;
    }
}
