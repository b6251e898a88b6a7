/*
 * Places child views inside a FrameLayout by margins alone, either as a two-column grid of
 * half-screen squares or as a row of full-screen-width squares. addItem appends each view both as
 * a child and to mViews, sort resizes and repositions every child for the current type, and
 * setSelectedIndex marks one child selected.
 */
package com.dravibex.hk_v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daldenix.utils.DifWindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SnappingBoxLayout extends FrameLayout {

    private Context mContext;

    public final static int TYPE_GRID = 1, TYPE_LINE = 2;
    /**
     * The cell is half the screen width, for example 540 px on a 1080 px screen.
     */
    private int mScreenWidth, mCellSize = 0;
    List<View> mViews;
    private int mType;

    public SnappingBoxLayout(Context context, int type) {
        super(context);
        mContext = context;
        mViews = new ArrayList<>();
        mScreenWidth = DifWindowUtils.getScreenWidth(mContext);
        mCellSize = mScreenWidth / 2;
        mType = type;
    }

    /**
     * This constructor leaves mType at 0, which matches neither constant, so sizes and sort follow
     * the line rules until sort(int) sets a type.
     */
    public SnappingBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mViews = new ArrayList<>();
        mScreenWidth = DifWindowUtils.getScreenWidth(mContext);
        mCellSize = mScreenWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void addItem(final View view, final View.OnClickListener btnClickListener) {

        int size = getSizeByType();
        mViews.add(view);
        addView(view, new FrameLayout.LayoutParams(size, size));

    }

    /**
     * An index outside 0..size-1, such as -1, clears the selection on every child.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < mViews.size(); i++) {
            if (i == index) {
                mViews.get(i).setSelected(true);
            } else {
                mViews.get(i).setSelected(false);
            }
        }

    }

    /**
     * Each child's size is reset for the current type before its margins are set, so a type switch
     * resizes and moves every child in one pass.
     */
    public void sort() {
        for (int i = 0; i < mViews.size(); i++) {
            setChildSize(mViews.get(i));
            if (mType == TYPE_GRID) {
                sortAsGrid(i);
            } else {
                sortAsLine(i);
            }
        }
    }

    public void sort(int type) {
        this.mType = type;
        sort();
    }

    private void setChildSize(View view) {
        int size = getSizeByType();
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }

    private void sortAsLine(int i) {
        View view = mViews.get(i);
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.topMargin = 0;
        // Each child starts one screen width further right; at 1080 px, child 2 sits at 2160.
        lp.leftMargin = mScreenWidth * i;
        view.setLayoutParams(lp);
    }

    private void sortAsGrid(int i) {
        View view = mViews.get(i);
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (i == 0) {
            lp.leftMargin = 0;
            lp.topMargin = 0;
            return;
        }
        // Odd indices go to the right column, and indices above 1 go to the second row. With a 540
        // cell, child 1 lands at (540, 0), child 2 at (0, 540) and child 3 at (540, 540). Indices
        // past 3 reuse the second-row positions.
        if (i % 2 != 0)
            lp.leftMargin = mCellSize;
        else
            lp.leftMargin = 0;

        if (i > 1)
            lp.topMargin = mCellSize;

        view.setLayoutParams(lp);
    }

    private int getSizeByType() {
        return mType == TYPE_GRID ? mCellSize : mScreenWidth;
    }
}
