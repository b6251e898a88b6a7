/*
 * Encodes a bitmap as PNG and wraps the bytes in a data URL string.
 */
package com.dravibex.iwop.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageHandler {

    /** 转为 PNG 的 data URL：data:image/png;base64,... **/
    public static String BitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line, so the URL carries no line breaks.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
