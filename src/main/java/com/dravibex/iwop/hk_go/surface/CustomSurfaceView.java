/*
 * A SurfaceView that passes touch events to a ZoomGestureHelper and relays its callbacks to the
 * OnHikZoomListener, which must be set before touches arrive. It changes nothing on itself when
 * the picture moves. It only reports the full view rect together with the new rect.
 */
package com.dravibex.iwop.hk_go.surface;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.dravibex.hk_v2.surface.ZoomGestureHelper;
import com.hikvision.sdk.net.bean.CustomRect;

/**
 * 视频画面：点击、双击回调；允许放大时双指缩放、单指拖动，
 * 只回调原始区域和放大后的画面区域，由SDK(zoomLiveOpt)放大画面
 */
public class CustomSurfaceView extends SurfaceView implements ZoomGestureHelper.Callback {
    private final ZoomGestureHelper mHelper;
    private OnHikZoomListener mZoomListener;

    public CustomSurfaceView(Context context) {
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
        // The helper decides whether the event counts as handled.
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
        CustomRect oRect = new CustomRect(), curRect = new CustomRect();
        oRect.setValue(0, 0, getWidth(), getHeight());
        curRect.setValue(left, top, right, bottom);
        // oRect is always (0,0,width,height) of the view, and curRect is the helper's rect, passed
        // on unchanged.
        mZoomListener.onZoomChange(oRect, curRect);
    }
}
