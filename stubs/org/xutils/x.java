package org.xutils;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for xUtils, which no registry here serves; nothing in the project uses it beyond init.
 */
public final class x {
    public static class Ext {
        public static void init(Application app) {
            Log.i("xUtils", "init " + app.getPackageName());
        }
    }
}
