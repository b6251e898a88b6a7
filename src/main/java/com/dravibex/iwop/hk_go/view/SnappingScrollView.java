/*
 * Lays out a row of video boxes from an adapter inside one SnappingBoxLayout and switches them
 * between two layouts. In the grid layout, touches go straight to the boxes; in the line layout,
 * horizontal drags snap to whole pages. setAdapter builds every box and wires its zoom, click and
 * double-click callbacks, which update mCurrentPageIndex, the selected box and the layout mode.
 * sortToLine and sortToGrid flip mIsLine and mIsSnapEnable together, and the touch listener set in
 * init only snaps while they are on. Every change is reported to the single OnScChangeListener, if
 * one is set.
 */
package com.dravibex.iwop.hk_go.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.daldenix.utils.DifWindowUtils;
import com.dravibex.iwop.hk_go.surface.OnHikZoomListener;
import com.hikvision.sdk.net.bean.CustomRect;

import java.util.List;

/**
 * 横向分页容器，内含一个SnappingBoxLayout：宫格模式2x2显示，单列模式每页一个画面，抬手时吸附到整页
 */
public class SnappingScrollView extends HorizontalScrollView {

    /**
     * Read once in init and used only for the delayed scroll after switching to the line layout.
     */
    private int mScreenWidth;
    private HorizontalScrollViewAdapter mAdapter;
    /**
     * Holds the page shown in the line layout and the box selected in the grid layout; it is not
     * reset when a new adapter is set.
     */
    private int mCurrentPageIndex = 0;
    private OnScChangeListener mListener;
    private boolean mIsSnapEnable;
    /**
     * Scroll offset at the latest ACTION_MOVE, so the release step can tell which way the last
     * movement went.
     */
    private int mLastScrollX;
    private SnappingBoxLayout mSnappingBoxLayout;
    private boolean mIsLine;

    public SnappingScrollView(Context context) {
        super(context);
        init();
    }

