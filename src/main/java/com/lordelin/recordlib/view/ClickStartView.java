/*
 * Toggle record button that reports start and stop to a RecordButtonInterface listener. While
 * recording, a tick every 100 ms redraws the button through PressStartView.drawButton and stops
 * recording once mMaxTime milliseconds have passed.
 */
package com.lordelin.recordlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lordelin.recordlib.RecordButtonInterface;

/**
 * 点击录音：第一次点击开始，再次点击或到达最长时间结束
 */
public class ClickStartView extends View {
    private RecordButtonInterface mListener;
    /**
     * Limit in milliseconds; 6000 is six seconds.
     */
    private int mMaxTime = 6000;
    private long mStartTime;
    private boolean mIsRecording;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mIsRecording) return;
            // Time is checked only on ticks, so a stop can land up to 100 ms after the limit.
            if (System.currentTimeMillis() - mStartTime >= mMaxTime) {
                stopRecord();
            } else {
                invalidate();
                postDelayed(this, 100);
            }
        }
    };

    public ClickStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (mIsRecording) {
                stopRecord();
            } else {
                mIsRecording = true;
                mStartTime = System.currentTimeMillis();
                // The listener may be null; the state still toggles.
                if (mListener != null) mListener.btn_StartRecord();
                post(mTick);
            }
        });
    }

    public void setOnRecordButtonListener(RecordButtonInterface listener) {
        mListener = listener;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    private void stopRecord() {
        mIsRecording = false;
        // Removing the pending tick means the time limit cannot trigger a second stop.
        removeCallbacks(mTick);
        invalidate();
        if (mListener != null) mListener.btn_StopRecord();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PressStartView.drawButton(canvas, mPaint, mRectF, getWidth(), getHeight(), mIsRecording,
                mIsRecording ? (System.currentTimeMillis() - mStartTime) * 360f / mMaxTime : 0);
    }
}
