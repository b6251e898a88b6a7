// Stand-in for blankj AndroidUtilCode (only PlayerHelper calls it): the app's external files path.
package com.blankj.utilcode.util;

import android.content.Context;

public class PathUtils {
    /** "" when there is no external storage. */
    public static String getExternalAppFilesPath() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
