/*
 * A main-looper Handler, made as a lazy singleton, sits between the game and SDK. init keeps the
 * game's activity and callback, loads assets/sdk.properties into the shared values map, then runs
 * SDK.globalInit and SDK.androidOnCreate in that order. callFunction maps a function name to an
 * SDK method name and invokes that method by reflection. Messages sent to this handler reach the
 * game's callback on the main thread. Values and registrations live on the singleton, so they
 * outlive any single init.
 */
package com.zenvenor.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.zenvenor.sdk.SDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The bridge between the game and SDK: the game starts it with init, calls SDK's functions by their
 * registered names, and gets SDK's messages through its callback.
 */
public class AFSDK extends Handler {
    private static final String TAG = "AFSDK";
    /**
     * Created on first use; getInstance is synchronized so two threads can't each create one.
     */
    private static AFSDK instance;
    /**
     * One name/value store for game settings, sdk.properties entries and values the SDK writes,
     * such as Game_Sdk_Uid. Both the game and the SDK read it.
     */
    private final Map<String, String> values = new HashMap<String, String>();
    /**
     * Function name to SDK method name, filled through registerFunction; later registrations of a
     * name replace earlier ones.
     */
    private final Map<String, String> functions = new HashMap<String, String>();
    private Activity activity;
    private Handler.Callback callback;

    private AFSDK() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
        super(Looper.getMainLooper());
    }

    public static synchronized AFSDK getInstance() {
        if (instance == null) {
            instance = new AFSDK();
        }
        return instance;
    }

    /** Keeps the game's activity and callback, loads assets/sdk.properties, then starts SDK. */
    public void init(Activity activity, Handler.Callback callback) {
        this.activity = activity;
        this.callback = callback;
        Properties settings = new Properties();
        try (InputStream in = activity.getAssets().open("sdk.properties")) {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "sdk.properties", e);
        }
        // File entries overwrite keys that are already set, while keys the file lacks keep their
        // earlier values across repeated inits.
        for (String name : settings.stringPropertyNames()) {
            values.put(name, settings.getProperty(name));
        }
        SDK.globalInit();
        SDK.androidOnCreate();
    }

    public Context getContext() {
        return activity;
    }

    public void registerFunction(String fun, String method) {
        functions.put(fun, method);
    }

    /** Runs SDK's public static method registered under fun. */
    public void callFunction(String fun) {
        // An unregistered name gives null, which String.valueOf turns into "null". getMethod then
        // throws NoSuchMethodException, which is logged, so the call does nothing.
        String method = functions.get(fun);
        try {
            // Only public no-argument methods are found, and invoke(null) needs them to be static.
            // An exception thrown inside the method arrives as an InvocationTargetException and is
            // logged too.
            SDK.class.getMethod(String.valueOf(method)).invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "callFunction " + fun + " -> " + method, e);
        }
    }

    public String getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before init has set a callback are dropped.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public void ToastMessage(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /** Whether the game holds READ_PHONE_STATE. */
    public static boolean getJurisdiction() {
        // The check goes through the activity kept by init.
        return getInstance().getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Reports the device's IMEI with the account id to Client_Url, when the permission is held. */
    public void sendImei() {
        if (!getJurisdiction()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("operation", "IMEI");
        // The IMEI goes out with the account id, so login should have stored Game_Sdk_Uid first.
        params.put("imei", MobileInfo.telephony().getImei());
        params.put("accountId", getValue("Game_Sdk_Uid"));
        MobileInfo.report(params);
    }
}
