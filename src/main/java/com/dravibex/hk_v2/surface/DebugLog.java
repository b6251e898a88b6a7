/*
 * Wraps android.util.Log so that every level writes only while one static flag is on.
 */
package com.dravibex.hk_v2.surface;

import android.util.Log;

public class DebugLog {
    /**
     * Shared by the whole process and false by default, so nothing is logged until
     * setLogOption(true) is called.
     */
    private static boolean DEBUG = false;

    public static void setLogOption(boolean debug) {
        DebugLog.DEBUG = debug;
    }

    private DebugLog() {
    }

    public static void debug(String tag, String msg) {
        if (DebugLog.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (DebugLog.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (DebugLog.DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugLog.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (DebugLog.DEBUG) {
            Log.e(tag, msg);
        }
    }


}
