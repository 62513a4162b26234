/*
 * Holds the data for one payment order as eleven strings (amount, item name and id, role, server,
 * bill number, uid, extra info) and carries it between Android components as a Parcelable. The
 * item name starts as the wy_default_item string resource, looked up each time an instance is
 * created. Setters overwrite any field as given, with no checks. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.lorlenix.sdk.api.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 支付信息
 */
public class WyPayInfo implements Parcelable {

    /**
     * 支付金额
     */
    private String orderAmount;

    /**
     * 商品名称
     */
    private String item = SdkUtils.getStringById(SdkUtils.getResourceId("wy_default_item", "string"));

    /**
     * 商品id
     */
    private String itemId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 支付订单号
     */
    private String cpBillNo;

    /**
     * 用户id
     */
    private String uid;

    /**
     * 区服id
     */
    private String serverId;

    /**
     * 区服名称
     */
    private String serverName;

    /**
     * 订单附加参数
     */
    private String extraInfo;

    /**
     * 角色等级
     */
    private String roleLevel;

    /**
     * 角色id
     */
    private String roleId;


    /**
     * Only the item name gets a value here, from its field initializer; every other field stays
     * null until its setter runs.
     */
    public WyPayInfo() {
    }

    /**
     * Reads must mirror writeToParcel one for one. Adding, removing or moving a field on only one
     * side shifts every later value into the wrong field; for example, dropping the first write
     * would put item into orderAmount. The item resource lookup still runs first as the field
     * initializer, and its result is then replaced by the parcelled value, which may be null.
     */
    protected WyPayInfo(Parcel in) {
        orderAmount = in.readString();
        item = in.readString();
        itemId = in.readString();
        roleName = in.readString();
        cpBillNo = in.readString();
        uid = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        extraInfo = in.readString();
        roleLevel = in.readString();
        roleId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format the Parcel constructor expects; a null field is written as null
        // and read back as null.
        dest.writeString(orderAmount);
        dest.writeString(item);
        dest.writeString(itemId);
        dest.writeString(roleName);
        dest.writeString(cpBillNo);
        dest.writeString(uid);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(extraInfo);
        dest.writeString(roleLevel);
        dest.writeString(roleId);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this by its name when rebuilding instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<WyPayInfo> CREATOR = new Creator<WyPayInfo>() {
        @Override
        public WyPayInfo createFromParcel(Parcel in) {
            return new WyPayInfo(in);
        }

        @Override
        public WyPayInfo[] newArray(int size) {
            return new WyPayInfo[size];
        }
    };

    public String getCpBillNo() {
        return cpBillNo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getItem() {
        return item;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUid() {
        return uid;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
