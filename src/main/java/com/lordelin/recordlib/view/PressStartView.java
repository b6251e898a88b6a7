/*
 * Draws a round record button and turns a press-and-hold into start and stop calls on a
 * RecordButtonInterface listener. ACTION_DOWN records the start time, notifies the listener and
 * posts mTick. mTick redraws every 100 ms and calls stopRecord once mMaxTime milliseconds have
 * passed, while ACTION_UP or ACTION_CANCEL stops sooner. stopRecord clears the flag, cancels the
 * pending tick and notifies the listener. onDraw turns the elapsed time into the progress arc's
 * sweep through the static drawButton.
 */
package com.lordelin.recordlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordelin.recordlib.RecordButtonInterface;

/**
 * 按住录音：按下开始，松开或到达最长时间结束，外圈显示进度
 */
public class PressStartView extends View {
    private RecordButtonInterface mListener;
    /**
     * Longest recording in milliseconds, one minute by default; it is both the stop threshold in
     * mTick and the divisor for the progress sweep.
     */
    private int mMaxTime = 60 * 1000;
    private long mStartTime;
    private boolean mIsRecording;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The flag check ends the loop even if a tick runs after recording has stopped.
            if (!mIsRecording) return;
            if (System.currentTimeMillis() - mStartTime >= mMaxTime) {
                stopRecord();
            } else {
                invalidate();
                postDelayed(this, 100);
            }
        }
    };

    public PressStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordButtonListener(RecordButtonInterface listener) {
        mListener = listener;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsRecording = true;
                mStartTime = System.currentTimeMillis();
                if (mListener != null) mListener.btn_StartRecord();
                post(mTick);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The guard stops the listener getting a second stop call when mTick already ended
                // the recording at the time limit while the finger is still down.
                if (mIsRecording) stopRecord();
                break;
        }
        // Returning true for every action keeps the rest of the gesture, including the UP or
        // CANCEL that ends it, coming to this view.
        return true;
    }

    private void stopRecord() {
        mIsRecording = false;
        removeCallbacks(mTick);
        invalidate();
        if (mListener != null) mListener.btn_StopRecord();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Elapsed time maps linearly onto 0 to 360 degrees: 15000 ms of a 60000 ms limit gives
        // 15000 * 360 / 60000 = 90 degrees.
        drawButton(canvas, mPaint, mRectF, getWidth(), getHeight(), mIsRecording,
                mIsRecording ? (System.currentTimeMillis() - mStartTime) * 360f / mMaxTime : 0);
    }

    static void drawButton(Canvas canvas, Paint paint, RectF rectF, int w, int h, boolean recording, float sweep) {
        // r is half the shorter side, and the ring is inset by one stroke width (r / 10) on each
        // side so the stroke stays inside the view.
        float r = Math.min(w, h) / 2f;
        float stroke = r / 10;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recording ? 0xFFFF5252 : 0xFF3863FC);
        // The inner disc shrinks from 0.75 r to 0.6 r while recording.
        canvas.drawCircle(w / 2f, h / 2f, r * (recording ? 0.6f : 0.75f), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x553863FC);
        rectF.set(w / 2f - r + stroke, h / 2f - r + stroke, w / 2f + r - stroke, h / 2f + r - stroke);
        canvas.drawOval(rectF, paint);
        if (sweep > 0) {
            paint.setColor(0xFF3863FC);
            // The arc starts at -90 degrees, the top of the ring, and runs clockwise by sweep.
            canvas.drawArc(rectF, -90, sweep, false, paint);
        }
    }
}
