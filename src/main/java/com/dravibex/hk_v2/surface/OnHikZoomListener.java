/*
 * Callbacks that a zoomable video box raises for zoom changes, single clicks and double clicks.
 */
package com.dravibex.hk_v2.surface;

import android.view.View;

import com.dravibex.hk_v2.utils.CustomRect;

public interface OnHikZoomListener {
    void onZoomChange(CustomRect oldRect, CustomRect newRect);

    void onClick(View view);

    void onDoubleClick(View view);
}
