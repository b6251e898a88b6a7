/*
 * Writes to logcat under one tag at the given priority; every public method feeds print, which
 * joins the arguments with commas.
 */
package com.daldenix.utils;

import android.util.Log;

import com.daldenix.base.DifDefine;

/**
 * 日志：打印到 logcat（仅 DifDefine.mIsDebug 时）。
 * 第一个参数为 int 时是调用处的标记，为 String 时是第一段文字；其余参数依次以逗号连接。
 */
public class Logger {

    private static final String TAG = "iwop";

    public static void i(int flag, Object... msgs) {
        print(Log.INFO, flag, msgs);
    }

    public static void i(String msg, Object... more) {
        print(Log.INFO, msg, more);
    }

    public static void d(String msg, Object... more) {
        print(Log.DEBUG, msg, more);
    }

    public static void w(int flag, Object... msgs) {
        print(Log.WARN, flag, msgs);
    }

    public static void w(String msg, Object... more) {
        print(Log.WARN, msg, more);
    }

    public static void e(int flag, Object... msgs) {
        print(Log.ERROR, flag, msgs);
    }

    public static void e(String msg, Object... more) {
        print(Log.ERROR, msg, more);
    }

    private static void print(int priority, Object first, Object... more) {
        // When the debug flag is off nothing is built, but callers still evaluate and box their
        // arguments.
        if (!DifDefine.mIsDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // A null first item is skipped, and the separator goes only between written items; i(3,
        // "a", 5) logs "3, a, 5", and a null in more prints as null.
        if (first != null) {
            sb.append(first);
        }
        if (more != null) {
            for (Object o : more) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(o);
            }
        }
        Log.println(priority, TAG, sb.toString());
    }
}
