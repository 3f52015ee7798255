package com.qt.ld;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ledi channel SDK's start, which is not rebuilt here: it only logs the call.
 */
public class LediDialogd {
    public static void quick(Activity activity, String gameId, String channelId) {
        Log.i("LediDialogd", "quick gameId=" + gameId + " channelId=" + channelId);
    }
}
