// Stand-in for the MSA OAID SDK's MdidSdkHelper. No vendor identifier service exists here, so the lookup answers
// "not supported" with an empty OAID and returns the SDK's device-not-supported code.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
