package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Stand-in for the MSA device-id SDK, which reads ids from the device. This device's ids are the
 * system properties msa.oaid, msa.vaid and msa.aaid; without msa.oaid the device is unsupported.
 */
public class MdidSdkHelper {
    /** The MSA error code of a device that is not supported. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (System.getProperty("msa.oaid") == null) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return System.getProperty("msa.oaid");
            }

            public String getVAID() {
                return System.getProperty("msa.vaid", "");
            }

            public String getAAID() {
                return System.getProperty("msa.aaid", "");
            }
        });
        return 0;
    }
}
