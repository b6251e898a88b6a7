package com.dravibex.hk_v2.surface;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch handling of the video views: tap, double tap and, with zoom enabled, a pinch (1x to 4x)
 * and a one-finger drag of the enlarged picture. The picture is reported as the rectangle it
 * covers, in view pixels.
 */
public class ZoomGestureHelper extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    public interface Callback {
        void onSingleTap();

        void onDoubleTap();

        void onPictureChange(float left, float top, float right, float bottom);
    }

    private final View mView;
    private final Callback mCallback;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private boolean mZoomEnable;
    private float mScale = 1f, mLeft, mTop;

    public ZoomGestureHelper(View view, Callback callback) {
        mView = view;
        mCallback = callback;
        mGestureDetector = new GestureDetector(view.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(view.getContext(), this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // While zoomed, or with two fingers down, a drag moves the picture, not the pager.
        if (isZoomed() || event.getPointerCount() > 1) {
            // ViewGroup clears this request on each new down event, so it is made again on every
            // event.
            mView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // With zoom disabled, the scale detector sees no events, so pinches do nothing.
        if (mZoomEnable) mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event, so this view receives the whole gesture, including the up
        // event.
        return true;
    }

    public void setZoomEnable(boolean enable) {
        mZoomEnable = enable;
        if (!enable) zoomBack();
    }

    public boolean isZoomed() {
        // Only mScale marks zoom. move() forces the offset to 0,0 whenever the scale is 1.
        return mScale > 1f;
    }

    public void zoomBack() {
        if (isZoomed()) move(1f, 0, 0);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets GestureDetector report taps and scrolls for this gesture.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Fires only once a double tap is ruled out, so a double tap never also gives single taps.
        mCallback.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The callback still sees the zoom, so a double tap on an enlarged picture only zooms back.
        mCallback.onDoubleTap();
        zoomBack();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // With two fingers the scale detector moves the picture, so scroll is ignored.
        if (!mZoomEnable || !isZoomed() || e2.getPointerCount() > 1) return false;
        // distanceX is the previous x minus the current x, so subtracting it makes the picture
        // follow the finger.
        move(mScale, mLeft - distanceX, mTop - distanceY);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamped to 1x..4x, e.g. 3x times a factor of 1.5 gives 4x, not 4.5x.
        float scale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
        // f is the step actually applied after clamping. E.g. at 1x with left 0, focus x 100 and
        // factor 2, left becomes 100 - 100 * 2 = -100.
        float f = scale / mScale, x = detector.getFocusX(), y = detector.getFocusY();
        // The point between the fingers stays in place.
        move(scale, x - (x - mLeft) * f, y - (y - mTop) * f);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true starts the scale gesture, without which onScale is never called.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void move(float scale, float left, float top) {
        // Size is read on every move, so a resize takes effect at the next move. Before layout,
        // both sides are 0.
        float w = mView.getWidth(), h = mView.getHeight();
        mScale = scale;
        // The picture always covers the whole view.
        mLeft = Math.min(0, Math.max(w - w * scale, left));
        mTop = Math.min(0, Math.max(h - h * scale, top));
        // Right and bottom are left and top plus the scaled size.
        mCallback.onPictureChange(mLeft, mTop, mLeft + w * scale, mTop + h * scale);
    }
}
