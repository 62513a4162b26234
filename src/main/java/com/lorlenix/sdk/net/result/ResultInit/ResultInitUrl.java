/*
 * Holds the addresses of the business calls from the init response, one string per call. Callers
 * pass them as the @Url argument of ApiService methods. Every field is nullable and unvalidated,
 * and a null address handed to @Url makes Retrofit fail while building the request.
 */
package com.lorlenix.sdk.net.result.ResultInit;

//各业务接口地址，初始化时写入缓存
public class ResultInitUrl {
    /**
     * The six login addresses all feed the single ApiService.login method; the address chosen
     * decides the login kind.
     */
    private String guest_login;
    private String login;
    private String mobile_login;
    private String wx_login;
    private String token_login;
    private String one_click_login;
    /**
     * These fields come in pairs, one for normal orders and one for coin orders: extra, create and
     * check. Each pair feeds the matching paired ApiService methods.
     */
    private String order_extra;
    private String coin_order_extra;
    private String create_order;
    private String coin_order;
    private String check_order;
    private String coin_order_check;
    /**
     * The account addresses are used only when the related flow runs, so one missing address
     * breaks that flow alone.
     */
    private String register;
    private String bind_phone;
    private String wx_bind;
    private String sms_code;
    private String reset_password;
    private String change_password;
    private String account_remove;
    private String send_role_info;
    private String open_close_app;
    private String real_name;
    private String ad_view;
    private String subscribe;
    private String test_report;
    private String vivo_report;
    private String boost;
    private String redirect;

    public String getGuest_login() {
        return guest_login;
    }

    public String getLogin() {
        return login;
    }

    public String getMobile_login() {
        return mobile_login;
    }

    public String getWx_login() {
        return wx_login;
    }

    public String getToken_login() {
        return token_login;
    }

    public String getOne_click_login() {
        return one_click_login;
    }

    public String getOrder_extra() {
        return order_extra;
    }

    public String getCoin_order_extra() {
        return coin_order_extra;
    }

    public String getCreate_order() {
        return create_order;
    }

    public String getCoin_order() {
        return coin_order;
    }

    public String getCheck_order() {
        return check_order;
    }

    public String getCoin_order_check() {
        return coin_order_check;
    }

    public String getRegister() {
        return register;
    }

    public String getBind_phone() {
        return bind_phone;
    }

    public String getWx_bind() {
        return wx_bind;
    }

    public String getSms_code() {
        return sms_code;
    }

    public String getReset_password() {
        return reset_password;
    }

    public String getChange_password() {
        return change_password;
    }

    public String getAccount_remove() {
        return account_remove;
    }

    public String getSend_role_info() {
        return send_role_info;
    }

    public String getOpen_close_app() {
        return open_close_app;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getAd_view() {
        return ad_view;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public String getTest_report() {
        return test_report;
    }

    public String getVivo_report() {
        return vivo_report;
    }

    public String getBoost() {
        return boost;
    }

    public String getRedirect() {
        return redirect;
    }
}
