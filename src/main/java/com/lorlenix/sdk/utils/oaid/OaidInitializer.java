package com.lorlenix.sdk.utils.oaid;

import android.app.Application;

/**
 * 第三方oaid初始化：厂商的 oaid 服务在设备上，这里没有；oaid 只从 MSA（OaidHelper）来。
 */
public class OaidInitializer {

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void init(Application application) {
    }
}
