// Stand-in for the bilibili boxing library (the app's fork, which adds Mode.MIX): what the picker lists and allows.
package com.bilibili.boxing.model.config;

public class BoxingConfig {
    public enum Mode {SINGLE_IMG, MULTI_IMG, VIDEO, MIX}

    /** PREVIEW shows the given media; EDIT also lets the user change the selection. */
    public enum ViewMode {PREVIEW, EDIT}

    private final Mode mMode;
    private ViewMode mViewMode = ViewMode.PREVIEW;
    private boolean mNeedGif;
    private int mMaxCount = 9;
    private BoxingCropOption mCropOption;

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    public BoxingConfig needGif() {
        mNeedGif = true;
        return this;
    }

    public BoxingConfig withMaxCount(int count) {
        if (count > 0) {
            mMaxCount = count;
        }
        return this;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        mCropOption = cropOption;
        return this;
    }

    public BoxingConfig withViewer(ViewMode viewMode) {
        mViewMode = viewMode;
        return this;
    }

    public Mode getMode() {
        return mMode;
    }

    public boolean isNeedGif() {
        return mNeedGif;
    }

    public int getMaxCount() {
        return mMode == Mode.SINGLE_IMG ? 1 : mMaxCount;
    }

    public BoxingCropOption getCropOption() {
        return mCropOption;
    }

    public boolean isNeedEdit() {
        return mViewMode == ViewMode.EDIT;
    }

    /** The viewers here always show the list they are given; none pages through an album itself. */
    public boolean isNeedLoading() {
        // This is fixed to false here, while the library's config derives it from the viewer mode.
        return false;
    }
}
