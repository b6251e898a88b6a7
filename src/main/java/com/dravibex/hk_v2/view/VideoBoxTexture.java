/*
 * Builds one video cell for a camera grid. It stacks a black backdrop, a zoomable texture view
 * that receives the picture, an inflated controller with add, play and progress views, and a
 * bottom name label. play() records the camera, switches to loading and starts a player on a
 * background thread. Player status reports are moved to the main thread and mapped onto four
 * display states, and each state decides which controller view is visible. play() and stop() share
 * a request counter so that a late background task cannot undo a newer request.
 */
package com.dravibex.hk_v2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.hikvision.hatomplayer.DefaultHatomPlayer;
import com.hikvision.hatomplayer.HatomPlayer;
import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.entityV2.VmCameraBean;
import com.dravibex.hk_v2.surface.CustomHikTextureView;
import com.dravibex.hk_v2.surface.OnHikZoomListener;
import com.dravibex.hk_v2.utils.CustomRect;

/**
 * 视频播放和 摄像头列表的 最小的基础单位，布局为视频prg视图+控制条view
 * 使用textureView，不使用动态监听窗口，因此在界面pause或者切换时要stop
 */
public class VideoBoxTexture extends FrameLayout implements IVideoBox, TextureView.SurfaceTextureListener {

    // 视频画面状态
    public static final int STATE_PREPARE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FAIL = 3;
    public static final int STATE_PLAYING = 4;

    private Context mContext;
    private VideoConfig mVideoConfig;
    private int mIndex;

    private CustomHikTextureView mSV;
    private TextView mTvCam;
    private View mViewAddCam;
    private View mViewPlay;
    private View mPrg;

    private OnHikZoomListener mZoomListener;
    private VideoBoxCallback mCallback;
    private int mColor;
    /**
     * Holds the last STATE_* value passed to setState, written even when the matching view update
     * is only posted.
     */
    private int mState;

    private VmCameraBean mCameraNode;
    /**
     * -1 means no shared connection: play() returns right after showing loading while this is
     * negative, and resumePlay() resets it to -1.
     */
    private int mLiveCountIndex = -1;

    /**
     * One player per cell, created in init(); its monitor serializes the background start and stop
     * tasks.
     */
    private HatomPlayer mPlayer;

    // 播放/停止请求序号，后台线程在 mPlayer 上同步后据此判断请求是否已过期
    private volatile int mPlaySeq;
    /**
     * Sequence of the last play request that actually reached start(). stop() tasks read it so
     * that a stop issued before a newer start is ignored; it is read and written only inside
     * synchronized(mPlayer).
     */
    private int mStartedSeq;


    public VmCameraBean getCameraNode() {
        return mCameraNode;
    }

    public void setCameraNode(VmCameraBean camera) {
        this.mCameraNode = camera;
    }

    public VideoBoxTexture(Context context) {
        super(context);
        init();
    }

    private void init() {
        mVideoConfig = new VideoConfig();
        //初始化画面区域
        FrameLayout.LayoutParams vg = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 2 px padding below lets this view's own background show as a frame around the
        // picture, which setSelected() colors.
        setLayoutParams(vg);
        // 把视频画面留出边框
        this.setPadding(2, 2, 2, 2);

        // surface 设置点击事件回调
        mSV = new CustomHikTextureView(getContext());
        ViewGroup.LayoutParams svParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSV.setLayoutParams(svParams);
        // Touches on the texture view reach whatever listener setOnZoomListener stored, through
        // SvTouchCallback.
        mSV.setOnZoomListener(new SvTouchCallback());

        // backView
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(viewParams);
        // Children draw in the order they are added, so the black backdrop sits under the texture
        // view, and the controller and label added later lie on top.
        addView(view);

        addView(mSV);

        // controller
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_controller, this);
        mViewAddCam = v.findViewById(R.id.iv_add_cam);
        mViewAddCam.setOnClickListener(new ClickAdd());
        mViewPlay = v.findViewById(R.id.iv_play_cam);
        mViewPlay.setOnClickListener(new ClickPlay());
        mPrg = v.findViewById(R.id.prg_video);

