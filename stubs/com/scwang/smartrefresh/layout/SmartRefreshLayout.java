// Stand-in for SmartRefreshLayout 1.0.x ("Loadmore" spelling): built on the support library's
// SwipeRefreshLayout, it hosts the list, reports a pull-down as refresh and reaching the end of
// the list as load-more, until finishRefresh/finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mLoading;
    private boolean mLoadmoreFinished;
    private final Runnable mStopLoading = () -> mLoading = false;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Named in full: the inherited SwipeRefreshLayout.OnRefreshListener would shadow an import.
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadmore() {
        finishLoadmore(0);
    }

    public void finishLoadmore(int delayed) {
        removeCallbacks(mStopLoading);
        postDelayed(mStopLoading, delayed);
    }

    /**
     * The success flag is ignored; the library's footer also shows that loading failed.
     */
    public void finishLoadmore(boolean success) {
        finishLoadmore(0);
    }

    /** True when all is loaded: load-more is no longer reported. */
    public void setLoadmoreFinished(boolean finished) {
        mLoadmoreFinished = finished;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> checkLoadmore(v));
    }

    /** Reports load-more when the hosted list has been scrolled to its end. */
    private void checkLoadmore(View content) {
        if (mLoadmoreListener == null || mLoading || mLoadmoreFinished || isRefreshing()) {
            return;
        }
        if (content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            mLoading = true;
            mLoadmoreListener.onLoadmore(this);
        }
    }
}
