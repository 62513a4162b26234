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
    private boolean isInit = false;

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
        if (isInit) {
            return;
        }
        isInit = true;
        SdkUtils.init(application);
        LogUtil.log("application init:" + SdkConfig.SDK_VERSION);
        String channelNum = FusionUtil.getInstance().channelNum;
        switch (channelNum) {
            case "1":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.ch1Id,
                                SdkConfig.ch1Key,
                                SdkConfig.ch1Secret,
                                "",
                                "");
                break;
            case "2":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.ch2Id,
                                SdkConfig.ch2Key,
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
                                SdkConfig.ch4Id,
                                SdkConfig.ch4Key,
                                "",
                                "",
                                "");
                break;
            case "5":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.ch5Id,
                                SdkConfig.ch5Key,
                                SdkConfig.ch5Secret,
                                "",
                                "");
                break;
            case "6":
                FusionUtil
                        .getInstance()
                        .fusionAssemblyRuleInit(SdkUtils.getAppContext(),
                                SdkConfig.ch6Id,
                                SdkConfig.ch6Key,
                                SdkConfig.ch6Secret,
                                SdkConfig.ch6Extra1,
                                SdkConfig.ch6Extra2);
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
        appInit(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (TRIM_MEMORY_UI_HIDDEN == level) {
            WyMiddle.hideCenterBall();
        }
    }
}
