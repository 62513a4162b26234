/*
 * Holds one ResultInitSkinLoginConfig per login method, each reached through a matching getter and
 * setter with no checks or defaults.
 */
package com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin;

//登录方式自适应皮肤选择处理
public class ResultInitSkinLogin {
    /**
     * Every field starts as null and stays so until its setter runs, so callers of any getter must
     * handle a null config for a method that was never set.
     */
    private ResultInitSkinLoginConfig guest;
    private ResultInitSkinLoginConfig register;
    private ResultInitSkinLoginConfig mobile;
    /**
     * Named with an underscore, so its accessors are getOne_click and setOne_click rather than
     * camel case.
     */
    private ResultInitSkinLoginConfig one_click;
    private ResultInitSkinLoginConfig weixin;

    public ResultInitSkinLoginConfig getGuest() {
        return guest;
    }

    public ResultInitSkinLoginConfig getMobile() {
        return mobile;
    }

    public ResultInitSkinLoginConfig getOne_click() {
        return one_click;
    }

    public ResultInitSkinLoginConfig getRegister() {
        return register;
    }

    public ResultInitSkinLoginConfig getWeixin() {
        return weixin;
    }

    public void setGuest(ResultInitSkinLoginConfig guest) {
        this.guest = guest;
    }

    public void setMobile(ResultInitSkinLoginConfig mobile) {
        this.mobile = mobile;
    }

    public void setOne_click(ResultInitSkinLoginConfig one_click) {
        this.one_click = one_click;
    }

    public void setRegister(ResultInitSkinLoginConfig register) {
        this.register = register;
    }

    /**
     * Stores the given reference directly; passing null clears the weixin config.
     */
    public void setWeixin(ResultInitSkinLoginConfig weixin) {
        this.weixin = weixin;
    }
}
