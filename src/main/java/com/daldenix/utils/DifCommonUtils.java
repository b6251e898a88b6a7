/*
 * Small helpers: a temporary click lock for a view, and creation of a directory.
 */
package com.daldenix.utils;

import android.view.View;

import java.io.File;

public class DifCommonUtils {

    /** 禁用 view 一段时间（毫秒），防止重复点击 **/
    public static void disableViewForSeconds(final View v, int millis) {
        // A runnable posted on the view re-enables it after millis milliseconds; 500 gives half a
        // second.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, millis);
    }

    /** 创建目录，返回目录是否存在 **/
    public static boolean initPath(String dir) {
        File file = new File(dir);
        // An existing directory returns true without creating anything; a path that is an existing
        // file returns false.
        return file.isDirectory() || file.mkdirs();
    }
}
