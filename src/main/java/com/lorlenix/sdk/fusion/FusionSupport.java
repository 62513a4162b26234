package com.lorlenix.sdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;

/**
 * 第三方接入相关方法，按需继承
 */
public abstract class FusionSupport {
    /**
     * Defaults to "0", which FusionUtil.isOriginalPackage treats as the original package;
     * FusionUtil.isChannelPackage treats "3" as a channel package. FusionUtil declares its own
     * fields with these names, and those hide the ones here.
     */
    String channelNum = "0";
    String orderAmount = "";

    String appId = "";
    String appKey = "";
    String src = "";
    String fusionSign = "";

    /**
     * Shown-float flag defaulting to true. FusionUtil hides it with its own public field of the
     * same name.
     */
    boolean isShowFloat = true;

    //融合标志，标识是否弹出实名认证或者绑定手机号
    public boolean isShowBindMobileOrRealName = false;

    /**
     * Package-private and never read here. FusionUtil keeps a separate private mainActivity that
     * hides this one.
     */
    Activity mainActivity = null;

    String serverNotifyUrl = "";

    /**
     * Does nothing by default. FusionUtil overrides it to log in with its own src and appId
     * fields, so those fields must be set before it is called.
     */
    public void xxLogin(String channelData, String cmccSign) {

    }


    /**
     * 融合sdk 适配默认登录规则初始化
     */
    public abstract void fusionAssemblyRuleInit(Context context, String serverConfigUrl, String waySignCode, String channelData, String cmccSign, String oaidSign) ;

    /**
     * Main initialization entry. Every parameter is passed through to the implementation, and this
     * class adds no ordering rule of its own between it and fusionAssemblyRuleInit.
     */
    public abstract void fusionInit(Context context, String serverConfigUrl, String waySignCode, String channelData, String cmccSign, String oaidSign) ;

    /**
     * 融合sdk init后融合处理
     */
    public abstract void fusionAfterInit();

    /**
     * 是否渠道包
     *
     * @return boolean
     */
    public abstract boolean isChannelPackage();

    /**
     * 是否原包、自有渠道
     *
     * @return boolean
     */
    public abstract boolean isOriginalPackage();

    /**
     * 获取其他渠道 ID
     *
     * @return String
     */
    public abstract String getOtherChannelId(Context context);


    /**
     * 是否自身渠道 SDK
     *
     * @return boolean
     */
    public abstract boolean isChannelSdk(String className);


    /**
     * 是否支持方法
     *
     * @return boolean
     */
    public abstract boolean isSupportFunction(String function);


    //***************************************************************

    /**
     * 处理登录流程
     *
     * @param activity
     * @return boolean
     */
    public abstract boolean fusionLogin(Activity activity);


    /**
     * 回调 CP 登录接口
     *
     * @param userInfo
     */
    public abstract void callBackCp(UserInfo userInfo);
    //***************************************************************

    /**
     * 自动调用匿名登录
     */
    public abstract void fusionLogin();

    /**
     * 切换账号
     *
     * @param activity activity
     */
    public abstract void fusionSwitchAccount(Activity activity);

    /**
     * 注册
     *
     * @param loginType String
     * @param uid       String
     */
    public abstract void fusionRegister(String loginType, String uid);

    /**
     * 服务器同步
     *
     * @param orderId String
     */
    public void fusionNotifyServer(String orderId) {

    }

    /**
     * 服务器同步成功
     *
     */
    public void fusionNotifyResultSuccess() {

    }

    /**
     * 服务器同步失败
     *
     */
    public void fusionNotifyResultFail() {

    }
    //***************************************************************

    /**
     * 支付前处理 开始支付
     *
     * @param productID String
     * @param productName String
     */
    public abstract void fusionPayAction(String productID, String productName);

    /**
     * 支付前处理 开始支付
     *
     * @param activity activity
     * @param wyPayInfo wyPayInfo
     * @return boolean
     */
    public boolean fusionPayAction(Activity activity, WyPayInfo wyPayInfo){
        // By default payment is not handled here, so callers see false and must take their own
        // payment path.
        return false;
    }


    //***************************************************************

    /**
     * 游戏角色信息采集 完成角色创建
     * Role info collection completes role creation
     *
     * @param wyRoleInfo WyRoleInfo
     */
    public abstract void fusionCreateRole(WyRoleInfo wyRoleInfo);

    /**
     * 发送角色信息 游戏服务器接口
     *
     * @param wyRoleInfo WyRoleInfo
     */
    public abstract void fusionSendRoleInfo(WyRoleInfo wyRoleInfo);

    //***************************************************************

    /**
     * 游戏角色信息采集 进入游戏
     * Role information collection and game entry
     *
     * @param wyRoleInfo RoleInfo
     */
    public abstract void fusionEnterGame(WyRoleInfo wyRoleInfo);

    /**
     * 选择区服
     *
     * @param serverId   serverId
     * @param serverName serverName
     * @param roleId     roleId
     */
    public abstract void fusionSelectServer(String serverId, String serverName, String roleId);

    //***************************************************************

    /**
     * 退出游戏
     *
     * @param activity activity
     */
    public abstract void fusionExitGame(Activity activity);

    /**
     * 注销
     *
     * @param activity activity
     */
    public abstract void fusionLogout(Activity activity);

    //***************************************************************

    /**
     * 融合广告
     *
     * @param activity activity
     */
    public abstract void fusionShowAds(Activity activity, String adType, String adPosition);


    //***************************************************************

    /**
     * exit game
     *
     * @param activity activity
     */
    public abstract boolean exitGame(Activity activity);


    //***************************************************************
    /**
     * on create
     *
     */
    public abstract void fusionOnCreate(Activity activity);
    /**
     * on start
     *
     */
    public abstract void fusionOnStart(Activity activity);
    /**
     * on resume
     *
     */
    public abstract void fusionOnResume(Activity activity);
    /**
     * on pause
     *
     */
    public abstract void fusionOnPause(Activity activity);
    /**
     * on stop
     *
     */
    public abstract void fusionOnStop(Activity activity);
    /**
     * on restart
     *
     */
    public abstract void fusionOnRestart(Activity activity);
    /**
     * on destroy
     *
     */
    public abstract void fusionOnDestroy(Activity activity);
    /**
     * on activity result
     *
     */
    public abstract void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    /**
     * Forwards Activity configuration changes, such as rotation or locale, to the fused channel
     * SDK. Like the other lifecycle hooks, it must be called from the matching Activity callback.
     */
    public abstract void fusionOnConfigurationChanged(Activity activity, Configuration newConfig);
    /**
     * on request permissions result
     *
     */
    public abstract void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    /**
     * on windows focus changed
     *
     */
    public abstract void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus);
    /**
     * on new Intent
     *
     */
    public abstract void fusionOnNewIntent(Activity activity, Intent intent);


    /**
     * 设置oaid
     *
     * @param oaid
     */
    public abstract void setOaid(String oaid);
}
