/*
 * Holds one role's server, level, name, id and extend. All of them are strings, including level,
 * so a numeric level needs parsing by the reader.
 */
package com.lorlenix.sdk.net.req.ReqSendRoleInfo;

//角色上报请求中的角色
public class ReqSendRoleInfoRole {
    private String server;
    private String level;
    private String name;
    private String id;
    private String extend;

    public String getServer() {
        return server;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getExtend() {
        return extend;
    }
}
