/*
 * Stores and reads ints and strings in one private SharedPreferences file, so values written by
 * one object can be read by another, or after a restart, with the same Context.
 */
package com.belvotia.msa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device ids kept across restarts, in the app's shared preferences.
 */
public class PreferencesUtils {
    /**
     * The one preferences file shared by all four accessors.
     */
    private static final String NAME = "msa_ids";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a put sees the new value.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
