// Stand-in for the bilibili boxing library: the cropper an app plugs into BoxingCrop.
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;

public interface IBoxingCrop {
    /** Starts the crop of path with fragment.startActivityForResult(..., requestCode). */
    void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode);

    /** The cropped file's Uri from the crop screen's result, or null when cancelled. */
    Uri onCropFinish(int resultCode, Intent data);
}
