/*
 * Video box contract: register a zoom listener and ask whether it is zoomed.
 */
package com.dravibex.iwop.hk_go.view;

import com.dravibex.iwop.hk_go.surface.OnHikZoomListener;

public interface IVideoBox {

    void setOnZoomListener(OnHikZoomListener onZoomListener);

    boolean isZoomed();
}
