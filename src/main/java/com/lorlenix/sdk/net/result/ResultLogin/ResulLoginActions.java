package com.lorlenix.sdk.net.result.ResultLogin;

//登录后需要的动作: subscribe / mobile / real_name, force 为 "1" 表示必须
public class ResulLoginActions {
    /**
     * Both values are strings. A null force never equals "1", so it reads as not forced.
     */
    private String type;
    private String force;

    public String getType() {
        return type;
    }

    public String getForce() {
        return force;
    }
}
