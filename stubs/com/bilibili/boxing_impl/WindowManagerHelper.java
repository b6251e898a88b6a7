// Stand-in for the bilibili boxing-impl library: the status bar's height in px.
package com.bilibili.boxing_impl;

import android.content.Context;

public class WindowManagerHelper {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
