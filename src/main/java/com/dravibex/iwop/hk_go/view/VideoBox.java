/*
 * Shows one live camera feed in a framed tile: a surface that renders the stream, an inflated
 * overlay with add, play and progress views, and a caption bar along the bottom. Playback goes
 * through the VMSNetSDK singleton, keyed by the live slot in LiveCountIndex, so setLiveCountIndex
 * must supply a value of zero or more before play, playSync or stop reach the SDK. SDK callbacks
 * move the tile through the four STATE_ constants via setState, which posts the overlay changes to
 * the UI thread. Taps on the overlay go out through VideoBoxCallback or restart play, and zoom
 * gestures on the surface pass to the listener set with setOnZoomListener.
 */
package com.dravibex.iwop.hk_go.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldenix.utils.Logger;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.dravibex.iwop.hk_go.R;
import com.dravibex.iwop.hk_go.surface.CustomSurfaceView;
import com.dravibex.iwop.hk_go.surface.OnHikZoomListener;

/**
 * 视频播放界面
 */

public class VideoBox extends FrameLayout implements IVideoBox {

    /**
     * Display states read by setState; each value picks which overlay views are visible, and any
     * other value leaves them unchanged.
     */
    public static final int STATE_PREPARE = 1;//准备播放
    public static final int STATE_LOADING = 2;//正在加载
    public static final int STATE_FAIL = 3;//加载失败
    public static final int STATE_PLAYING = 4;//开始播放

    /**
     * setState writes this at once, even though the matching view changes run later on the UI
     * thread.
     */
    private int mState; //当前状态
    /**
     * Background used when the tile is selected; with the 2-pixel padding it shows as a frame
     * around the surface.
     */
    private int mColor;
    /**
     * Tile position set by the owner and handed back in onVideoAddClick, so the owner knows which
     * tile was tapped.
     */
    private int mIndex; //播放器的位置
    private SubResourceNodeBean mCameraNode;
    private CustomSurfaceView mSV;
    private Context mContext;
    private VideoConfig mVideoConfig;
    private TextView mTvCam;
    private OnHikZoomListener mZoomListener;
    private VideoBoxCallback mCallback;
    private View mPrg; //等待动画
    private View mViewAddCam;
    private View mViewPlay;

    /**
     * SDK live-session slot for this tile; -1 means none, and play, playSync and stop skip the SDK
     * while it is negative.
     */
    private int LiveCountIndex =-1;

    public VideoBox(Context context) {
        super(context);
        init();
    }
    private void init() {

         mVideoConfig = new VideoConfig();
         
         // -1 is MATCH_PARENT, so the tile fills its parent cell.
         LayoutParams lpBox = new LayoutParams(-1, -1);
         setLayoutParams(lpBox);
         // Leaves a 2-pixel strip around the children so the background colour set in setSelected
         // shows as a border.
         setPadding(2, 2, 2, 2);
         // SurfaceView
         mSV = new CustomSurfaceView(getContext());
         ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
         mSV.setLayoutParams(lp);
         // Surface gestures go to SvTouchCallback, which forwards them to mZoomListener.
         mSV.setOnZoomListener(new SvTouchCallback());
         // Added first, so the overlay and caption added afterwards are drawn above the video.
         addView(mSV);
         // CONTROLLER //
         View viewController = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_controller, this);
         // IMG
         mViewAddCam = viewController.findViewById(R.id.iv_add_cam);
         // The inflater attached the controller layout to this tile and returned the tile itself,
         // so these lookups search the whole tile; the add view reports this tile's index, and the
         // play view restarts play with the stored camera.
         mViewAddCam.setOnClickListener(new ClickAdd());
         mViewPlay = viewController.findViewById(R.id.iv_play_cam);
         mViewPlay.setOnClickListener(new ClickPlay());
         mPrg = viewController.findViewById(R.id.prg_video);

            // TV
            mTvCam = new TextView(getContext());
            // MATCH_PARENT width and WRAP_CONTENT height, pinned to the bottom so the name sits in
            // a strip under the video.
            LayoutParams lpTvCam = new LayoutParams(-1, -2);
            lpTvCam.gravity = Gravity.BOTTOM;
             mTvCam.setLayoutParams(lpTvCam);
             mTvCam.setPadding(32, 12, 0, 12);
             // Alpha 100 of 255 gives a translucent black bar that keeps white text readable over
             // the picture.
             mTvCam.setBackgroundColor(Color.argb(100, 0, 0, 0));
             mTvCam.setTextColor(Color.WHITE);
         // Added last, so it draws on top of the surface and the controller overlay.
         addView(mTvCam);


