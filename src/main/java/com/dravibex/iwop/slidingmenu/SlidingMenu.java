/*
 * Turns a horizontal scroll view into a swipe-to-reveal row. onMeasure stretches the content to
 * this view's width so the menu sits past the right edge. A drag scrolls freely, and on release
 * the row either counts as a tap or snaps open or shut at half the menu width. mIsOpen records the
 * snapped state, and openMenu goes through the enclosing list's adapter.
 */
package com.dravibex.iwop.slidingmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.dravibex.iwop.adapter.NotifyListAdapter0;

/**
 * A list row that slides left to show its menu. Its one child is a horizontal layout: first the
 * content (made as wide as this view), then the menu. Only one row of a NotifyListAdapter0 list is
 * open at a time; a tap on a closed row goes to the custom click listener.
 */
public class SlidingMenu extends HorizontalScrollView {

    public interface CustomOnClickListener {
        void onClick();
    }

    private CustomOnClickListener mCustomOnClickListener;
    /**
     * Set only by openMenu and closeMenu, so it reflects the last snap, not the live scroll
     * position.
     */
    private boolean mIsOpen;
    private float mDownX;
    private final int mTouchSlop;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCustomOnClickListener(CustomOnClickListener listener) {
        mCustomOnClickListener = listener;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        mIsOpen = false;
    }

    public void openMenu() {
        NotifyListAdapter0 adapter = getAdapter();
        if (adapter != null) {
            adapter.closeOpenMenu();
            adapter.holdOpenMenu(this);
        }
        smoothScrollTo(getMenuWidth(), 0);
        mIsOpen = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        if (wrapper != null && wrapper.getChildCount() > 0) {
            // This is done before super.onMeasure so the new width is measured; on a 1080-pixel
            // row the content becomes 1080 wide and scroll 0 shows none of the menu.
            wrapper.getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Taken here because a child that consumes ACTION_DOWN keeps it from onTouchEvent,
            // while every event passes through dispatch.
            mDownX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            super.onTouchEvent(ev);
            // Claiming DOWN keeps the later events of the gesture coming to this view.
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mDownX) < mTouchSlop) {
                if (mIsOpen) {
                    closeMenu();
                } else if (mCustomOnClickListener != null) {
                    mCustomOnClickListener.onClick();
                }
            } else if (getScrollX() > getMenuWidth() / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            // UP and CANCEL never reach super, so its own fling does not move the row after the
            // snap.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private int getMenuWidth() {
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        return wrapper == null || wrapper.getChildCount() < 2 ? 0 : wrapper.getChildAt(1).getWidth();
    }

    private NotifyListAdapter0 getAdapter() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof RecyclerView)) {
            p = p.getParent();
        }
        if (p != null && ((RecyclerView) p).getAdapter() instanceof NotifyListAdapter0) {
            return (NotifyListAdapter0) ((RecyclerView) p).getAdapter();
        }
        return null;
    }
}
