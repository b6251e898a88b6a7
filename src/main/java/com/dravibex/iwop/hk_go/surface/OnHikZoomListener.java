/*
 * Receives single clicks, double clicks and zoom changes reported as old and new CustomRect.
 */
package com.dravibex.iwop.hk_go.surface;

import android.view.View;

import com.hikvision.sdk.net.bean.CustomRect;

public interface OnHikZoomListener {
    void onClick(View view);

    void onDoubleClick(View view);

    public void onZoomChange(CustomRect oldRect, CustomRect newRect);
}
