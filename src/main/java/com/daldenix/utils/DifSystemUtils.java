/*
 * Reports whether the calling process is in the foreground, based on getMyMemoryState.
 */
package com.daldenix.utils;

import android.app.ActivityManager;

public class DifSystemUtils {

    /** 本进程是否在前台 **/
    public static boolean isRunningForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Only the exact foreground importance counts; visible importance gives false.
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
