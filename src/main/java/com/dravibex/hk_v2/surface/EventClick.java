/*
 * Immutable record of a click on a view; clickType is expected to be CLICK_SINGLE or CLICK_DOUBLE,
 * but the constructor does not check it.
 */
package com.dravibex.hk_v2.surface;

import android.view.View;

public class EventClick {
    public static final int CLICK_SINGLE = 1;
    public static final int CLICK_DOUBLE = 2;
    public final int clickType;
    public final View parent;

    public EventClick(View parent, int clickType) {
        this.clickType = clickType;
        this.parent = parent;
    }
}
