/*
 * Writes error messages under the "OkHttp" tag, but only while the static debug flag is true.
 */
package com.daldenix.okhttp.utils;

import android.util.Log;

public class L {

    private static boolean debug;

    public static void e(String msg){
        if(debug) {
            Log.e("OkHttp", msg);
        }
    }
}
