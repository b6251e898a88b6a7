/*
 * A shutter button that turns touches into photo, recording and zoom callbacks. A press posts
 * mLongPress after LONG_PRESS ms. If the finger is still down then, the audio permission is
 * granted and the mode allows it, recording starts: a linear 0–360 animator runs over
 * mMaxDuration, drives the progress arc and reports elapsed time. A release before that, on
 * ACTION_UP only, takes a photo. A release during recording ends it, and so does the animator
 * reaching 360. Drawing depends on the shared state mPressed, mIsRecording, mProgress and
 * mPicCount.
 */
package com.dravibex.iwop.Camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 连拍快门(V1)：轻触拍照，长按录像(松开结束，不足 1 秒为过短)，录像中上滑缩放，右上角显示已拍张数
 */
public class ShutterView extends View {
    /**
     * How long, in milliseconds, a press must be held before recording starts.
     */
    private static final int LONG_PRESS = 500;

    private int mButtonFeatures = CameraView.BUTTON_STATE_BOTH;
    /**
     * In milliseconds; the value is read only when a recording starts, so a later setMaxDuration
     * affects the next recording.
     */
    private int mMaxDuration = 10 * 1000;
    private CaptureListener mCaptureListener;
    private int mPicCount;
    private boolean mIsRecording;
    private boolean mPressed;
    private float mDownY;
    private float mProgress;
    private long mRecordStart;

    private final int mBtnWidth;
    private final int mMargin;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    /**
     * The animated value is in degrees and is used directly as the sweep of the progress arc.
     */
    private final ValueAnimator mRecordAnim = ValueAnimator.ofFloat(0, 360);

    public ShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBtnWidth = getResources().getDisplayMetrics().widthPixels / 6;
        mMargin = mBtnWidth / 5;
        mRecordAnim.setInterpolator(new LinearInterpolator());
        mRecordAnim.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            // getCurrentPlayTime is the time elapsed since start, so onRecordTime receives
            // milliseconds of recording.
            if (mCaptureListener != null) mCaptureListener.onRecordTime((int) a.getCurrentPlayTime());
            invalidate();
        });
        mRecordAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also fires onAnimationEnd. endRecord clears mIsRecording
                // before it cancels, so this branch runs only when the animation finishes by
                // itself at 360.
                if (mIsRecording && mProgress >= 360) endRecord(true);
            }
        });
    }

    private final Runnable mLongPress = () -> {
        // This also runs after a release that removeCallbacks did not reach in time, so the press
        // is checked again; capture-only mode never records.
        if (!mPressed || mButtonFeatures == CameraView.BUTTON_STATE_ONLY_CAPTURE) return;
        // Without the audio permission, only onRecordError is reported and mIsRecording stays
        // false.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (mCaptureListener != null) mCaptureListener.onRecordError();
            return;
        }
        mIsRecording = true;
        mRecordStart = System.currentTimeMillis();
        if (mCaptureListener != null) mCaptureListener.onRecordStart();
        mRecordAnim.setDuration(mMaxDuration);
        mRecordAnim.start();
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 1080px-wide screen gives a 180px button, a 36px margin and a 252px
        // square.
        int size = mBtnWidth + mMargin * 2;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = (mBtnWidth + mMargin * 2) / 2f;
        // During recording the outer disc grows to the full view (radius 126 instead of 90 in that
        // example), and the inner disc shrinks to width/3 (60 instead of 68.4).
        float outer = mIsRecording ? c : mBtnWidth / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xEEDCDCDC);
        canvas.drawCircle(c, c, outer, mPaint);
        mPaint.setColor(mPressed || mIsRecording ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(c, c, mIsRecording ? mBtnWidth / 3f : mBtnWidth * 0.38f, mPaint);
        if (mIsRecording) {
            float w = mMargin / 2f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(w);
            mPaint.setColor(0xFF00CC00);
            // The arc's rectangle is inset by half the stroke so the ring fits inside the view. It
            // starts at -90 degrees, the top, and sweeps clockwise by mProgress.
            mRectF.set(w / 2, w / 2, c * 2 - w / 2, c * 2 - w / 2);
            canvas.drawArc(mRectF, -90, mProgress, false, mPaint);
        }
        // The count badge sits in the top-right corner and is drawn only once at least one picture
        // has been taken.
        if (mPicCount > 0) {
            float r = mMargin * 1.2f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFF5252);
            canvas.drawCircle(c * 2 - r, r, r, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(r * 1.2f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(mPicCount), c * 2 - r, r * 1.4f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event that reports more than one pointer leaves mPressed false, so its
                // later up or cancel is ignored.
                if (event.getPointerCount() > 1) break;
                mPressed = true;
                mDownY = event.getY();
                postDelayed(mLongPress, LONG_PRESS);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up from the down point gives a positive distance; the distance is only
                // reported while recording.
                if (mIsRecording && mCaptureListener != null) mCaptureListener.onRecordZoom(mDownY - event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ignores an up or cancel that was not preceded by an accepted down.
                if (!mPressed) break;
                mPressed = false;
                // Drops a long press that is still pending, so a quick tap never starts recording.
                removeCallbacks(mLongPress);
                if (mIsRecording) {
                    endRecord(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && mButtonFeatures != CameraView.BUTTON_STATE_ONLY_RECORDER && mCaptureListener != null) {
                    mCaptureListener.onTakePhoto();
                }
                invalidate();
                break;
        }
        return true;
    }

    private void endRecord(boolean reachLimit) {
        mIsRecording = false;
        // At the limit, the reported time is exactly mMaxDuration; otherwise it is the wall-clock
        // time since mLongPress started recording.
        long time = reachLimit ? mMaxDuration : System.currentTimeMillis() - mRecordStart;
        mRecordAnim.cancel();
        mProgress = 0;
        invalidate();
        if (mCaptureListener == null) return;
        // A manual stop under one second goes to onRecordVideo, and anything else to onRecordEnd;
        // for example, a 700 ms hold calls onRecordVideo(700).
        if (!reachLimit && time < 1000) {
            mCaptureListener.onRecordVideo(time);
        } else {
            mCaptureListener.onRecordEnd(time);
        }
    }

    public void setMaxDuration(int duration) {
        mMaxDuration = duration;
    }

    public void setCaptureListener(CaptureListener listener) {
        mCaptureListener = listener;
    }

    public void updatePicCount(int count) {
        mPicCount = count;
        invalidate();
    }

    /**
     * Resets from outside: passing false stops a running recording with no end callback, and
     * passing true only redraws.
     */
    public void isRecord(boolean record) {
        if (!record && mIsRecording) {
            mIsRecording = false;
            mRecordAnim.cancel();
            mProgress = 0;
        }
        invalidate();
    }

    /**
     * 0x101 只拍照, 0x102 只录像, 0x103 都可以
     */
    public void setButtonFeatures(int state) {
        // The state is compared against the CameraView button-state constants in mLongPress and
        // onTouchEvent.
        mButtonFeatures = state;
    }
}
