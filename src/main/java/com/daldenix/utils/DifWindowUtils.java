/*
 * Returns the screen size in pixels, either from the resources' display metrics or from the
 * display's real size.
 */
package com.daldenix.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DifWindowUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕真实宽度（含系统装饰） **/
    public static int getScreenWidth2(Context context) {
        // getRealMetrics reports the full display without subtracting system decorations, so it
        // can exceed getScreenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }
}
