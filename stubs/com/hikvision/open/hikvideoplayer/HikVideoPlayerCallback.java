// Stand-in for the Hikvision HikVideoPlayer SDK: the player's status callback.
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {
    enum Status { SUCCESS, FAILED, EXCEPTION, FINISH }

    void onPlayerStatus(Status status, int errorCode);
}
