/*
 * Hosts adapter-supplied views in one SnappingBoxLayout and switches between two modes. In grid
 * mode the boxes sit in two columns and receive touches themselves. In line mode each box is a
 * screen-wide page, and a touch listener snaps the scroll to a page on release. setAdapter builds
 * the pages and wires each IVideoBox's click, double-click and zoom callbacks, and double clicks
 * call sortToLine and sortToGrid. mCurrentPageIndex is shared by the snapping, the box callbacks
 * and the mode switches, and page and mode changes are reported to the OnScChangeListener.
 */
package com.dravibex.hk_v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.daldenix.utils.DifWindowUtils;
import com.dravibex.hk_v2.surface.OnHikZoomListener;
import com.dravibex.hk_v2.utils.CustomRect;

import java.util.List;

public class SnappingScrollView extends HorizontalScrollView {

    private int mScreenWidth;

    private HorizontalScrollViewAdapter mAdapter;

    /**
     * Index of the selected box: the page shown in line mode, or the highlighted box in grid mode.
     */
    private int mCurrentPageIndex = 0;

    private OnScChangeListener mListener;

    private boolean mIsAbordTouch;

    private boolean mIsSnapEnable;

    private GestureDetector mGestureDetector;

    private int mTouchSlop, mMinimumVelocity;

    /**
     * Scroll position at the latest ACTION_MOVE; on release it measures how far the last movement
     * went.
     */
    private int mLastScrollX;

    private SnappingBoxLayout mSnappingBoxLayout;

    /**
     * Holds the layout mode; sortToLine and sortToGrid set it together with mIsSnapEnable.
     */
    private boolean mIsLine;

    public final static int TYPE_GRID = 1, TYPE_LINE = 2;

    public SnappingScrollView(Context context) {
        super(context);
        init();
    }


