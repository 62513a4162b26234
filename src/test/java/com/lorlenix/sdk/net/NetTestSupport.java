package com.lorlenix.sdk.net;

import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.testing.GameTestBase;

/** The net tests start the game and run the SDK's init request straight through InitUtil, not WySDK.init. */
public abstract class NetTestSupport extends GameTestBase {

    /** Runs the SDK's init request; its answer fills the endpoint addresses the other requests use. */
    protected void initSdk() {
        // Set before the game opens and init runs.
        SdkConfig.appId = "1001";
        openGame();
        Recorder<String> init = new Recorder<>();
        // InitUtil answers through this static listener, so it is set before onCreate.
        WySDK.sCallBackListenerInit = init;
        InitUtil.getInstance().onCreate(activity);
        init.awaitSuccess(10000, "init failed");
    }
}
