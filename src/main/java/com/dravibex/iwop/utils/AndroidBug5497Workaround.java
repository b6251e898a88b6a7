/*
 * Watches the layout of an activity's content view and reports height changes that look like an
 * on-screen keyboard to a listener. assistActivity builds an instance that registers itself as a
 * global layout listener on the first child of the content frame, and that registration is what
 * keeps the instance alive. On each layout pass, the height of the visible window frame is
 * compared with the last height seen. Only a change leads to a callback, which carries either the
 * covered height or zero.
 */
package com.dravibex.iwop.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.daldenix.utils.Logger;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private OnUsableHeightChangeListener mListener;

    public static void assistActivity(Activity activity, OnUsableHeightChangeListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    /**
     * The activity's content view must already be set, because child 0 of the content frame is
     * read here.
     */
    private AndroidBug5497Workaround(Activity activity, OnUsableHeightChangeListener listener) {
        this.mListener = listener;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always reports.
        if (usableHeightNow != usableHeightPrevious) {
            // The baseline is the root view height minus 200 px. Example: a root of 2000 gives
            // 1800, and a visible height of 1000 gives a difference of 800, which is above 450, so
            // onChange(800) is called. A visible height of 1750 gives 50, so onChange(0) is
            // called.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - 200;
            Logger.i(1, "usableHeightSansKeyboard", usableHeightSansKeyboard);

            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                mListener.onChange(heightDifference);
            } else {
                mListener.onChange(0);
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        // The usable height is the visible window frame from its top edge to its bottom edge.
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        Logger.i(1, "r.bottom", r.bottom);
        //表示高度
        return (r.bottom - r.top);
    }

    public interface OnUsableHeightChangeListener {
        public void onChange(int height);
    }
}
