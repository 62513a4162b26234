/*
 * Application subclass that runs one-time SDK setup when the process starts. onCreate stores
 * itself as the shared instance and then calls appInit. appInit rejects a null argument, runs at
 * most once through the isInit flag, initializes SdkUtils, logs the SDK version, and passes the
 * SdkConfig credentials for the current channel number to FusionUtil. onTrimMemory calls
 * WyMiddle.hideCenterBall when the app's UI is no longer visible.
 */
package com.lorlenix.sdk.api;

import android.app.Application;
import android.content.Context;
import android.wanyugame.multidex.MultiDexApplication;

import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

public class WyApplication extends MultiDexApplication {
    private static volatile WyApplication sInstance;
    /**
     * Set by the first appInit call that gets a non-null application, so every later call returns
     * at once.
     */
    private boolean isInit = false;

    /**
     * Returns the instance stored by onCreate. If it is called earlier, it creates a plain
     * instance under a class lock, and onCreate replaces that instance later.
     */
    public static WyApplication getInstance() {
        if (sInstance == null) {
            synchronized (WyApplication.class) {
                if (sInstance == null) {
                    sInstance = new WyApplication();
                }
            }
        }
        return sInstance;
    }

    public void appInit(Application application) {
        if (application == null) {
            ToastUtil.show("application参数错误");
            return;
        }
        // Later calls do nothing, even when they pass a different Application than the first call.
        if (isInit) {
            return;
        }
        isInit = true;
        // Must run before the switch, because every branch passes SdkUtils.getAppContext().
        SdkUtils.init(application);
        LogUtil.log("application init:" + SdkConfig.SDK_VERSION);
        String channelNum = FusionUtil.getInstance().channelNum;
        // Channels "1" to "6" each pass a different subset of the SdkConfig credentials and fill
        // the rest with empty strings. Channel "3" passes only empty strings, and any other value
        // skips fusion setup. A null channelNum would throw NullPointerException in a string
        // switch.
        switch (channelNum) {
            case "1":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.channelOneAppId,
                                SdkConfig.channelOneAppKey,
                                SdkConfig.channelOneAppSecret,
                                "",
                                "");
                break;
            case "2":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.channelTwoAppId,
                                SdkConfig.channelTwoAppKey,
                                "",
                                "",
                                "");
                break;
            case "3":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                "",
                                "",
                                "",
                                "",
                                "");
                break;
            case "4":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.channelFourAppId,
                                SdkConfig.channelFourAppKey,
                                "",
                                "",
                                "");
                break;
            case "5":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.channelFiveAppId,
                                SdkConfig.channelFiveAppKey,
                                SdkConfig.channelFiveAppSecret,
                                "",
                                "");
                break;
            case "6":
                // Channel "6" is the only branch that supplies all five credential values.
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.channelSixAppId,
                                SdkConfig.channelSixAppKey,
                                SdkConfig.channelSixAppSecret,
                                SdkConfig.channelSixClientId,
                                SdkConfig.channelSixExtra);
                break;
            default:
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before appInit so that code reached during init sees this object through
        // getInstance.
        sInstance = this;
        appInit(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is the level Android reports once the app's UI has left the
        // screen; other levels are ignored here.
        if (TRIM_MEMORY_UI_HIDDEN == level) {
            WyMiddle.hideCenterBall();
        }
    }
}
