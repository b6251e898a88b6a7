// Stand-in for the Hikvision HatomPlayer SDK: its log, to logcat.
package com.hikvision.hatomplayer.util;

import android.util.Log;

public class PlayerLogger {
    private static final String TAG = "HatomPlayer";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
