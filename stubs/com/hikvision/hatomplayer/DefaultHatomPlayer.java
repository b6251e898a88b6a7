// Stand-in for the Hikvision HatomPlayer SDK: plays the stream URL through android.media.MediaPlayer
// and reports SUCCESS or FAILED, later EXCEPTION or FINISH, to the status callback.
package com.hikvision.hatomplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.util.Map;

public class DefaultHatomPlayer implements HatomPlayer {
    private SurfaceTexture mTexture;
    private PlayCallback.PlayStatusCallback mCallback;
    private String mUrl;
    private MediaPlayer mPlayer;

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        mTexture = texture;
    }

    @Override
    public void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback) {
        mCallback = callback;
    }

    /** MediaPlayer picks its decoder itself and draws no private data, so nothing here applies. */
    @Override
    public void setPlayConfig(PlayConfig config) {
    }

    /** The callers give no headers. */
    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        mUrl = url;
    }

    /** Blocks while the stream is prepared; call it off the main thread. */
    @Override
    public synchronized boolean start() {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            if (mTexture != null) {
                player.setSurface(new Surface(mTexture));
            }
            player.setOnErrorListener((mp, what, extra) -> {
                report(PlayCallback.Status.EXCEPTION, String.valueOf(what));
                return true;
            });
            player.setOnCompletionListener(mp -> report(PlayCallback.Status.FINISH, "-1"));
            player.setDataSource(mUrl);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            report(PlayCallback.Status.FAILED, String.valueOf(MediaPlayer.MEDIA_ERROR_UNKNOWN));
            return false;
        }
        mPlayer = player;
        report(PlayCallback.Status.SUCCESS, "-1");
        return true;
    }

    @Override
    public synchronized boolean stop() {
        if (mPlayer == null) {
            return false;
        }
        mPlayer.release();
        mPlayer = null;
        return true;
    }

    private void report(PlayCallback.Status status, String errorCode) {
        if (mCallback != null) {
            mCallback.onPlayerStatus(status, errorCode);
        }
    }
}
