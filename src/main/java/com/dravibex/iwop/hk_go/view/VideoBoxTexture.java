/*
 * Shows one camera's live stream on a texture view inside a tile. It layers an add button, a
 * replay button, a progress view and a camera-name label over the video. play() moves the tile to
 * the loading state, binds the Hik player to the texture's SurfaceTexture and starts the stream on
 * a new thread. The player reports back through onPlayerStatus, which moves to the main thread and
 * maps the result to the playing or failed state. The live count index gates play, resumePlay and
 * stop, and the Updater writes settings into the shared VideoConfig.
 */
package com.dravibex.iwop.hk_go.view;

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
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.hikvision.sdk.net.bean.CustomRect;
import com.dravibex.iwop.hk_go.R;
import com.dravibex.iwop.hk_go.entityV2.VmCameraBean;
import com.dravibex.iwop.hk_go.surface.CustomHikTextureView;
import com.dravibex.iwop.hk_go.surface.OnHikZoomListener;

/*
 * 拥有视频展示功能及播放功能的视频盒子
 * */
public class VideoBoxTexture extends FrameLayout implements IVideoBox, HikVideoPlayerCallback, TextureView.SurfaceTextureListener {

    /*
     * 虚位状态 //图片+号
     * 加载状态 //图片加载圆圈
     * 失败状态 //tip加载失败+重播按钮
     * */
    public static final int STATE_PREPARE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FAIL = 3;
    public static final int STATE_PLAYING = 4;

    private Context mContext;
    private CustomHikTextureView mSV;


    /**
     * Camera being shown; its mName labels the tile and its mUrl is handed to the player.
     */
    private VmCameraBean mCameraNode;

    /**
     * Single player created in init and reused for every play, stop and retry of this tile.
     */
    private HikVideoPlayer mPlayer;

    /**
     * SvTouchCallback calls this for every gesture, so it has to be set before the texture view
     * receives touches.
     */
    private OnHikZoomListener mZoomListener;
    /**
     * 视频设置参数
     */
    private VideoConfig mVideoConfig;
    /**
     * 默认为监控点默认名字
     */
    private TextView mTvCam;

    private VideoBoxCallback mCallback;
    private int mIndex;

    private View mViewAddCam;
    private View mViewPlay;
    private View mPrg;
    /**
     * Last value passed to setState.
     */
    private int mState;

    /**
     * Background color used by setSelected; with the 2-pixel padding it shows as a frame around
     * the video.
     */
    private int mColor;

    /**
     * -1 means unassigned: play returns before starting the stream and stop does nothing while it
     * is negative, and resumePlay needs it above zero.
     */
    private int mLiveCountIndex = -1; //视频播放序列 从1开始

    public VideoBoxTexture(Context context) {
        super(context);
        init();
    }


    /**
     * Children are added back to front: black background, texture view, controller overlay and
     * finally the name label, so the controls and label draw over the video.
     */
    private void init() {

        mVideoConfig = new VideoConfig();
        LayoutParams lpBox = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lpBox);

        // The padding insets every child, leaving a 2-pixel border where the selection color from
        // setSelected shows through.
        setPadding(2, 2, 2, 2);
        mSV = new CustomHikTextureView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSV.setLayoutParams(lp);
        // Gestures on the texture view are relayed through SvTouchCallback to the listener set
        // with setOnZoomListener.
        mSV.setOnZoomListener(new SvTouchCallback());

        View viewBg = new View(getContext());
        ViewGroup.LayoutParams lpBg = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewBg.setBackgroundColor(Color.BLACK);
        viewBg.setLayoutParams(lpBg);

        addView(viewBg);
        addView(mSV);

