// Stand-in for the bilibili boxing library (the app's fork): writes a picked image into the app's
// temp folder (files/temp, served as iwop://temp/), scaled and re-encoded as JPEG or copied as it is.
package com.bilibili.boxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCompressor {
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;
    private final File mOutDir;
    private final ImageMedia mMedia;

    public ImageCompressor(Context context, ImageMedia media) {
        mOutDir = new File(context.getFilesDir(), "temp");
        mMedia = media;
    }

    /**
     * A GIF is always copied, so it keeps its frames. Returns the new file, or null.
     */
    public File compress(boolean isCompress) {
        File src = new File(mMedia.getPath());
        if (!src.isFile()) {
            return null;
        }
        boolean encode = isCompress && !mMedia.isGif();
        String name = src.getName();
        String ext = encode ? ".jpg" : name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        File out = null;
        try {
            mOutDir.mkdirs();
            out = File.createTempFile("img", ext, mOutDir);
            if (encode ? encode(src, out) : copy(src, out)) {
                return out;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (out != null) {
            out.delete();
        }
        return null;
    }

    private boolean encode(File src, File out) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        int orientation = new ExifInterface(src.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        }
    }

    private static boolean copy(File src, File out) throws IOException {
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return true;
    }
}
