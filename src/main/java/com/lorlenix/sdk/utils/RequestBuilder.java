/*
 * Builds the JSON request bodies, as strings, for the SDK's API calls. Each builder starts from
 * getCommonParams, which reads app, channel and device fields from SdkConfig and ScreenUtil and
 * adds the current time in seconds, then adds its own fields. userParams also nests the logged-in
 * uid and token from SdkConfig under "user". Every field is read when the method runs, so a body
 * reflects SdkConfig as it is at that moment, not as it was when the singleton was created. The
 * one Gson instance turns nested request objects into JSON trees, and notifyServer alone
 * serializes its body without the common fields.
 */
package com.lorlenix.sdk.utils;

import com.lorlenix.google.gson.Gson;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.sdk.net.req.ReqNotifyServer.ReqNotifyServerBody;

/**
 * 请求参数(json 字符串),交给 ApiRequestManager 发送
 * 每个请求都带公共参数(应用、渠道、设备),登录后的请求带 user{id,token}
 */
public class RequestBuilder {
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static RequestBuilder instance;
    /**
     * A single Gson is reused for the oauth and extend trees and for the notify body; Gson
     * instances can be shared across calls.
     */
    private final Gson gson = new Gson();

    private RequestBuilder() {
    }

    /**
     * Creates the singleton lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            synchronized (RequestBuilder.class) {
                if (instance == null) {
                    instance = new RequestBuilder();
                }
            }
        }
        return instance;
    }

    //公共参数
    public JsonObject getCommonParams() {
        JsonObject param = new JsonObject();
        param.addProperty("app_id", SdkConfig.appId);
        param.addProperty("package_id", SdkConfig.PACKAGE_ID);
        param.addProperty("campaign_id", SdkConfig.CAMPAIGN_ID);
        param.addProperty("version_id", SdkConfig.VERSION_ID);
        param.addProperty("sdk_version", SdkConfig.SDK_VERSION);
        param.addProperty("imei", SdkConfig.imei);
        // OAID and Android id are fetched on every call rather than kept here, so a value that
        // becomes available later shows up in later bodies.
        param.addProperty("oaid", ScreenUtil.getOaid());
        param.addProperty("android_id", ScreenUtil.getAndroidId());
        // Seconds since the epoch, truncated: 1700000000999 ms becomes 1700000000. Each body gets
        // a fresh value.
        param.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return param;
    }

    //公共参数加当前登录用户
    private JsonObject userParams() {
        // The user object takes SdkConfig.loginUid and loginToken at call time, so the body
        // carries whatever login state SdkConfig holds when it is built.
        JsonObject param = getCommonParams();
        param.add("user", loginUser());
        return param;
    }

    //当前登录用户
    private JsonObject loginUser() {
        return userObject(SdkConfig.loginUid, SdkConfig.loginToken);
    }

    private static JsonObject userObject(String id, String token) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("token", token);
        return user;
    }

    //初始化
    public String initRequest() {
        // Only the common fields are sent, with no user object.
        return getCommonParams().toString();
    }

    //应用启动("1")、关闭("2")上报
    public String openCloseAppRequest(String type) {
        JsonObject param = userParams();
        param.addProperty("type", type);
        return param.toString();
    }

    //登录: login_type 见 ApiRequestManager.login; 游客 0、账号 1、手机 3、token 4、微信 5、一键 6
    public String loginRequest(String uid, String token, String account, String pwd, String loginType, String wxCode,
                               String phone, String smsCode, String oneClickToken, String vendor, ReqLoginOauth oauth) {
        // Starts from the common params rather than userParams. The user object is built from the
        // uid and token passed in, plus name and password, so a login can send a saved account's
        // credentials instead of the current session's.
        JsonObject param = getCommonParams();
        param.addProperty("login_type", loginType);
        JsonObject user = userObject(uid, token);
        user.addProperty("name", account);
        user.addProperty("password", pwd);
        param.add("user", user);
        // Every optional field is added whatever the login type, with whatever value the caller
        // passed.
        param.addProperty("wx_code", wxCode);
        param.addProperty("phone", phone);
        param.addProperty("sms_code", smsCode);
        param.addProperty("one_click_token", oneClickToken);
        param.addProperty("vendor", vendor);
        // The oauth object is mapped field by field through Gson and is added only when it is
        // present.
        if (oauth != null) {
            param.add("oauth", gson.toJsonTree(oauth));
        }
        return param.toString();
    }

    //注册,密码为 PasswordUtil.encrypt 后的值
    public String buildRegisterBody(String account, String pwd) {
        JsonObject param = getCommonParams();
        // The user object holds only name and password, with no id or token.
        JsonObject user = new JsonObject();
        user.addProperty("name", account);
        user.addProperty("password", pwd);
        param.add("user", user);
        return param.toString();
    }

    //验证码, type 为用途(登录、绑定手机、找回密码)
    public String buildSmsCode(String phone, String type) {
        JsonObject param = getCommonParams();
        param.addProperty("phone", phone);
        param.addProperty("type", type);
        return param.toString();
    }

    //绑定手机号
    public String buildBindPhone(String uid, String phone, String smsCode) {
        JsonObject param = getCommonParams();
        // The uid comes from the argument, while the token is always the current
        // SdkConfig.loginToken.
        param.add("user", userObject(uid, SdkConfig.loginToken));
        param.addProperty("phone", phone);
        param.addProperty("sms_code", smsCode);
        return param.toString();
    }

    //找回密码
    public String buildResetPwdBody(String phone, String smsCode, String pwd) {
        // There is no user object; the account is identified here only by the phone and the sms
        // code.
        JsonObject param = getCommonParams();
        param.addProperty("phone", phone);
        param.addProperty("sms_code", smsCode);
        param.addProperty("password", pwd);
        return param.toString();
    }

    //修改密码
    public String changePassword(String oldPwd, String newPwd) {
        JsonObject param = userParams();
        param.addProperty("old_password", oldPwd);
        param.addProperty("password", newPwd);
        return param.toString();
    }

    //实名认证
    public String buildRealNameBody(String idCard, String realName, UserInfo userInfo) {
        JsonObject param = getCommonParams();
        // A UserInfo passed in supplies its own uid and token; null falls back to the current
        // login.
        param.add("user", userInfo != null ? userObject(userInfo.getUid(), userInfo.getToken()) : loginUser());
        param.addProperty("id_card", idCard);
        param.addProperty("real_name", realName);
        return param.toString();
    }

    //账号注销
    public String accountRemoveRequest() {
        return userParams().toString();
    }

    //角色上报
    public String buildRoleInfo(WyRoleInfo roleInfo) {
        JsonObject param = userParams();
        JsonObject role = new JsonObject();
        // roleInfo is dereferenced directly, so it must not be null.
        role.addProperty("server", roleInfo.getGameServerId());
        role.addProperty("server_name", roleInfo.getGameServerName());
        role.addProperty("id", roleInfo.getRoleId());
        role.addProperty("name", roleInfo.getRoleName());
        role.addProperty("level", roleInfo.getRoleLev());
        role.addProperty("extend", roleInfo.getExtend());
        param.add("role", role);
        return param.toString();
    }

    //下单, data 为融合渠道的订单数据
    public String createOrderRequest(String data, WyPayInfo payInfo, ReqCreateOrderExtend extend) {
        // payInfo is dereferenced directly. Order fields go under "order", the channel data goes
        // in as a plain string "data", and extend is added as a Gson tree only when it is
        // non-null.
        JsonObject param = userParams();
        JsonObject order = new JsonObject();
        order.addProperty("item", payInfo.getItem());
        order.addProperty("item_id", payInfo.getItemId());
        order.addProperty("amount", payInfo.getOrderAmount());
        order.addProperty("server", payInfo.getServerId());
        order.addProperty("server_name", payInfo.getServerName());
        order.addProperty("role_id", payInfo.getRoleId());
        order.addProperty("role_level", payInfo.getRoleLevel());
        order.addProperty("role_name", payInfo.getRoleName());
        order.addProperty("cp_order_id", payInfo.getCpBillNo());
        order.addProperty("cp_extra_info", payInfo.getExtraInfo());
        param.add("order", order);
        param.addProperty("data", data);
        if (extend != null) {
            param.add("extend", gson.toJsonTree(extend));
        }
        return param.toString();
    }

    //下单扩展(选择支付方式后)
    public String buildOrderExtraParams(String orderId, String payType) {
        JsonObject param = userParams();
        param.addProperty("order_id", orderId);
        param.addProperty("type", payType);
        return param.toString();
    }

    //查询订单
    public String orderQuery(String orderId) {
        JsonObject param = userParams();
        param.addProperty("order_id", orderId);
        return param.toString();
    }

    //融合渠道服务器效验订单(明文)
    public String notifyServer(ReqNotifyServerBody body) {
        // Serializes only the body itself, with no common params or user, unlike every other
        // builder in this class.
        return gson.toJson(body);
    }

    //消息订阅
    public String subscribeRequest(String uid, String token) {
        JsonObject param = getCommonParams();
        // The uid and token come from the caller, not from the current login.
        param.add("user", userObject(uid, token));
        return param.toString();
    }

    //vivo 渠道来源上报
    public String vivoReportRequest(String shopId) {
        // Uses the common fields plus the shop id, with no user object.
        JsonObject param = getCommonParams();
        param.addProperty("shop_id", shopId);
        return param.toString();
    }

    //广告展示上报
    public String adViewRequest(String gls, String name, String onTime, String offTime, String msgId) {
        JsonObject param = userParams();
        param.addProperty("gls", gls);
        param.addProperty("name", name);
        param.addProperty("on_time", onTime);
        param.addProperty("off_time", offTime);
        param.addProperty("msg_id", msgId);
        return param.toString();
    }

    //测试日志上报
    public String testReportRequest(String title, String content) {
        JsonObject param = userParams();
        param.addProperty("title", title);
        param.addProperty("content", content);
        return param.toString();
    }
}
