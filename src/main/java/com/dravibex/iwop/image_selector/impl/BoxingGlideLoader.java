/*
 * Implements Boxing's media loader with Glide. Each path is first turned into a local File, and an
 * unknown target size falls back to the original image size. Thumbnails are centre-cropped to fill
 * the view. Raw images are fitted inside it and report success or failure to an optional callback.
 */
package com.dravibex.iwop.image_selector.impl;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravibex.iwop.utils.FileHandler;

import java.io.File;

/**
 * Boxing 的图片加载(Glide)，iwop:// 地址先换成本地路径
 */
public class BoxingGlideLoader implements IBoxingMediaLoader {

    private static File toFile(String path) {
        // Both display methods go through here, so a path that fixUrlToPath leaves unchanged is
        // loaded as given.
        return new File(FileHandler.fixUrlToPath(path));
    }

    // 尺寸未知(<=0)时按原图大小加载
    private static int size(int s) {
        return s > 0 ? s : Target.SIZE_ORIGINAL;
    }

    @Override
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        Glide.with(img.getContext()).load(toFile(absPath)).centerCrop().override(size(width), size(height)).into(img);
    }

    @Override
    public void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback) {
        Glide.with(img.getContext()).load(toFile(absPath)).fitCenter().override(size(width), size(height))
                .listener(new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (callback != null) callback.onFail(e);
                        // Returning false lets Glide go on with its normal handling, so the view
                        // is still updated and the callback only observes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        if (callback != null) callback.onSuccess();
                        return false;
                    }
                }).into(img);
    }
}
