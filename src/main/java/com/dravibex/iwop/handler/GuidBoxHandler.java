/*
 * Drives a guide bar made of a row of page dots and two sort buttons, grid and line. The
 * constructor looks up all three views once and wires the buttons' clicks to a GuidBoxCallback
 * that may be set later. setSelectIndex repaints the dots, and setSortState swaps the two button
 * icons and shows the dots only when the state is not 1.
 */
package com.dravibex.iwop.handler;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravibex.iwop.R;

public class GuidBoxHandler {
    private LinearLayout mGuidBar;
    private GuidBoxCallback mGuidBoxCallback;
    private LinearLayout mDotBox;
    private FrameLayout mFLayoutSortGrid, mFLayoutSortLine;

    public static GuidBoxHandler create(LinearLayout guidBox) {
        return new GuidBoxHandler(guidBox);
    }

    public GuidBoxHandler(LinearLayout guidBox) {
        this.mGuidBar = guidBox;
        mDotBox = mGuidBar.findViewById(R.id.l_layout_guid_box);
        mFLayoutSortGrid = mGuidBar.findViewById(R.id.f_layout_sort_grid);
        // The listeners read mGuidBoxCallback at click time, so a callback set after construction
        // still gets clicks; while it is null a click does nothing.
        mFLayoutSortGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GuidBoxHandler.this.mGuidBoxCallback != null)
                    mGuidBoxCallback.onSortGridClick(view);

            }
        });
        mFLayoutSortLine = mGuidBar.findViewById(R.id.f_layout_sort_line);
        mFLayoutSortLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGuidBoxCallback != null) {
                    mGuidBoxCallback.onSortLineClick(view);
                }
            }
        });
    }

    public void setGuidBoxCallback(GuidBoxCallback mGuidBoxCallback) {
        this.mGuidBoxCallback = mGuidBoxCallback;
    }

    public void setSelectIndex(int index) {
        if (mDotBox == null) {
            return;
        }
        // Every dot is repainted, so only one stays selected: with three dots and index 1, dots 0
        // and 2 get the normal shape and dot 1 the selected one; an index outside 0..count-1
        // leaves all dots normal.
        for (int i = 0; i < mDotBox.getChildCount(); i++) {
            if (i == index) {
                mDotBox.getChildAt(i).setBackgroundResource(R.drawable.shape_guid_dot_selected);
            } else {
                mDotBox.getChildAt(i).setBackgroundResource(R.drawable.shape_guid_dot_normal);
            }
        }
    }

    private void show() {
        mDotBox.setVisibility(View.VISIBLE);
    }

    private void hide() {
        // INVISIBLE keeps the dot box's space in the layout, so the bar keeps its size when the
        // sort state changes.
        mDotBox.setVisibility(View.INVISIBLE);
    }

    /**
     * @param sortState 1 hides the dot box and highlights the grid icon; any other value shows it and highlights the line icon
     */
    public void setSortState(int sortState) {
        // Each sort frame must hold its icon ImageView as child 0, since that child is cast and
        // given the on or off drawable.
        if (sortState == 1) {
            hide();
            ((ImageView) mFLayoutSortGrid.getChildAt(0)).setImageResource(R.drawable.ic_window_sort_grid_on);
            ((ImageView) mFLayoutSortLine.getChildAt(0)).setImageResource(R.drawable.ic_window_sort_line);
        } else {
            show();
            ((ImageView) mFLayoutSortGrid.getChildAt(0)).setImageResource(R.drawable.ic_window_sort_grid);
            ((ImageView) mFLayoutSortLine.getChildAt(0)).setImageResource(R.drawable.ic_window_sort_line_on);
        }
    }

    public interface GuidBoxCallback {
        void onSortGridClick(View v);

        void onSortLineClick(View v);
    }
}
