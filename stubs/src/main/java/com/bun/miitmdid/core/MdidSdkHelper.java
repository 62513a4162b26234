/*
 * Stand-in for the MSA (MIIT) OAID device service's MdidSdkHelper. The service lives on the
 * device; this one answers as a device without OAID: the listener is told the device is not
 * supported and gets a supplier with an empty OAID, and InitSdk returns the not-supported code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    /** Returned when the device offers no OAID. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Ignores its arguments, while the real helper asks the device's service.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }
            });
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
