/*
 * A video TextureView that sends every touch to ZoomGestureHelper and turns the picture rectangle
 * it reports into a transform of this view's content. Taps, double taps and each picture change go
 * to the OnHikZoomListener, which must be set before touches arrive. Disabling zoom or stopping
 * playback returns the picture to its original size.
 */
package com.dravibex.hk_v2.surface;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TextureView;

import com.dravibex.hk_v2.utils.CustomRect;

/**
 * 视频画面：点击、双击回调；允许放大时双指缩放、单指拖动，画面在本View内放大
 */
public class CustomHikTextureView extends TextureView implements ZoomGestureHelper.Callback {
    private final ZoomGestureHelper mHelper;
    private OnHikZoomListener mZoomListener;

    public CustomHikTextureView(Context context) {
        super(context);
        mHelper = new ZoomGestureHelper(this, this);
    }

    public void setOnZoomListener(OnHikZoomListener listener) {
        mZoomListener = listener;
    }

    public void setZoomEnable(boolean enable) {
        mHelper.setZoomEnable(enable);
    }

    public boolean isZoomed() {
        return mHelper.isZoomed();
    }

    public void zoomBack() {
        mHelper.zoomBack();
    }

    // 停止或失败时恢复原始大小
    public void setPlaying(boolean playing) {
        if (!playing) zoomBack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper always returns true, so this view consumes every touch stream.
        return mHelper.onTouchEvent(event);
    }

    @Override
    public void onSingleTap() {
        mZoomListener.onClick(this);
    }

    @Override
    public void onDoubleTap() {
        mZoomListener.onDoubleClick(this);
    }

    @Override
    public void onPictureChange(float left, float top, float right, float bottom) {
        Matrix matrix = new Matrix();
        // Maps the full view onto the picture rect; a 100x50 view at scale 2 with left -50 and top
        // -25 gets rect -50,-25,150,75, which is a 2x scale shifted by -50,-25.
        matrix.setRectToRect(new RectF(0, 0, getWidth(), getHeight()),
                new RectF(left, top, right, bottom), Matrix.ScaleToFit.FILL);
        setTransform(matrix);
        CustomRect oRect = new CustomRect(), curRect = new CustomRect();
        oRect.setValue(0, 0, getWidth(), getHeight());
        curRect.setValue(left, top, right, bottom);
        mZoomListener.onZoomChange(oRect, curRect);
    }
}
