package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MSA device-id SDK's native library loader; this device needs none.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
        Log.i("MdidSdk", "InitEntry " + context.getPackageName());
    }
}