        // Inflating with this box as root attaches the controller layout and returns the box
        // itself, so the lookups below search the whole box.
        View viewController = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_controller, this);

        mViewAddCam = viewController.findViewById(R.id.iv_add_cam);
        mViewAddCam.setOnClickListener(new ClickAdd());

        mViewPlay = viewController.findViewById(R.id.iv_play_cam);
        mViewPlay.setOnClickListener(new ClickPlay());

        mPrg = viewController.findViewById(R.id.prg_video);

        mTvCam = new TextView(getContext());
        FrameLayout.LayoutParams lpTvCam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpTvCam.gravity = Gravity.BOTTOM;
        mTvCam.setLayoutParams(lpTvCam);
        mTvCam.setPadding(32, 12, 0, 12);
        mTvCam.setBackgroundColor(Color.argb(100, 0, 0, 0));
        mTvCam.setTextColor(Color.WHITE);
        addView(mTvCam);
        mColor = Color.parseColor("#e48f28");

        // The player is created once here; play later attaches it to the texture view's
        // SurfaceTexture.
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
    }


    public VmCameraBean getCameraNode() {
        return mCameraNode;
    }

    public void setCameraNode(VmCameraBean cameraNode) {
        mCameraNode = cameraNode;
    }

    public TextureView getSurfaceView() {
        return mSV;
    }

    /*
     * 设置后自行保持创建viewbox时顺序
     * */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        mVideoConfig = videoConfig;
    }

    public VideoConfig getVideoConfig() {
        // setVideoConfig may have stored null, so a default config is created lazily here.
        if (mVideoConfig == null) {
            mVideoConfig = new VideoConfig();
        }
        return mVideoConfig;
    }

    public Updater UpdateConfig() {

        // Each call returns a new Updater, but all of them write into the same current
        // mVideoConfig, so calls chain, e.g. UpdateConfig().sdLevel(1).isZoomEnable(true).
        return new Updater();
    }

    @Override
    public void setOnZoomListener(OnHikZoomListener listener) {
        this.mZoomListener = listener;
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

    /*
     * 显示选中样式
     * */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The framework call above keeps the selected flag; this paints the highlight that shows
        // through the padding.
        if (selected) {
            setBackgroundColor(mColor);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

    }

    public int getLiveCountIndex() {
        return mLiveCountIndex;
    }

    public void setLiveCountIndex(int liveCountIndex) {
        mLiveCountIndex = liveCountIndex;
    }

    /*
     * 根据视频条件尝试停止视频
     * */
    public void stop() {
        // The stop call runs on DifWorker's task executor rather than the calling thread; it is
        // skipped while no live count index is assigned, and the overlay state is left unchanged.
        DifWorker.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                if (getLiveCountIndex() >= 0) {
                    if (mPlayer.stopPlay()) {
                        Logger.i(1, "stop success");
                    }
                }
            }
        });
    }

    public void resumePlay() {
        // Restarts the stored camera only when the index is positive (play itself accepts zero);
        // otherwise the tile is reset to the empty add state with no camera and index -1.
        if (mLiveCountIndex > 0 && mCameraNode != null && mSV != null) {
            play(mLiveCountIndex, mCameraNode, mSV, mVideoConfig.mSdLevel);
        } else {
            setState(VideoBoxTexture.STATE_PREPARE);
            setCameraNode(null);
            mLiveCountIndex = -1;
        }
    }

    public void play(int position, VmCameraBean cameraNode, TextureView surfaceView, int sdLevel) {
        Logger.i(1, "position:" + position);
        setState(VideoBoxTexture.STATE_LOADING);
        setCameraNode(cameraNode);

        // The loading overlay and camera node are set before this check, so with a negative index
        // the tile keeps its loading view and node but no stream is started.
        if (mLiveCountIndex < 0) {
            return;
        }

        // Name and quality level are copied into the config so ClickPlay can replay at the same
        // level.
        mVideoConfig.mCameName = cameraNode.mName;
        mVideoConfig.mSdLevel = sdLevel;

        // The player is bound to the given view's current SurfaceTexture before the stream is
        // opened.
        mPlayer.setSurfaceTexture(surfaceView.getSurfaceTexture());
        // startRealPlay runs on a new thread so the calling thread is not held while the stream
        // opens; results arrive later through onPlayerStatus with this box as callback, and a
        // false return is reported as FAILED with the player's last error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i(1, "play!");
                if (!mPlayer.startRealPlay(cameraNode.mUrl, VideoBoxTexture.this)) {
                    onPlayerStatus(Status.FAILED, mPlayer.getLastError());
                }
            }
        }).start();
        // The label change is posted, so it is applied on the UI thread after this call returns.
        setCamName(cameraNode.mName);
    }

    public void setState(int state) {
        // Records the state, then shows the matching overlay: PREPARE shows only the add button,
        // LOADING only the progress view, FAIL only the replay button and PLAYING none. Off the
        // main thread the same switch is posted to the view's queue; values outside the four
        // constants only change mState.
        mState = state;

        if (DifWorker.isInMainThread()) {
            switch (state) {
                case STATE_PREPARE:
                    setPreView();
                    break;
                case STATE_LOADING:
                    setLoadingView();
                    break;
                case STATE_FAIL:
                    setFailView();
                    break;
                case STATE_PLAYING:
                    setPlayingView();
                    break;
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case STATE_PREPARE:
                            setPreView();
                            break;
                        case STATE_LOADING:
                            setLoadingView();
                            break;
                        case STATE_FAIL:
                            setFailView();
                            break;
                        case STATE_PLAYING:
                            setPlayingView();
                            break;
                    }
                }
            });
        }
    }

    private void setCamName(String name) {
        if (mTvCam == null) {
            return;
        }

        // Always posted, even from the main thread, so the text changes on a later pass of the UI
        // loop.
        post(new Runnable() {
            @Override
            public void run() {
                mTvCam.setText(name);
            }
        });
    }

    private void showPrg() {
        if (mPrg == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                mPrg.setVisibility(VISIBLE);
            }
        });

    }

    private void hidePrg() {
        if (mPrg == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                mPrg.setVisibility(GONE);
            }
        });
    }

    private void setPreView() {
        mViewAddCam.setVisibility(VISIBLE);
        mViewPlay.setVisibility(GONE);
        mPrg.setVisibility(GONE);
    }

    private void setLoadingView() {
        mViewAddCam.setVisibility(GONE);
        mViewPlay.setVisibility(GONE);
        mPrg.setVisibility(VISIBLE);
    }

    private void setFailView() {
        mViewAddCam.setVisibility(GONE);
        mViewPlay.setVisibility(VISIBLE);
        mPrg.setVisibility(GONE);
    }

    private void setPlayingView() {
        mViewAddCam.setVisibility(GONE);
        mViewPlay.setVisibility(GONE);
        mPrg.setVisibility(GONE);
    }


    @Override
    public void onPlayerStatus(Status status, final int errorCode) {
        // The player may call this from a background thread; the result is handed to
        // checkPlayState on the main thread, posting through the replay button view when needed.
        Logger.i(1, "onPlayerStatus", status, errorCode);

        if (DifWorker.isInMainThread()) {
            checkPlayState(status, errorCode);
        } else {
            mViewPlay.post(new Runnable() {
                @Override
                public void run() {
                    checkPlayState(status, errorCode);
                }
            });
        }
    }

    private void checkPlayState(Status status, int errorCode) {
        // SUCCESS shows the video and keeps the screen on; FAILED shows the replay button;
        // EXCEPTION and any other status also stop the player first. Each failure path clears the
        // texture view's playing flag.
        switch (status) {
            case SUCCESS:
                setState(VideoBoxTexture.STATE_PLAYING);
                mSV.setKeepScreenOn(true);
                break;
            case FAILED:
                setState(VideoBoxTexture.STATE_FAIL);
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
                break;
            case EXCEPTION:
                Logger.i(1, "playerStatus exception");
                setState(VideoBoxTexture.STATE_FAIL);
                mPlayer.stopPlay();
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
                break;
            default:
                Logger.i(1, "playerStatus other:", status);
                setState(VideoBoxTexture.STATE_FAIL);
                mPlayer.stopPlay();
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
                break;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.i(1, "onSurfaceTextureAvailable", width, height);


    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.i(1, "onSurfaceTextureSizeChanged", width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself, leaving its
        // release to the code that owns it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Logger.i(1, "onSurfaceTextureUpdated");
    }

    /**
     * Relays every gesture from the texture view unchanged to mZoomListener.
     */
    private class SvTouchCallback implements OnHikZoomListener {

        @Override
        public void onZoomChange(CustomRect oRect, CustomRect curRect) {
            Logger.i(1, "zoomChange", oRect.getWidth(), curRect.toString());
            mZoomListener.onZoomChange(oRect, curRect);
        }

        @Override
        public void onClick(View view) {
            mZoomListener.onClick(view);
        }

        @Override
        public void onDoubleClick(View view) {
            mZoomListener.onDoubleClick(view);
        }
    }

    /**
     * Implemented by the tile's owner; onVideoAddClick receives the index given to setIndex.
     */
    public interface VideoBoxCallback {
        void onVideoAddClick(View view, int index);

        void onVideoStateChange(int state);
    }

    /**
     * Fluent setters on the box's current config; isZoomEnable also applies the flag to the
     * texture view immediately, while sdLevel is only read later, e.g. by ClickPlay on the next
     * replay.
     */
    public class Updater {

        public Updater sdLevel(int sdLevel) {

            mVideoConfig.mSdLevel = sdLevel;
            return this;
        }

        public Updater camName(String camname) {

            mVideoConfig.mCameName = camname;
            return this;
        }

        public Updater isZoomEnable(boolean isZoomEnable) {

            mVideoConfig.mIsZoomEnable = isZoomEnable;
            mSV.setZoomEnable(isZoomEnable);
            return this;
        }
    }

    /**
     * Tapping the add button reports this box's index to the callback, if one is set.
     */
    private class ClickAdd implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.onVideoAddClick(v, mIndex);
            }
        }
    }

    /**
     * Replay button: restarts the stored camera with the current index and quality level; with no
     * camera stored the tap is ignored.
     */
    private class ClickPlay implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCameraNode != null) {
                play(mLiveCountIndex, mCameraNode, mSV, getVideoConfig().mSdLevel);
            }
        }
    }
}
