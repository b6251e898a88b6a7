package com.dravibex.iwop.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 拍摄后的取消(1: 返回箭头)与确定(2: 对勾)圆形按钮
 */
public class TypeButton extends View {
    /**
     * Any type other than TYPE_CONFIRM is drawn as the cancel arrow.
     */
    public static final int TYPE_CANCEL = 1;
    public static final int TYPE_CONFIRM = 2;

    private final int mType;
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public TypeButton(Context context, int type, int size) {
        super(context);
        mType = type;
        mSize = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = mSize / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mType == TYPE_CONFIRM ? 0xFFFFFFFF : 0xEEDCDCDC);
        canvas.drawCircle(r, r, r, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke scales with the button: 100 px gives 4 px.
        mPaint.setStrokeWidth(mSize / 25f);
        mPaint.setColor(mType == TYPE_CONFIRM ? 0xFF00CC00 : 0xFF000000);
        mPath.reset();
        if (mType == TYPE_CONFIRM) {
            // A check mark: down from left of centre, then up to the right.
            mPath.moveTo(r - mSize / 6f, r);
            mPath.lineTo(r - mSize / 20f, r + mSize / 8f);
            mPath.lineTo(r + mSize / 5f, r - mSize / 8f);
        } else {
            // A left-pointing chevron, 1/4 of the size wide and 1/3 high.
            mPath.moveTo(r + mSize / 8f, r - mSize / 6f);
            mPath.lineTo(r - mSize / 8f, r);
            mPath.lineTo(r + mSize / 8f, r + mSize / 6f);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
