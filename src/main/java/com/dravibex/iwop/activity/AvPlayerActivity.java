/*
 * An activity that plays a single video in a player view. initView turns off the player's float
 * window through the global config, builds a model with a fixed title and sample URL, and starts
 * playback; the player callbacks only log. onResume and onPause are forwarded to the player view,
 * and onDestroy releases it along with the other player objects when they are non-null.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.tencent.liteav.demo.play.SuperPlayerExtView;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class AvPlayerActivity extends AppBaseActivity {
    private SuperPlayerExtView mPlayerView;

    private TXVodPlayer mVodPlayer;
    private TXCloudVideoView mTxVideoView;

    private static final String TAG = "AVPlayerActivity";
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AvPlayerActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null)
            mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null)
            mPlayerView.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            // The view is released before its player is reset.
            mPlayerView.release();
            mPlayerView.resetPlayer();
        }
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        if (mTxVideoView != null) {
            mTxVideoView.onDestroy();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initVar() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_av_player);
        setGioPageVariable("视频播放");
        mPlayerView = (SuperPlayerExtView) findViewById(R.id.view_player);

        mPlayerView.setPlayerViewCallback(new SuperPlayerExtView.PlayerViewCallback() {
            @Override
            public void hideViews() {
                Logger.i(1, "hideViews");
            }

            @Override
            public void showViews() {
                Logger.i(1, "showViews");
            }

            @Override
            public void onQuit(int playMode) {
                Logger.i(1, "playMode:" + playMode);
            }
        });

        SuperPlayerModel model = new SuperPlayerModel();
        // A field on a shared singleton, so it applies to every player that reads this config, not
        // just this screen.
        SuperPlayerGlobalConfig.getInstance().enableFloatWindow = false;
        model.title = "测试视频";
        model.videoURL = "http://media-store.example/app/sample/sample-video.mp4";
        mPlayerView.playWithMode(model);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }


}