    public SnappingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnappingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super is called first so the scroll view keeps its drag tracking. Its result is returned
        // only in line mode with a single pointer, so in grid mode or during multi-touch the boxes
        // get the events.
        boolean result = super.onInterceptTouchEvent(ev);
        if (!isLine()) {
            return false;
        }
        if (ev.getPointerCount() > 1) {
            return false;
        }
        return result;
    }

    private void init() {
        mIsSnapEnable = true;
        mIsAbordTouch = false;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        // The box layout starts as a grid, which matches the snapping being turned off below.
        mSnappingBoxLayout = new SnappingBoxLayout(getContext(), TYPE_GRID);
        mScreenWidth = DifWindowUtils.getScreenWidth(getContext());
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSnappingBoxLayout.setLayoutParams(llp);

        addView(mSnappingBoxLayout);
        setSnapEnable(false);
        // On release in line mode, picks a page from the scroll offset and the last movement and
        // scrolls to it. It then consumes the event, so the scroll view's own handling of the
        // release does not run.
        OnTouchListener listener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // In grid mode, events pass through to normal scrolling.
                if (!mIsSnapEnable) return false;

                // MyGestureDetector returns false from onFling, so flings fall through to the snap
                // logic.
                if (mGestureDetector.onTouchEvent(motionEvent))
                    return true;
                // A move only records the position and lets the scroll view scroll. Any action
                // other than UP or CANCEL is passed on as well.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    mLastScrollX = getScrollX();
                    return false;
                } else if (motionEvent.getAction() != MotionEvent.ACTION_UP &&
                        motionEvent.getAction() != MotionEvent.ACTION_CANCEL)
                    return false;

                // Calculate which child to settle on.
                final int scrollX = getScrollX();
                // view is this scroll view, so a page is as wide as the view itself.
                final int itemWidth = view.getMeasuredWidth();
                // Check if this is a long swipe.
                final int swiped = scrollX - mLastScrollX;
                // Distance from the current page's left edge; a positive value means the view has
                // scrolled toward the next page.
                int intOffset = scrollX - mCurrentPageIndex * itemWidth;
                int index;
                // Example with width 1000 and current page 2. scrollX 2150 with a 5 px last move
                // stays at (2150+200)/1000 = 2. scrollX 2300 whose last move did not go more than
                // 20 px back goes to (2300+1000)/1000 = 3. scrollX 1700 whose last move was not
                // more than 20 px rightward goes to 1700/1000 = 1.
                if ((Math.abs(intOffset) <= itemWidth / 5) && (Math.abs(swiped) <= 20)) {
                    // Short swipes return to the current child.
                    index = (scrollX + itemWidth / 5) / itemWidth;
                } else {
                    // Long swipes always move to the next or previous child,
                    // no matter how far the finger has been dragged.
                    if (intOffset > 0) {
                        if (swiped >= -20) {
                            index = (scrollX + itemWidth) / itemWidth;
                        } else {
                            index = scrollX / itemWidth;
                        }
                    } else {
                        if (swiped > 20) {
                            index = (scrollX + itemWidth) / itemWidth;
                        } else {
                            index = scrollX / itemWidth;
                        }
                    }
                }
                if (index < 0) {
                    index = 0;
                }
                // Keeps index within 0..count-1 whenever the adapter has at least one item.
                if (index > mAdapter.getCount() - 1) {
                    index = mAdapter.getCount() - 1;
                }
                smoothScrollTo(itemWidth * index, 0);
                // The listener hears only real page changes, but the selection is refreshed even
                // when the page stays the same.
                if (mListener != null && index != mCurrentPageIndex) {
                    mListener.onPageChange(index);
                }
                mCurrentPageIndex = index;
                mSnappingBoxLayout.setSelectedIndex(index);
                return true;
            }
        };
        setOnTouchListener(listener);

        mGestureDetector = new GestureDetector(new MyGestureDetector());

        setFillViewport(true);
    }

    /**
     * 根据Adapter给当前HorizontalScrollView填充内容<br/>
     */
    private void constructPages() {
        // Needs mAdapter to be set; an empty adapter leaves the layout with no children.
        if (mAdapter.getCount() == 0) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View box = mAdapter.getViewAtPosition(i);
            // Only IVideoBox views get selection and callbacks. Other views are still added and
            // positioned but report nothing.
            if (box instanceof IVideoBox) {
                if (i == mCurrentPageIndex) {
                    box.setSelected(true);
                }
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
                        // In grid mode a click selects this box, while in line mode the visible
                        // page stays current. Both listener calls fire even when the index did not
                        // change.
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
                        // From grid, a double click opens this box as the line-mode page. From
                        // line mode, it returns to grid only if the box is not zoomed.
                        // onPageDoubleClick fires in every case, after any switch.
                        if (!isLine()) {
                            mCurrentPageIndex = finalI;
                            sortToLine();
                            mSnappingBoxLayout.setSelectedIndex(mCurrentPageIndex);
                            if (mListener != null)
                                mListener.onPageChange(mCurrentPageIndex);
                        } else if (!((IVideoBox) box).isZoomed())
                            sortToGrid();
                        if (mListener != null)
                            mListener.onPageDoubleClick(box, mCurrentPageIndex);
                    }
                });
            }
            mSnappingBoxLayout.addItem(box, null);
        }
        // Positions every added box for the layout's current type, then requests a new layout
        // pass.
        mSnappingBoxLayout.sort();
        mSnappingBoxLayout.requestLayout();
    }

    public boolean isLine() {
        return mIsLine;
    }

    public void sortToLine() {
        // Returns early when already in line mode, so the listener is not told twice.
        if (isLine()) return;
        mSnappingBoxLayout.sort(TYPE_LINE);
        if (mListener != null) {
            // Passes the layout's own list rather than a copy, so changes made by the listener
            // reach the layout.
            mListener.onSorted(mSnappingBoxLayout.mViews, TYPE_LINE);
        }
        setSnapEnable(true);
        setIsLine(true);
        // A -1 index, which setCurrentSelectedPageIndex accepts, is moved to the first page and
        // selected.
        if (mCurrentPageIndex == -1) {
            mCurrentPageIndex = 0;
            mSnappingBoxLayout.setSelectedIndex(0);
        }
        // Posted 300 ms later, and skipped if sortToGrid has turned snapping off in between. It
        // uses mScreenWidth as the page width, while touch snapping uses the view's measured
        // width; the two agree when the view spans the screen.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsSnapEnable) {
                    smoothScrollTo(mCurrentPageIndex * mScreenWidth, 0);
                }
            }
        }, 300);
    }

    public void sortToGrid() {
        // Turns snapping off; the scroll position and the current index stay as they are.
        if (!isLine()) return;
        mSnappingBoxLayout.sort(TYPE_GRID);
        if (mListener != null)
            mListener.onSorted(mSnappingBoxLayout.mViews, TYPE_GRID);
        setSnapEnable(false);
        setIsLine(false);
    }

    /**
     * Only stores the index; the selection highlight and the scroll position are not updated here.
     */
    public void setCurrentSelectedPageIndex(int index) {
        mCurrentPageIndex = index;
    }

    public void setSnapEnable(boolean value) {
        mIsSnapEnable = value;
    }

    public void setIsLine(boolean value) {
        mIsLine = value;
    }

    /**
     * Clears both the child views and mViews before rebuilding, because addItem appends to both
     * and old boxes would otherwise remain. mCurrentPageIndex is kept, so it decides which new box
     * starts selected.
     */
    public void setAdapter(HorizontalScrollViewAdapter adapter) {
        mAdapter = adapter;
        mSnappingBoxLayout.removeAllViews();
        mSnappingBoxLayout.mViews.clear();
        constructPages();
    }

    public void setScChangeListener(OnScChangeListener listener) {
        mListener = listener;
    }

    /**
     * 设置滚动监听
     */
    public interface OnScChangeListener {
        /**
         * Called after a snap lands on a different page, on every box click, and when a double
         * click opens line mode.
         */
        void onPageChange(int index);

        void onPageClick(View view, int index);

        /**
         * Forwards a box's zoom change together with the box that raised it.
         */
        void onZoomChange(IVideoBox box, CustomRect oldRect, CustomRect newRect);

        void onPageDoubleClick(View view, int index);

        /**
         * Called after a mode switch re-sorts the boxes, with TYPE_LINE or TYPE_GRID.
         */
        void onSorted(List<View> views, int type);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        //gesture detector 监听触摸事件
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * getViewAtPosition is called once per position on each setAdapter, and each view it returns
     * becomes a child of the box layout.
     */
    public interface HorizontalScrollViewAdapter {

        public int getCount();

        public View getViewAtPosition(int position);
    }

    /**
     * Measures its width as a quarter of the scroll view's width plus one full width per adapter
     * item, for example 1000/4 + 3 × 1000 = 3250 px for three items. It reads mAdapter, so an
     * adapter must be set before it is measured.
     */
    private class LinearLayoutInternal extends LinearLayout {
        public LinearLayoutInternal(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //重点在这里，给ScrollerViewGroup内部的viewcontent整个容器设置为像素为：屏幕宽度度乘以View的个数。
            super.onMeasure(MeasureSpec.makeMeasureSpec(SnappingScrollView.this.getMeasuredWidth() / 4 + mAdapter.getCount() * SnappingScrollView.this.getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);

        }
    }

}