         // static values //
         mColor = Color.parseColor("#e48f28");
    }

    public SubResourceNodeBean getCameraNode() {
        return mCameraNode;
    }

    public void setCameraNode(SubResourceNodeBean mCameraNode) {
        this.mCameraNode = mCameraNode;
    }

    /**
     * 返回surfaceVIew
     *
     * @return
     */
    public SurfaceView getSurfaceView() {
        return mSV;
    }

    /**
     * 设置当前位置
     *
     * @param index
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }


    public int getIndex() {
        return mIndex;
    }

    /**
     * 添加Config
     */
    public void setVideoConfig(VideoConfig videoConfig) {
        this.mVideoConfig = videoConfig;
    }

   /**
     * 返回config
     *
     * @return
     */
    public VideoConfig getVideoConfig() {
        // Recreates a default config if setVideoConfig was given null.
        if (mVideoConfig == null) {
            mVideoConfig = new VideoConfig();
        }
        return mVideoConfig;
    }

    /**
     * 更新视频config类
     *
     * @return
     */
    public Updater UpdateConfig() {
        return new Updater();
    }

    /**
     * Fluent editor returned by UpdateConfig; each setter writes straight into the current
     * mVideoConfig and returns itself, so calls chain, for example
     * UpdateConfig().sdLevel(1).camName(name).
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
            // Besides recording the flag, this pushes it to the surface so the gesture setting
            // takes effect at once.
            mSV.setZoomEnable(isZoomEnable);
            return this;
        }
    }

    @Override
    public void setOnZoomListener(OnHikZoomListener listener) {
        mZoomListener = listener;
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
        // Selected tiles get the highlight frame; deselected tiles go transparent, so no border
        // shows.
        if (selected) {
            setBackgroundColor(mColor);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * 获取liveCountIndex
     *
     * @return
     */
    public int getLiveCountIndex() {
        return LiveCountIndex;
    }

    /**
     * 设置liveCountIndex
     */
    public void setLiveCountIndex(int liveCountIndex) {
        LiveCountIndex = liveCountIndex;

    }

    /**
     * 停止流程
     */
    public void stop(){
        boolean stopLiveResult = false;
        try {
            // A negative slot means no live session was assigned, so there is nothing to stop.
            if (getLiveCountIndex() >=0 ){
                stopLiveResult = VMSNetSDK.getInstance().stopLiveOpt(getLiveCountIndex());
            }

        } catch (Exception e) {
            // SDK errors are printed and swallowed; stopLiveResult stays false, so no success is
            // logged. State, camera node and slot stay as they are.
            e.printStackTrace();
        }
        if (stopLiveResult) {
            Logger.i(1, "stop success");
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay(){
        // Restarts through the threaded play with the stored node, surface and stream level; this
        // needs all three plus a valid slot.
        if (LiveCountIndex >= 0 && mCameraNode != null && mSV != null){
            play(LiveCountIndex,mCameraNode,mSV,mVideoConfig.mSdLevel);
        }else {
            // Otherwise the tile resets to the empty add-camera state and forgets its camera and
            // slot.
            setState(STATE_PREPARE);
            setCameraNode(null);
            LiveCountIndex = -1;
        }

    }

    /**
     * 同步方式播放操作
     *
     * @param position    当前播放器的位置，能标识设备
     * @param nodeBean    设备bean
     * @param surfaceView 视频渲染器
     * @param sdLevel     流
     */
    public void playSync(int position, final SubResourceNodeBean nodeBean, final SurfaceView surfaceView, final int sdLevel) {
        // position is only logged; the SDK call below uses LiveCountIndex.
        Logger.i(1, "position:" + position);
        // Loading state and camera node are set before the slot check, so with a negative slot the
        // tile keeps showing progress and returns without starting anything.
        setState(STATE_LOADING);
        setCameraNode(nodeBean);

        if (LiveCountIndex < 0) {
            return;
        }

        // Stored so resumePlay and the play button can restart with the same camera and stream
        // level; startLiveOpt then runs on the calling thread with no Looper of its own, unlike
        // play.
        mVideoConfig.mCameName = nodeBean.getName();
        mVideoConfig.mSdLevel = sdLevel;

        //播放流程
        VMSNetSDK.getInstance().startLiveOpt(LiveCountIndex, nodeBean.getSysCode(), surfaceView, sdLevel, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                // On failure the play view appears so the user can retry through ClickPlay, and
                // the surface is told it is not playing.
                setState(STATE_FAIL);

                Logger.i(1, "live play faile");
                if (mSV != null) {
                    mSV.setPlaying(false);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // On success the overlay clears, the caption shows the camera name, and the
                // surface is marked as playing.
                setState(STATE_PLAYING);
                setCamName(nodeBean.getName());
                if (mSV != null) {
                    mSV.setPlaying(true);
                }
            }
        });

    }

    /**
     * 播放操作
     *
     * @param position    当前播放器的位置，能标识设备
     * @param nodeBean    设备bean
     * @param surfaceView 视频渲染器
     * @param sdLevel     流
     */
    public void play(int position, final SubResourceNodeBean nodeBean, final SurfaceView surfaceView, final int sdLevel) {
        // As in playSync, position is only logged, and the early return below leaves the progress
        // view up when no slot is set.
        Logger.i(1, "position:" + position);
        setState(STATE_LOADING);
        setCameraNode(nodeBean);

        if (LiveCountIndex < 0) {
            return;
        }

        mVideoConfig.mCameName = nodeBean.getName();
        mVideoConfig.mSdLevel = sdLevel;

        // Unlike playSync, the live stream is started on a new thread each call; the thread keeps
        // looping until the start result arrives.
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare() and Looper.loop() give this worker thread its own message loop
                // so the SDK can deliver callbacks on it; loop() blocks until the result callback
                // quits it, so the thread does not end after startLiveOpt returns.
                Looper.prepare();
                // Captured before startLiveOpt so the callbacks, which run later, can quit this
                // thread's loop.
                final Looper looper = Looper.myLooper();
                //播放流程
                VMSNetSDK.getInstance().startLiveOpt(LiveCountIndex, nodeBean.getSysCode(), surfaceView, sdLevel, new OnVMSNetSDKBusiness() {
                    @Override
                    public void onFailure() {
                        // Quitting before the UI updates does no harm, because setState and
                        // setCamName only post work to the view; the loop ends once this callback
                        // returns.
                        looper.quit();
                        setState(STATE_FAIL);

                        Logger.i(1, "live play faile");
                        if (mSV != null) {
                            mSV.setPlaying(false);
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        looper.quit();
                        setState(STATE_PLAYING);
                        setCamName(nodeBean.getName());
                        if (mSV != null) {
                            mSV.setPlaying(true);
                        }
                    }

                    @Override
                    public void onStatusCallback(int i) {
                        super.onStatusCallback(i);
                        Logger.i(1, "play i:" + i);
                    }
                });
                Looper.loop();
            }
        }.start();
    }

    /**
     * Stores the state, then posts the view changes, so callers on SDK or worker threads never
     * touch views directly; the add view shows for PREPARE, progress for LOADING, the play view
     * for FAIL and nothing for PLAYING.
     */
    public void setState(final int state) {
        mState = state;
        post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_PREPARE:
                        mViewAddCam.setVisibility(View.VISIBLE);
                        mViewPlay.setVisibility(View.GONE);
                        mPrg.setVisibility(View.GONE);
                        break;
                    case STATE_LOADING:
                        mViewAddCam.setVisibility(View.GONE);
                        mViewPlay.setVisibility(View.GONE);
                        mPrg.setVisibility(View.VISIBLE);
                        break;
                    case STATE_FAIL:
                        mViewAddCam.setVisibility(View.GONE);
                        mViewPlay.setVisibility(View.VISIBLE);
                        mPrg.setVisibility(View.GONE);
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

    /**
     * Posts the text change to the UI thread, since SDK callbacks call this.
     */
    private void setCamName(final String name) {
        if (mTvCam == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mTvCam.setText(name);
            }
        });
    }

    /**
     * Posts a visibility change as setState does, but touches only the progress view.
     */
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

    /**
     * Passes every zoom, click and double-click on the surface unchanged to the listener set with
     * setOnZoomListener.
     */
    private class SvTouchCallback implements OnHikZoomListener {
        @Override
        public void onZoomChange(CustomRect oRect, CustomRect curRect) {
            mZoomListener.onZoomChange(oRect, curRect);
        }

        @Override
        public void onClick(View v) {
            mZoomListener.onClick(v);
        }

        @Override
        public void onDoubleClick(final View v) {
            mZoomListener.onDoubleClick(v);
        }
    }

    /**
     * Does nothing until a callback has been set.
     */
    private class ClickAdd implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.onVideoAddClick(v, mIndex);
            }
        }
    }

    private class ClickPlay implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Retry works only once a camera has been chosen; it reuses the current slot and the
            // config's stream level and goes through the threaded play.
            if(mCameraNode != null){
                play(LiveCountIndex, mCameraNode, mSV, getVideoConfig().mSdLevel);
            }
        }
    }

    /**
     * Implemented by the tile's owner; onVideoAddClick receives the index set with setIndex.
     */
    public interface VideoBoxCallback {
        void onVideoAddClick(View view, int index);//添加video
        void onVideoStateChange(int state);//播放状态发生改变
    }

}
