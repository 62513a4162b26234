/*
 * Holds the init response's config section as raw strings. Switches, numbers, the timestamp and
 * addresses are all kept unparsed, so each reader converts or compares them itself. The fields
 * have no initializers and no setters, so any key the response lacks stays null. Checking a switch
 * as "1".equals(getX()) keeps a missing value from throwing.
 */
package com.lorlenix.sdk.net.result.ResultInit;

//初始化开关与参数配置，开关值为"1"时开启
public class ResultInitConfig {
    /**
     * These values are returned unchanged; timestamp is a string, so a numeric use needs parsing
     * and must handle a bad or empty value.
     */
    private String run_mode;
    private String server_version;
    private String timestamp;
    private String message;
    private String test_env_info;
    private String product_id;
    private String product_name;
    private String game_id;
    private String game_name;
    /**
     * These address fields are plain strings with no check that they are absolute or well formed,
     * so an empty value comes back as is.
     */
    private String h5_game_url;
    private String api_url;
    private String default_url;
    private String fallback_url;
    /**
     * A value used as a switch is compared as text, so "true" or " 1" does not equal "1" and
     * counts as off.
     */
    private String full_screen;
    private String splash_notify_init;
    private String wx_app_id;
    private String mqtt;
    /**
     * spl and spl_key are held side by side, with no check that both are present.
     */
    private String spl;
    private String spl_key;
    private String switch_account;
    private String switch_account_after_remove;
    private String disable_register;
    private String web_pay_show;
    /**
     * The contact fields are free text; service_phone is not parsed as a number, so separators in
     * it are kept.
     */
    private String service_phone;
    private String service_qq;
    private String service_url;
    /**
     * Privacy and agreement each have a page value and a dialog URL, returned separately, and
     * either of the pair may be null on its own.
     */
    private String privacy_page;
    private String privacy_dialog_url;
    private String agreement_page;
    private String agreement_dialog_url;
    /**
     * The three mini_game_ fields are independent strings; mini_game_config stays unparsed.
     */
    private String mini_game_url;
    private String mini_game_config;
    private String mini_game_cache_key;
    /**
     * The one_click fields are returned as plain strings next to the one_click value, and nothing
     * here checks that the set is complete.
     */
    private String one_click;
    private String one_click_secret;
    private String one_click_app_id;
    private String one_click_app_key;

    public String getRun_mode() {
        return run_mode;
    }

    public String getServer_version() {
        return server_version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public String getTest_env_info() {
        return test_env_info;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getH5_game_url() {
        return h5_game_url;
    }

    public String getApi_url() {
        return api_url;
    }

    public String getDefault_url() {
        return default_url;
    }

    public String getFallback_url() {
        return fallback_url;
    }

    public String getFull_screen() {
        return full_screen;
    }

    public String getSplash_notify_init() {
        return splash_notify_init;
    }

    public String getWx_app_id() {
        return wx_app_id;
    }

    public String getMqtt() {
        return mqtt;
    }

    public String getSpl() {
        return spl;
    }

    public String getSpl_key() {
        return spl_key;
    }

    public String getSwitch_account() {
        return switch_account;
    }

    public String getSwitch_account_after_remove() {
        return switch_account_after_remove;
    }

    public String getDisable_register() {
        return disable_register;
    }

    public String getWeb_pay_show() {
        return web_pay_show;
    }

    public String getService_phone() {
        return service_phone;
    }

    public String getService_qq() {
        return service_qq;
    }

    public String getService_url() {
        return service_url;
    }

    public String getPrivacy_page() {
        return privacy_page;
    }

    public String getPrivacy_dialog_url() {
        return privacy_dialog_url;
    }

    public String getAgreement_page() {
        return agreement_page;
    }

    public String getAgreement_dialog_url() {
        return agreement_dialog_url;
    }

    public String getMini_game_url() {
        return mini_game_url;
    }

    public String getMini_game_config() {
        return mini_game_config;
    }

    public String getMini_game_cache_key() {
        return mini_game_cache_key;
    }

    public String getOne_click() {
        return one_click;
    }

    public String getOne_click_secret() {
        return one_click_secret;
    }

    public String getOne_click_app_id() {
        return one_click_app_id;
    }

    public String getOne_click_app_key() {
        return one_click_app_key;
    }
}
