// Stand-in for the Hikvision HatomPlayer SDK (native decoders, not served): the player the video wall calls.
package com.hikvision.hatomplayer;

import android.graphics.SurfaceTexture;

import java.util.Map;

public interface HatomPlayer {
    void setSurfaceTexture(SurfaceTexture texture);

    void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback);

    void setPlayConfig(PlayConfig config);

    void setDataSource(String url, Map<String, String> headers);

    boolean start();

    boolean stop();
}
