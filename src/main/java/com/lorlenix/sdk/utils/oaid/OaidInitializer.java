package com.lorlenix.sdk.utils.oaid;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.OaidHelper;

/**
 * 第三方oaid：MSA 之外的第二个来源。系统自带 IdProvider 的机型（MIUI）直接读出 oaid，
 * 交给 OaidHelper 保存；没有该类的机型什么也不做。
 */
public class OaidInitializer {

    public static void init(final Application application) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String oaid;
                try {
                    Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
                    Object provider = clazz.newInstance();
                    oaid = (String) clazz.getMethod("getOAID", Context.class).invoke(provider, application);
                } catch (Exception e) {
                    LogUtil.log("no system oaid provider");
                    return;
                }
                if (!TextUtils.isEmpty(oaid) && TextUtils.isEmpty(OaidHelper.getOaid())) {
                    new OaidHelper().OnSupport(true, new IdSupplier() {
                        @Override
                        public String getOAID() {
                            return oaid;
                        }
                    });
                }
            }
        }).start();
    }
}
