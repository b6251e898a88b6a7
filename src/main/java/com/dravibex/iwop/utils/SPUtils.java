/*
 * Fixes the preferences file name, "iwop_sp" unless another is given, and otherwise inherits all
 * behaviour from the parent SPUtils class.
 */
package com.dravibex.iwop.utils;

import android.content.Context;

/** 应用内的 SharedPreferences 读写，做法同 com.daldenix.utils.SPUtils **/
public class SPUtils extends com.daldenix.utils.SPUtils {
    private static final String SP_DEFAULT = "iwop_sp";

    public SPUtils(Context context) {
        this(context, SP_DEFAULT);
    }

    public SPUtils(Context context, String fileName) {
        super(context, fileName);
    }
}
