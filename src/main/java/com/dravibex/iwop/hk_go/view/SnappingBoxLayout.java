/*
 * Places boxes in a FrameLayout with absolute margins, either as a two-column grid of half-screen
 * squares or as a row of full-screen-width squares. addItem appends each box to mViews and sizes
 * it; sort then walks mViews in insertion order, resizes each child and sets its margins from its
 * index. Screen width is read only once, at construction.
 */
package com.dravibex.iwop.hk_go.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daldenix.utils.DifWindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SnappingBoxLayout extends FrameLayout {
    public static final int TYPE_GRID = 1;
    public static final int TYPE_LINE = 2;
    private Context mContext;
    List<View> mViews;
    private int mCellSize = 0;
    private int mType;
    private int mScreenWidth;

    public SnappingBoxLayout(Context context, int sortType) {
        super(context);
        this.mContext = context;
        this.mViews = new ArrayList<View>();

        mScreenWidth = DifWindowUtils.getScreenWidth(mContext);
        // Two cells fill the screen width, so on a 1080-pixel screen each grid cell is 540 square.
        mCellSize = mScreenWidth / 2;
        mType = sortType;
    }

    public SnappingBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mViews = new ArrayList<View>();
        mScreenWidth = DifWindowUtils.getScreenWidth(mContext);
        // mType stays 0, which matches neither constant, so boxes get full width and sort lays
        // them out as a line until sort(type) is called.
        mCellSize = mScreenWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void addItem(View box, OnClickListener onClickListener) {
        // Size comes from the type at insertion time, and no margins are set here; call sort
        // afterwards to place the box.
        int size = getSizeByType();
        mViews.add(box);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                size, size);
        addView(box, lp);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < mViews.size(); i++) {
            // Only the box at index is selected; an index outside the list clears them all.
            mViews.get(i).setSelected(i == index);
        }
    }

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
        mType = type;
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
        // Boxes sit one screen width apart: on a 1080 screen, index 2 starts at 2160.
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
        } else {
            if (i % 2 != 0) {
                // Odd indexes go in the right column and even ones in the left.
                lp.leftMargin = mCellSize;
            } else {
                lp.leftMargin = 0;
            }
            // Boxes from index 2 up get one row of top margin per pair, so boxes 2 and 3 share
            // the second row, boxes 4 and 5 the third, and so on.
            if (i > 1) {
                lp.topMargin = mCellSize * (i / 2);
            }
        }
        view.setLayoutParams(lp);
    }

    private int getSizeByType() {
        return mType == TYPE_GRID ? mCellSize : mScreenWidth;
    }
}
