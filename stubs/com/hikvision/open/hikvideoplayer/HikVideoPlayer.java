// Stand-in for the Hikvision HikVideoPlayer SDK (native, not served).
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;

public interface HikVideoPlayer {
    void setSurfaceTexture(SurfaceTexture texture);

    /** Blocks while the stream opens; false when it cannot be played (see getLastError). */
    boolean startRealPlay(String url, HikVideoPlayerCallback callback);

    boolean stopPlay();

    int getLastError();
}