        //摄像头名称
        mTvCam = new TextView(this.getContext());
        FrameLayout.LayoutParams txParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txParams.gravity = Gravity.BOTTOM;
        mTvCam.setLayoutParams(txParams);
        mTvCam.setPadding(32, 12, 0, 12);
        // 背景半透明
        mTvCam.setBackgroundColor(Color.argb(100, 0, 0, 0));
        mTvCam.setTextColor(Color.WHITE);
        addView(mTvCam);
        // 选中时的边框颜色
        mColor = Color.parseColor("#e48f28");

        // 初始化海康player
        mPlayer = new DefaultHatomPlayer();
    }

    // 获取画面所在的textureView
    public TextureView getSurfaceView() {
        return mSV;
    }

    // 设置自己的Index，传递窗口更改
    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    // 全局传递结构
    public void setVideoConfig(VideoConfig videoConfig) {
        // Keeps the passed object itself, so later Updater calls and play() write into the
        // caller's instance.
        this.mVideoConfig = videoConfig;
    }

    public VideoConfig getVideoConfig() {
        // Recreates a default config (level 3) if null was set. Updater, play() and resumePlay()
        // read the field directly and do not pass through this check.
        if (mVideoConfig == null) mVideoConfig = new VideoConfig();//prohibit error
        return mVideoConfig;
    }

    /**
     * Returns a chainable writer over the current config, e.g.
     * UpdateConfig().sdLevel(1).camName(name).
     */
    public Updater UpdateConfig() {
        return new Updater();
    }

    public class Updater {
        public Updater sdLevel(int sdLevel) {
            VideoBoxTexture.this.mVideoConfig.mSdLevel = sdLevel;
            return this;
        }

        public Updater camName(String camName) {
            VideoBoxTexture.this.mVideoConfig.mCameName = camName;
            return this;
        }

        public Updater isZoomEnable(boolean isZoomEnable) {
            VideoBoxTexture.this.mVideoConfig.mIsZoomEnable = isZoomEnable;
            // Zoom enable is the only setting pushed straight to the view; the other two are only
            // stored in the config.
            mSV.setZoomEnable(isZoomEnable);
            return this;
        }
    }

    /**
     * 最顶层是个特殊的textureView，因此固定外部接口，内部由textureView处理
     **/

    @Override
    public void setOnZoomListener(OnHikZoomListener zoomListener) {
        this.mZoomListener = zoomListener;
    }

    @Override
    public boolean isZoomed() {
        return mSV.isZoomed();
    }

    public void zoomBack() {
        mSV.zoomBack();
    }

    public void setCallback(VideoBoxCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // mColor fills the padded border; 0 is transparent and removes it.
            setBackgroundColor(mColor);
        } else {
            setBackgroundColor(0);
        }
    }

    public interface VideoBoxCallback {
        void onVideoAddClick(View v, int index);

        void onVideoStateChange(int state);
    }

    // 由父层传递过来，一同播放
    public int getLiveCountIndex() {
        return mLiveCountIndex;
    }

    public void setLiveCountIndex(int liveCountIndex) {
        this.mLiveCountIndex = liveCountIndex;
    }

    // 停止播放，在后台线程中停止播放器
    public void stop() {
        // The increment happens on the calling thread, so any play task still waiting for the lock
        // sees its sequence superseded and returns without starting.
        final int seq = ++mPlaySeq;
        DifWorker.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlayer) {
                    // Example: play gets seq 1 and stop gets seq 2. If play's thread already
                    // started, mStartedSeq 1 < 2 and the player stops. If this runs first, play's
                    // thread then sees 1 != 2 and skips. If a later play with seq 3 has already
                    // started, 3 < 2 fails and this older stop leaves it running.
                    if (mStartedSeq < seq && getLiveCountIndex() >= 0) {
                        mPlayer.stop();
                    }
                }
            }
        });
    }

    // 恢复播放时用到
    public void resumePlay() {
        // This check accepts any non-negative index, matching play().
        if (mLiveCountIndex >= 0 && mCameraNode != null && mSV != null) {
            // Replays the stored camera at the config's level. Otherwise the cell returns to its
            // empty state showing the add button, and forgets the camera and the connection index.
            play(mLiveCountIndex, mCameraNode, mSV, mVideoConfig.mSdLevel);
        } else {
            setState(STATE_PREPARE);
            setCameraNode(null);
            mLiveCountIndex = -1;
        }
    }

    // 开始播放
    public void play(int liveCountIndex, final VmCameraBean cameraBean, TextureView surface, final int sdLevel) {
        // 记录，一个窗口的信息
        setState(STATE_LOADING);
        // Camera and loading state are recorded before the index check. The check reads the field
        // set by setLiveCountIndex, not the liveCountIndex argument, so with that field negative
        // the cell stays in loading and nothing starts.
        setCameraNode(cameraBean);

        // 记录共同，一个共用播放的连接号，小于0时不播放
        if (mLiveCountIndex < 0) return;
        // 记录每个独特，cameraName和sdLevel
        mVideoConfig.mCameName = cameraBean.mName;
        mVideoConfig.mSdLevel = sdLevel;

        // getSurfaceTexture() returns null until the view's surface is available, and the texture
        // is taken here at call time.
        mPlayer.setSurfaceTexture(surface.getSurfaceTexture());

        // Callback, config, data source and start run on a fresh thread each call, serialized on
        // the player; a request superseded by a later play() or stop() is skipped.
        final int seq = ++mPlaySeq;
        // A new thread per request, whereas stop() uses DifWorker; the lock on mPlayer keeps two
        // setups, or a setup and a stop, from interleaving.
        new Thread(new Runnable() {
            @Override
            public void run() {
              synchronized (mPlayer) {
                // Checked after the lock is acquired, so a play() or stop() issued while this task
                // waited makes it return untouched.
                if (seq != mPlaySeq) return;
                mPlayer.setPlayStatusCallback(new PlayCallback.PlayStatusCallback() {
                    @Override
                    public void onPlayerStatus(PlayCallback.Status st, String errorCode) {
                        // Status reports may arrive on a player thread, so PlayerStatus moves them
                        // to the main thread.
                        VideoBoxTexture.this.PlayerStatus(st, errorCode);
                        Logger.i("dd");
                    }
                });

                PlayConfig playConfig = new PlayConfig();
                // 硬解
                playConfig.hardDecode = true;
                // 私有数据
                playConfig.privateData = true;
                // 应用到播放器
                mPlayer.setPlayConfig(playConfig);

                // 开始播放
                mPlayer.setDataSource(cameraBean.mUrl, null);
                mPlayer.start();
                // Recorded only after start() returns, so a stop() with a smaller seq that runs
                // afterwards no longer stops this playback.
                mStartedSeq = seq;
              }
            }
        }).start();


        // update camera name
        setCamName(cameraBean.mName);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    // 切换状态时，更改信息
    public void setState(final int state) {
        // PREPARE shows only the add button, FAIL only the play button, LOADING only the progress
        // view, and PLAYING none; any other value leaves visibility unchanged.
        mState = state;

        if (DifWorker.isInMainThread()) {
            switch (state) {
                case STATE_PREPARE:
                    mViewAddCam.setVisibility(View.VISIBLE);
                    mViewPlay.setVisibility(View.GONE);
                    mPrg.setVisibility(View.GONE);
                    break;
                case STATE_FAIL:
                    mViewAddCam.setVisibility(View.GONE);
                    mViewPlay.setVisibility(View.VISIBLE);
                    mPrg.setVisibility(View.GONE);
                    break;
                case STATE_LOADING:
                    mViewAddCam.setVisibility(View.GONE);
                    mViewPlay.setVisibility(View.GONE);
                    mPrg.setVisibility(View.VISIBLE);
                    break;
                case STATE_PLAYING:
                    mViewAddCam.setVisibility(View.GONE);
                    mViewPlay.setVisibility(View.GONE);
                    mPrg.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Off the main thread the same mapping is posted, because views may only be changed on
            // the thread that owns them.
            post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case STATE_PREPARE:
                            mViewAddCam.setVisibility(View.VISIBLE);
                            mViewPlay.setVisibility(View.GONE);
                            mPrg.setVisibility(View.GONE);
                            break;
                        case STATE_FAIL:
                            mViewAddCam.setVisibility(View.GONE);
                            mViewPlay.setVisibility(View.VISIBLE);
                            mPrg.setVisibility(View.GONE);
                            break;
                        case STATE_LOADING:
                            mViewAddCam.setVisibility(View.GONE);
                            mViewPlay.setVisibility(View.GONE);
                            mPrg.setVisibility(View.VISIBLE);
                            break;
                        case STATE_PLAYING:
                            mViewAddCam.setVisibility(View.GONE);
                            mViewPlay.setVisibility(View.GONE);
                            mPrg.setVisibility(View.GONE);
                            break;
                    }
                }
            });
        }
    }

    private class ClickAdd implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Reports the tapped cell by its mIndex, so the host can pick a camera for that slot.
            if (mCallback != null) mCallback.onVideoAddClick(view, mIndex);
        }
    }

    private class ClickPlay implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCameraNode != null) {
                // Retries with the stored camera and the current level, and still stops at the
                // loading state while the connection index is negative.
                play(mLiveCountIndex, mCameraNode, mSV, getVideoConfig().mSdLevel);
            }
        }
    }

    private void setCamName(final String name) {
        if (mTvCam == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                mTvCam.setText(name);
            }
        });
    }

    private class SvTouchCallback implements OnHikZoomListener {

        @Override
        public void onZoomChange(CustomRect rectScr, CustomRect rectDst) {
            // Forwards without a null check, so setOnZoomListener must be called before the
            // texture view reports any touch.
            mZoomListener.onZoomChange(rectScr, rectDst);
        }

        @Override
        public void onClick(View v) {
            mZoomListener.onClick(v);
        }

        @Override
        public void onDoubleClick(View v) {
            mZoomListener.onDoubleClick(v);
        }
    }

    private void showPrg() {
        if (mPrg == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                mPrg.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hidePrg() {
        if (mPrg == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                mPrg.setVisibility(View.GONE);
            }
        });
    }

    // 在主线程中处理播放状态
    private void PlayerStatus(final PlayCallback.Status st, final String s) {
        if (DifWorker.isInMainThread()) {
            // The error code is not passed on; 0 fills the unused second parameter.
            checkPlayState(st, 0);
        } else {
            mViewPlay.post(new Runnable() {
                @Override
                public void run() {
                    checkPlayState(st, 0);
                }
            });
        }
    }

    // 根据播放器状态更新界面
    private void checkPlayState(PlayCallback.Status st, int sStatus) {
        // SUCCESS also keeps the screen on. FAILED marks the view not playing but leaves the
        // player alone, while EXCEPTION and every other status also stop the player.
        switch (st) {
            case SUCCESS:
                setState(STATE_PLAYING);
                mSV.setKeepScreenOn(true);
                break;
            case FAILED:
                setState(STATE_FAIL);
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
                break;
            case EXCEPTION:
                setState(STATE_FAIL);
                mPlayer.stop();
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
                break;
            default:
                setState(STATE_FAIL);
                mPlayer.stop();
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
                break;
        }
    }


}