    public SnappingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base call runs on every event, but its answer is only used in the line layout with a
        // single finger.
        boolean result = super.onInterceptTouchEvent(ev);
        // 宫格模式和多指操作交给子View(点击、缩放)
        if (!mIsLine || ev.getPointerCount() > 1) {
            return false;
        }
        return result;
    }

    private void init() {
        // Starts in the grid type, matching mIsLine and mIsSnapEnable being false.
        mSnappingBoxLayout = new SnappingBoxLayout(getContext(), SnappingBoxLayout.TYPE_GRID);
        mScreenWidth = DifWindowUtils.getScreenWidth(getContext());
        mSnappingBoxLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSnappingBoxLayout);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // In the grid layout the listener returns false at once, leaving the event to the
                // normal scroll handling.
                if (!mIsSnapEnable) return false;
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    mLastScrollX = getScrollX();
                    // Returning false lets HorizontalScrollView keep scrolling with the finger;
                    // only release and cancel are taken over.
                    return false;
                } else if (motionEvent.getAction() != MotionEvent.ACTION_UP &&
                        motionEvent.getAction() != MotionEvent.ACTION_CANCEL)
                    return false;

                final int scrollX = getScrollX();
                // The view here is this scroll view, so one page is as wide as the visible area.
                final int itemWidth = view.getMeasuredWidth();
                final int swiped = scrollX - mLastScrollX;
                int intOffset = scrollX - mCurrentPageIndex * itemWidth;
                int index;
                // Example with 1000 px pages on current page 1: release at 1150 after a last step
                // of 5 px stays within 200 px and 20 px, giving (1150+200)/1000 = 1; release at
                // 1300 moving forward gives (1300+1000)/1000 = 2; release at 1300 after a -30 px
                // step gives 1300/1000 = 1; release at 700 after a -10 px step gives 0.
                if ((Math.abs(intOffset) <= itemWidth / 5) && (Math.abs(swiped) <= 20)) {
                    // 滑动距离短，回到最近的一页
                    index = (scrollX + itemWidth / 5) / itemWidth;
                } else if (intOffset > 0 ? swiped >= -20 : swiped > 20) {
                    index = (scrollX + itemWidth) / itemWidth;
                } else {
                    index = scrollX / itemWidth;
                }
                // Keeps the target within the adapter's pages.
                if (index < 0) {
                    index = 0;
                }
                if (index > mAdapter.getCount() - 1) {
                    index = mAdapter.getCount() - 1;
                }
                smoothScrollTo(itemWidth * index, 0);
                if (mListener != null && index != mCurrentPageIndex) {
                    mListener.onPageChange(index);
                }
                mCurrentPageIndex = index;
                mSnappingBoxLayout.setSelectedIndex(index);
                // Returning true keeps the release from reaching HorizontalScrollView's own
                // onTouchEvent, so its fling does not fight the snap scroll.
                return true;
            }
        });
        setFillViewport(true);
    }

    /**
     * 根据Adapter填充全部画面
     */
    private void constructPages() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final View box = mAdapter.getViewAtPosition(i);
            // Views that are not IVideoBox are still added, but they get no callbacks and cannot
            // change the page.
            if (box instanceof IVideoBox) {
                if (i == mCurrentPageIndex) {
                    box.setSelected(true);
                }
                // A copy of the position for the callbacks, since the loop variable keeps
                // changing.
                final int finalI = i;
                ((IVideoBox) box).setOnZoomListener(new OnHikZoomListener() {

                    @Override
                    public void onZoomChange(CustomRect oldRect, CustomRect newRect) {
                        if (mListener != null) {
                            mListener.onZoomChange((IVideoBox) box, oldRect, newRect);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        // In the line layout the tapped box is already the current page, so the
                        // index is kept; both callbacks fire on every tap, even when the page is
                        // unchanged.
                        if (!mIsLine)
                            mCurrentPageIndex = finalI;
                        mSnappingBoxLayout.setSelectedIndex(mCurrentPageIndex);
                        if (mListener != null) {
                            mListener.onPageClick(box, mCurrentPageIndex);
                            mListener.onPageChange(mCurrentPageIndex);
                        }
                    }

                    @Override
                    public void onDoubleClick(View view) {
                        // 宫格双击：切到单列并选中；单列未放大时双击：回到宫格
                        if (!mIsLine) {
                            mCurrentPageIndex = finalI;
                            sortToLine();
                            mSnappingBoxLayout.setSelectedIndex(mCurrentPageIndex);
                            if (mListener != null)
                                mListener.onPageChange(mCurrentPageIndex);
                        } else if (!((IVideoBox) box).isZoomed())
                            sortToGrid();
                        // Reported after any mode change, and also when a zoomed box in the line
                        // layout left the double click without effect.
                        if (mListener != null)
                            mListener.onPageDoubleClick(box, mCurrentPageIndex);
                    }
                });
            }
            mSnappingBoxLayout.addItem(box, null);
        }
        mSnappingBoxLayout.sort();
        mSnappingBoxLayout.requestLayout();
    }

    public void sortToLine() {
        // Does nothing when already in the line layout, so onSorted is not sent twice.
        if (mIsLine) return;
        mSnappingBoxLayout.sort(SnappingBoxLayout.TYPE_LINE);
        if (mListener != null) {
            mListener.onSorted(mSnappingBoxLayout.mViews, SnappingBoxLayout.TYPE_LINE);
        }
        mIsSnapEnable = true;
        mIsLine = true;
        // 等单列布局测量后再滚动到当前页
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the scroll if sortToGrid ran during the delay.
                if (mIsSnapEnable) {
                    // Uses the cached screen width rather than the measured width of the view.
                    smoothScrollTo(mCurrentPageIndex * mScreenWidth, 0);
                }
            }
        }, 300);
    }

    public void sortToGrid() {
        if (!mIsLine) return;
        mSnappingBoxLayout.sort(SnappingBoxLayout.TYPE_GRID);
        if (mListener != null)
            mListener.onSorted(mSnappingBoxLayout.mViews, SnappingBoxLayout.TYPE_GRID);
        // Turns the snap listener off, so touches pass through unchanged.
        mIsSnapEnable = false;
        mIsLine = false;
    }

    public void setAdapter(HorizontalScrollViewAdapter adapter) {
        mAdapter = adapter;
        // Both the child views and the mViews list are emptied, so boxes from an earlier adapter
        // are neither shown nor sent in onSorted.
        mSnappingBoxLayout.removeAllViews();
        mSnappingBoxLayout.mViews.clear();
        constructPages();
    }

    public void setScChangeListener(OnScChangeListener listener) {
        mListener = listener;
    }

    public interface OnScChangeListener {
        void onPageChange(int index);

        void onPageClick(View view, int index);

        void onZoomChange(IVideoBox box, CustomRect oldRect, CustomRect newRect);

        void onPageDoubleClick(View view, int index);

        void onSorted(List<View> views, int type);
    }

    public interface HorizontalScrollViewAdapter {
        int getCount();

        View getViewAtPosition(int position);
    }
}
