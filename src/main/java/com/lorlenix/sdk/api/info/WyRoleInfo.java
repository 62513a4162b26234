/*
 * Plain holder for the role data a game reports through WySDK.enterGame: server id and name, role
 * id, name and level, user id, and an extend string. All are strings with public getters and
 * setters, and none is checked here.
 */
package com.lorlenix.sdk.api.info;

/**
 * 角色信息(游戏填写)
 */
public class WyRoleInfo {

    /**
     * 区服id
     */
    private String gameServerId;

    /**
     * 区服名称
     */
    private String gameServerName;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String roleLev;

    /**
     * 用户id
     */
    private String uid;

    /**
     * 扩展参数
     */
    private String extend;

    /**
     * Every field starts null; the example game fills every field but extend before reporting.
     */
    public WyRoleInfo() {
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The level is kept as a string, e.g. "1", not as a number.
     */
    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, e.g. extend='null' when the game
        // never set it.
        return "WyRoleInfo{gameServerId='" + gameServerId + "', gameServerName='" + gameServerName
                + "', roleId='" + roleId + "', roleName='" + roleName + "', roleLev='" + roleLev
                + "', uid='" + uid + "', extend='" + extend + "'}";
    }
}
