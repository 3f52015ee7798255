/*
 * Builds device reports as RequestParams and sends them as GET requests to the Client_Url value
 * through HttpUtil's shared client. The result is only logged. All lookups go through the AFSDK
 * singleton, so AFSDK.init must have run.
 */
package com.zenvenor.library;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * The device reports that the bridge sends to Client_Url.
 */
public class MobileInfo {
    private static final String TAG = "MobileInfo";

    /** Reports the device's machine code (its TelephonyManager device id). */
    public static void sendMachineCode() {
        RequestParams params = new RequestParams();
        params.put("operation", "MACHINE_CODE");
        // getDeviceId needs READ_PHONE_STATE; the bridge calls this only after checking that
        // permission.
        params.put("machineCode", telephony().getDeviceId());
        report(params);
    }

    static TelephonyManager telephony() {
        // Uses the activity kept by AFSDK.init.
        return (TelephonyManager) AFSDK.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static void report(final RequestParams params) {
        // Client_Url is read on each call, so changing it with setValue takes effect on the next
        // report.
        HttpUtil.get(AFSDK.getInstance().getValue("Client_Url"), params, new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.d(TAG, params + " -> " + response);
            }

            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e(TAG, params + " failed", throwable);
            }
        });
    }
}
