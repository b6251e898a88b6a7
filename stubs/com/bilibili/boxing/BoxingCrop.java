// Stand-in for the bilibili boxing library: holds the app's cropper (IBoxingCrop).
package com.bilibili.boxing;

import com.bilibili.boxing.loader.IBoxingCrop;

public class BoxingCrop {
    private static final BoxingCrop INSTANCE = new BoxingCrop();
    private IBoxingCrop mCrop;

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingCrop crop) {
        mCrop = crop;
    }

    /** The cropper, or null when the app has set none (the picked image is then returned as it is). */
    public IBoxingCrop getCrop() {
        return mCrop;
    }
}
