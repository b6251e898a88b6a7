/*
 * Sends each call to the matching android.util.Log level only while one process-wide static flag
 * is on, so callers need no if-checks of their own.
 */
package com.dravibex.iwop.hk_go.surface;

import android.util.Log;

/**
 * 调试标志类，功能同android.util.Log,当DebugLog.DEBUG为true时打印，为false时不打印
 */
public class DebugLog {
    /**
     * Starts false, so every call below is dropped until setLogOption(true) runs; all callers
     * share this one flag.
     */
    private static boolean DEBUG = false;

    /**
     * Turns logging on or off for all levels at once.
     */
    public static void setLogOption(boolean isPrintLog) {
        DEBUG = isPrintLog;
    }

    /**
     * Private constructor prevents instantiation
     *
     */
    private DebugLog() {
    }

    /**
     * 引入log的静态类，优点:
     * 1.避免每次都使用if(DEBUG)，不止代码量大，而且Debug开关打开时，这种用法影响代码可读性
     * 使 用方法：DebugLog.debug(XXX, XXX),可以通过监视类变量DEBUG的值，来打开或关闭打印信息
     * 缺点：不能跳转到这些信息的打印处。
     */
    public static void debug(String tag, String content) {
        if (DEBUG) {
            Log.d(tag, content);
        }
    }

    public static void verbose(String tag, String content) {
        if (DEBUG) {
            Log.v(tag, content);
        }
    }

    public static void warn(String tag, String content) {
        if (DEBUG) {
            Log.w(tag, content);
        }
    }

    public static void info(String tag, String content) {
        if (DEBUG) {
            Log.i(tag, content);
        }
    }

    public static void error(String tag, String content) {
        if (DEBUG) {
            Log.e(tag, content);
        }

    }
}
