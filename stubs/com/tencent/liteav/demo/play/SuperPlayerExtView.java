// Stand-in for the Tencent LiteAV SuperPlayer UI module (its source is not in the project; the LiteAV
// SDK is not served): the title bar over a VideoView (android.media.MediaPlayer). A tap on the
// picture switches window and full screen; a tap on the title bar goes back.
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class SuperPlayerExtView extends FrameLayout {
    private static final int PLAY_MODE_WINDOW = 1;
    private static final int PLAY_MODE_FULLSCREEN = 2;

    private final VideoView mVideoView;
    private final TextView mTitleView;
    private PlayerViewCallback mCallback;
    private int mPlayMode = PLAY_MODE_WINDOW;
    private boolean mPlaying;

    public interface PlayerViewCallback {
        void hideViews();

        void showViews();

        void onQuit(int playMode);
    }

    public SuperPlayerExtView(Context context) {
        this(context, null);
    }

    public SuperPlayerExtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(context);
        mVideoView.setOnClickListener(v -> requestPlayMode(mPlayMode == PLAY_MODE_WINDOW ? PLAY_MODE_FULLSCREEN : PLAY_MODE_WINDOW));
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setPadding(24, 24, 24, 24);
        mTitleView.setOnClickListener(v -> {
            if (mPlayMode == PLAY_MODE_FULLSCREEN) {
                requestPlayMode(PLAY_MODE_WINDOW);
            } else if (mCallback != null) {
                mCallback.onQuit(mPlayMode);
            }
        });
        addView(mTitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setPlayerViewCallback(PlayerViewCallback callback) {
        mCallback = callback;
    }

    public void playWithMode(SuperPlayerModel model) {
        mTitleView.setText("‹ " + model.title);
        mVideoView.setVideoURI(Uri.parse(model.videoURL));
        mVideoView.start();
        mPlaying = true;
    }

    public void onResume() {
        if (mPlaying) {
            mVideoView.start();
        }
    }

    public void onPause() {
        mVideoView.pause();
    }

    public void release() {
        mVideoView.stopPlayback();
    }

    public void resetPlayer() {
        mPlaying = false;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    public void requestPlayMode(int playMode) {
        if (playMode == mPlayMode) {
            return;
        }
        mPlayMode = playMode;
        boolean full = playMode == PLAY_MODE_FULLSCREEN;
        setSystemUiVisibility(full ? SYSTEM_UI_FLAG_FULLSCREEN : 0);
        if (mCallback != null) {
            if (full) {
                mCallback.hideViews();
            } else {
                mCallback.showViews();
            }
        }
    }
}
