/*
 * Performs Boxing's crop step in place, with no separate screen. onStartCrop decodes the file,
 * cuts a centred region of the requested ratio, shrinks it to the size limits, writes it to the
 * destination and calls the fragment's onActivityResult straight away. onCropFinish then reads the
 * destination back from that result and returns null unless it was RESULT_OK.
 */
package com.dravibex.iwop.image_selector.impl;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.daldenix.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Boxing 的裁剪：没有 uCrop 界面，按比例居中裁剪、限制最大尺寸后写到目标地址，并立即把结果交回 fragment
 */
public class BoxingUcrop implements IBoxingCrop {

    @Override
    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode) {
        Uri dest = cropConfig.getDestination();
        // Any failure, whether an undecodable file, a missing destination or a write error, leaves
        // this cancelled result.
        int resultCode = Activity.RESULT_CANCELED;
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src != null && dest != null && dest.getPath() != null) {
            Bitmap cropped = crop(src, cropConfig.getAspectRatioX(), cropConfig.getAspectRatioY(),
                    cropConfig.getMaxWidth(), cropConfig.getMaxHeight());
            try (FileOutputStream out = new FileOutputStream(dest.getPath())) {
                // Only a .png destination, in any case, gets PNG; anything else is JPEG at quality
                // 90.
                boolean png = dest.getPath().toLowerCase().endsWith(".png");
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                resultCode = Activity.RESULT_OK;
            } catch (IOException e) {
                Logger.i(1, "crop save", e.getMessage());
            }
        }
        // The fragment is called on every path, failures included, so Boxing always receives an
        // answer.
        fragment.onActivityResult(requestCode, resultCode, new Intent().setData(dest));
    }

    private Bitmap crop(Bitmap src, float ratioX, float ratioY, int maxW, int maxH) {
        int w = src.getWidth(), h = src.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            // For 4000x3000 at 1:1, 4000 > 3000, so w becomes 3000 and the 3000x3000 square starts
            // at x=500. A ratio of zero or less keeps the whole image.
            if (w * ratioY > h * ratioX) w = (int) (h * ratioX / ratioY);
            else h = (int) (w * ratioY / ratioX);
        }
        Bitmap bitmap = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        float scale = 1f;
        if (maxW > 0 && w > maxW) scale = (float) maxW / w;
        // For 3000x3000 with a maximum of 1000x800, the width gives a scale of 0.333. Then
        // 3000*0.333 = 1000 > 800, so the scale becomes 800/3000 and the result is 800x800.
        if (maxH > 0 && h * scale > maxH) scale = (float) maxH / h;
        // Math.max keeps each side at least one pixel; at scale 1 no scaling happens and the
        // cropped bitmap is returned.
        return scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true) : bitmap;
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }
}
