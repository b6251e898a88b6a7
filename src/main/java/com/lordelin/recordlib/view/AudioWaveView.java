/*
 * Draws a waveform from a list of Short levels filled by another component;
 * MP3Recorder.setDataList takes such a list and locks on it the same way. While drawing is on, a
 * task invalidates the view every 50 ms; stopView ends the task and renders the final wave once
 * onto a white bitmap.
 */
package com.lordelin.recordlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 录音波形：录音时每 50ms 重绘一次振幅列表，停止后生成整幅波形图
 */
public class AudioWaveView extends View {
    /**
     * The list itself is the lock for every reader and writer; getRecList hands out this live
     * list, so writers must lock it too.
     */
    private final ArrayList<Short> mRecList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsDrawing;
    private Bitmap mCompleBitmap;

    private final Runnable mDrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // It re-posts only while mIsDrawing is set, so clearing the flag ends the loop.
            if (mIsDrawing) postDelayed(this, 50);
        }
    };

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF3863FC);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density / 2);
    }

    public ArrayList<Short> getRecList() {
        return mRecList;
    }

    public void startView() {
        synchronized (mRecList) {
            mRecList.clear();
        }
        mCompleBitmap = null;
        mIsDrawing = true;
        post(mDrawTask);
    }

    public void stopView() {
        mIsDrawing = false;
        removeCallbacks(mDrawTask);
        // A view not yet laid out has zero size, which createBitmap rejects, so in that case no
        // bitmap is made.
        if (getWidth() > 0 && getHeight() > 0) {
            mCompleBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mCompleBitmap);
            canvas.drawColor(Color.WHITE);
            drawWave(canvas);
        }
        invalidate();
    }

    public Bitmap getmCompleBitmap() {
        return mCompleBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWave(canvas);
    }

    // 每个振幅一条竖线，间隔 1dp，以中线上下对称
    private void drawWave(Canvas canvas) {
        float step = getResources().getDisplayMetrics().density;
        float mid = getHeight() / 2f;
        synchronized (mRecList) {
            for (int i = 0; i < mRecList.size(); i++) {
                // Each value is a percentage of half the height: 50 on a 200-pixel view gives a
                // line from y 50 to 150, and zero still draws 1 pixel.
                float h = Math.max(1, mRecList.get(i) / 100f * mid);
                float x = i * step;
                canvas.drawLine(x, mid - h, x, mid + h, mPaint);
            }
        }
    }
}
