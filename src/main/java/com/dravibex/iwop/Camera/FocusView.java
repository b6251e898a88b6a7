/*
 * A square focus indicator with a fixed pixel size, whatever size its parent offers. It draws an
 * outlined square with a short tick pointing inward from the middle of each edge.
 */
package com.dravibex.iwop.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 点击对焦的指示框
 */
public class FocusView extends View {
    private final int mSize;
    private final Paint mPaint;

    public FocusView(Context context, int size) {
        super(context);
        mSize = size;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is size/60 and at least 2px; for example, a size of 180 gives 3px and a size
        // of 90 gives 2px.
        mPaint.setStrokeWidth(Math.max(2, size / 60f));
        mPaint.setColor(0xEE16AE16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = mPaint.getStrokeWidth();
        float c = mSize / 2f;
        // The stroke width is also the inset, so the outline stays inside the view's bounds.
        canvas.drawRect(w, w, mSize - w, mSize - w, mPaint);
        // Each tick runs from its edge to one tenth of the size.
        canvas.drawLine(w, c, mSize / 10f, c, mPaint);
        canvas.drawLine(mSize - w, c, mSize - mSize / 10f, c, mPaint);
        canvas.drawLine(c, w, c, mSize / 10f, mPaint);
        canvas.drawLine(c, mSize - w, c, mSize - mSize / 10f, mPaint);
    }
}
