/*
 * Immutable value that pairs the clicked view with a click kind, CLICK_SINGLE or CLICK_DOUBLE.
 */
package com.dravibex.iwop.hk_go.surface;

import android.view.View;

public class EventClick {
    public static final int CLICK_SINGLE = 1;
    public static final int CLICK_DOUBLE = 2;

    public final View parent;
    public final int clickType;

    public EventClick(View v, int clickType) {
        this.clickType = clickType;
        this.parent = v;
    }
}
