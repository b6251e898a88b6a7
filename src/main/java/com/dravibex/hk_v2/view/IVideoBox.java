/*
 * SnappingScrollView gives boxes that implement this their click and zoom listeners, and it reads
 * isZoomed before a double click returns the layout to grid.
 */
package com.dravibex.hk_v2.view;

import com.dravibex.hk_v2.surface.OnHikZoomListener;

public interface IVideoBox {
    /**
     * 是否放大
     */
    boolean isZoomed();

    /**
     * 设置放大缩小回调监听
     */
    void setOnZoomListener(OnHikZoomListener listener);
}
