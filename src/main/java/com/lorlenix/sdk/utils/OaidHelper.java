/*
 * Obtains the device OAID through MdidSdkHelper and caches it in a static field that getOaid
 * reads. init runs only above Lollipop. It starts MdidSdkHelper with this object as the listener,
 * logs the return code, then starts OaidInitializer. When the library calls OnSupport, the id goes
 * through oaidListener, which stores it and forwards it to FusionUtil. getOaid returns "" until
 * that happens.
 */
package com.lorlenix.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.utils.oaid.OaidInitializer;

public class OaidHelper implements IIdentifierListener {

    /**
     * Static, so the cached id is shared by every OaidHelper instance.
     */
    private static String oaid = "";
    private final OaidListener oaidListener = new OaidListener() {
        @Override
        public void onOaidObtained(@NonNull String oaid) {
            LogUtil.log("oaid: " + oaid);
            // Only a non-empty id is forwarded to FusionUtil; an empty one just resets the cache
            // to "".
            if (!TextUtils.isEmpty(oaid)) {
                OaidHelper.oaid = oaid;
                FusionUtil.getInstance().setOaid(OaidHelper.oaid);
            } else {
                OaidHelper.oaid = "";
            }
        }
    };

    /**
     * 初始化oaid相关配置
     *
     * @param context context
     * @return ErrorCode
     */
    private int initMdid(Context context) {
        try {
            return MdidSdkHelper.InitSdk(context, true, this);
        } catch (NullPointerException e) {
            LogUtil.log("oaid init error:" + e);
            return 0;
        }
    }

    public static String getOaid() {
        return oaid;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier leaves the previously cached id unchanged.
        if (idSupplier == null) {
            return;
        }
        String oaid = idSupplier.getOAID();
        if (oaidListener != null) {
            oaidListener.onOaidObtained(oaid);
        }
    }

    public void init(Application application) {
        // Strictly greater than LOLLIPOP, so API level 21 itself is skipped and getOaid keeps
        // returning "".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            logInitResult(application);
            try {
                OaidInitializer.init(application);
            } catch (Exception e) {
                LogUtil.log("第三方oaid初始化异常：" + e);
            }
        }
    }

    public void logInitResult(Context context) {
        int result = initMdid(context);
        LogUtil.logError("oaid return value: " + result);
    }

    public interface OaidListener {

        /**
         * oaid获取回调
         *
         * @param oaid 厂商给返回的oaid
         */
        void onOaidObtained(@NonNull String oaid);
    }
}
