/*
 * Decodes a Base64 string to raw bytes with Android's default decoder flags.
 */
package com.dravibex.iwop.utils;

import android.util.Base64;

public class Base64Helper {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
