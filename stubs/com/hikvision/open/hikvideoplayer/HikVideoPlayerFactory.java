// Stand-in for the Hikvision HikVideoPlayer SDK: its player plays through the HatomPlayer stand-in
// (android.media.MediaPlayer).
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;

import com.hikvision.hatomplayer.DefaultHatomPlayer;
import com.hikvision.hatomplayer.PlayCallback;

public class HikVideoPlayerFactory {
    public static HikVideoPlayer provideHikVideoPlayer() {
        return new Player();
    }

    private static class Player implements HikVideoPlayer {
        private final DefaultHatomPlayer mPlayer = new DefaultHatomPlayer();
        private int mLastError;

        @Override
        public void setSurfaceTexture(SurfaceTexture texture) {
            mPlayer.setSurfaceTexture(texture);
        }

        @Override
        public boolean startRealPlay(String url, HikVideoPlayerCallback callback) {
            mPlayer.setDataSource(url, null);
            mPlayer.setPlayStatusCallback((status, errorCode) -> {
                mLastError = Integer.parseInt(errorCode);
                // a failed start is told by the result, as the caller expects
                if (status != PlayCallback.Status.FAILED) {
                    callback.onPlayerStatus(HikVideoPlayerCallback.Status.valueOf(status.name()), mLastError);
                }
            });
            return mPlayer.start();
        }

        @Override
        public boolean stopPlay() {
            return mPlayer.stop();
        }

        @Override
        public int getLastError() {
            return mLastError;
        }
    }
}
