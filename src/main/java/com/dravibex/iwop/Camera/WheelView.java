/*
 * A horizontal text picker. It draws every item on one line, centred on the selected one and
 * spaced four text sizes apart, with a dot under the centre. On release, a horizontal move past
 * the touch slop steps one item, while a shorter touch selects the item under the finger, clamped
 * to the list. A real change redraws and calls onWheelItemChanged and then onWheelItemSelected.
 * setItems and selectIndex change the selection without calling the listener.
 */
package com.dravibex.iwop.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * 横向滚轮：选中项居中高亮，点击某项或左右滑动切换
 */
public class WheelView extends View {
    /**
     * setItems stores the caller's list itself, not a copy.
     */
    private ArrayList<String> mItems = new ArrayList<>();
    private int mSelected;
    private int mMarkTextColor = 0xFF999999;
    private int mHighlightColor = 0xFF3863FC;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX;
    private OnWheelItemSelectedListener mListener;

    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(WheelView wheelView, int position);

        void onWheelItemChanged(WheelView wheelView, int position);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItems(ArrayList<String> items) {
        mItems = items;
        // Clamps the selection into the new list; for example, selection 5 with 3 items becomes 2,
        // and an empty list gives 0.
        mSelected = Math.min(mSelected, Math.max(0, items.size() - 1));
        invalidate();
    }

    public void selectIndex(int index) {
        // The index is not range-checked, and the listener is not called.
        mSelected = index;
        invalidate();
    }


    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The new color shows on the next redraw, since nothing is invalidated here.
     */
    public void setmMarkTextColor(int color) {
        mMarkTextColor = color;
    }

    public void setmHighlightColor(int color) {
        mHighlightColor = color;
    }

    private float itemWidth() {
        // With 15sp text at density 2 (30px), items are 120px apart.
        return mPaint.getTextSize() * 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 2.5 times the text size; resolveSize keeps it within the
        // parent's limit.
        int h = (int) (mPaint.getTextSize() * 2.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // The ascent is negative, so this baseline centres the glyphs vertically.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mItems.size(); i++) {
            boolean selected = i == mSelected;
            mPaint.setColor(selected ? mHighlightColor : mMarkTextColor);
            mPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // setColor also sets alpha, so the alpha must be applied after it to take effect.
            mPaint.setAlpha(selected ? 255 : 160);
            // For example, with selection 2 and 120px spacing, item 4 is drawn at cx + 240.
            canvas.drawText(mItems.get(i), cx + (i - mSelected) * itemWidth(), y, mPaint);
        }
        mPaint.setAlpha(255);
        mPaint.setColor(mHighlightColor);
        canvas.drawCircle(cx, getHeight() - mPaint.getTextSize() / 4, mPaint.getTextSize() / 8, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty means the later events of that gesture are not
        // delivered.
        if (!isEnabled() || mItems.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                int target;
                if (Math.abs(dx) > mTouchSlop) {
                    // Swiping left (negative dx) moves to the next item, and swiping right moves
                    // to the previous one.
                    target = mSelected + (dx < 0 ? 1 : -1);
                } else {
                    // For example, with a width of 720 (cx 360), a tap at x = 620 and 120px
                    // spacing, round(2.17) = 2, so the target is two items after the selection.
                    target = mSelected + Math.round((event.getX() - getWidth() / 2f) / itemWidth());
                }
                // Keeps the target between 0 and the last index.
                target = Math.max(0, Math.min(mItems.size() - 1, target));
                if (target != mSelected) {
                    mSelected = target;
                    invalidate();
                    if (mListener != null) {
                        mListener.onWheelItemChanged(this, target);
                        mListener.onWheelItemSelected(this, target);
                    }
                }
                return true;
        }
        // Other actions, such as moves, are consumed so that the up event still arrives.
        return true;
    }
}
