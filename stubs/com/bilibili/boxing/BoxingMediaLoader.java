// Stand-in for the bilibili boxing library: shows media in ImageViews through the app's loader
// (IBoxingMediaLoader) or, while none is set, by decoding the file itself.
package com.bilibili.boxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();
    private static final String TEMP_URL = "iwop://temp/";
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private IBoxingMediaLoader mLoader;

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        mLoader = loader;
    }

    /**
     * With no loader set through init, this stub decodes the file itself (displayRaw does the
     * same), where the library throws IllegalStateException.
     */
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        if (mLoader != null) {
            mLoader.displayThumbnail(img, absPath, width, height);
        } else {
            decode(img, absPath, width, height, null);
        }
    }

    public void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback) {
        if (mLoader != null) {
            mLoader.displayRaw(img, absPath, width, height, callback);
        } else {
            decode(img, absPath, width, height, callback);
        }
    }

    /** Decodes a file path (an iwop://temp/ URL names the app's files/temp) or a video's first frame. */
    private void decode(final ImageView img, final String path, final int width, final int height, final IBoxingCallback callback) {
        img.setTag(path);
        final File file = path.startsWith(TEMP_URL)
                ? new File(img.getContext().getFilesDir(), "temp/" + path.substring(TEMP_URL.length())) : new File(path);
        mExecutor.execute(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            // The sample size doubles while both sides stay over twice the target. For example, a
            // 4000x3000 file shown at 200x200 stops at inSampleSize 8, which decodes to 500x375.
            while (width > 0 && height > 0 && options.outWidth / options.inSampleSize > width * 2
                    && options.outHeight / options.inSampleSize > height * 2) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
            final Bitmap bitmap = decoded != null || !file.isFile() ? decoded
                    : ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            mMain.post(() -> {
                if (!path.equals(img.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    if (bitmap != null) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(new FileNotFoundException(path));
                    }
                }
            });
        });
    }
}
