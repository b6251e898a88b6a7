// Stand-in for the bilibili boxing-impl library: the viewer's pager.
package com.bilibili.boxing_impl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Touch interception is plain ViewPager here; the library's pager catches the
 * IllegalArgumentException a zoomed page can throw.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
