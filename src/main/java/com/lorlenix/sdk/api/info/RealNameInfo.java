/*
 * Immutable pair of a real name and an ID card number, set once in the constructor and only read
 * after that.
 */
package com.lorlenix.sdk.api.info;

/**
 * 实名认证结果
 */
public class RealNameInfo {

    private String realName;

    private String idCard;

    public RealNameInfo(String realName, String idCard) {
        this.realName = realName;
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }
}
