/*
 * Builds a full camera screen in code inside one FrameLayout: a VideoView surface for preview and
 * recording, a title bar with a flash button, a flash menu, a shutter panel, a focus ring and
 * template overlay images. Surface callbacks open and destroy the camera through the
 * CameraInterface singleton, and the shutter panel calls back into this view to take photos, start
 * and stop recordings, zoom and open the template panel. Each photo or video becomes the single
 * ImageMedia in mPhotoPathList, and handlerPictureOrVideo then hands that list to the
 * JCameraListener and returns CAMERA_STATE to idle. Template fields (isTemplateState,
 * isFullScreen, the current position and the local image paths) are shared by the selection
 * callbacks and notifyTemplateChanged, which decides which overlay views show and loads their
 * images. The host must forward onResume and onPause and set the listeners it relies on before the
 * matching buttons are used.
 */
package com.dravibex.iwop.Camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daldenix.utils.DifViewUtils;
import com.daldenix.utils.DifWindowUtils;
import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.models.AlbumBean;
import com.dravibex.iwop.models.TemplateBean;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.iwop.widget.TitleSecondary;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object receives camera open and switch events, shutter panel events, album updates, surface
 * lifecycle events and template selections, so all of the screen's state lives in the fields
 * below.
 */
public class CameraViewV2 extends FrameLayout implements CameraInterface.CamOpenOverCallback, CaptureListener, CaptureUpdateAlbumListener,
        SurfaceHolder.Callback, CameraInterface.PreviewSizeCallback, TemplateLayoutV2.OnTemplateSelectedListener {
    /**
     * The shown code fills this only by clearing it and then adding one item, so it holds at most
     * one photo or video at a time.
     */
    private ArrayList<ImageMedia> mPhotoPathList;
    private Context mContext;
    private VideoView mVideoView;
    private ImageView mPhoto;
    private CaptureLayoutV2 mCaptureLayout;

    private FocusView mFocusView;
    private TextView mLightTypeText;//打开闪关灯标识

    /**
     * Starts as 2, which equals LIGHT_AUTO. The flash menu callback replaces it with one of the
     * four LIGHT_ values, and turnLight sends it to the camera in photo mode.
     */
    private int TEMPLATE_FLASH_MODEL=2;//闪关灯已选择状态，默认开启自动
    private MediaPlayer mMediaPlayer;

    /**
     * Stays 0 until the first onMeasure. It is passed to doStartPreview when the camera reports
     * that it has opened.
     */
    private float screenProp = 0f;//预览框高宽比

    /**
     * Small template thumbnail at the bottom left. setFullType stretches it over the preview area
     * at 30% alpha in full-screen mode.
     */
    private ImageView mImageView;
    private boolean isFullScreen=false;
    private TextView mButtonScreen;
    /**
     * When false, notifyTemplateChanged hides the thumbnail, the exit button and the outline
     * image, and returns before loading anything.
     */
    private boolean isTemplateState=false;
    private boolean isVideoType=false;
    private TemplateLayoutV2 mTemplateLayout;
    private LightingMenu mFloatingMenu;
    private TitleSecondary mTitleSecondary;
    /**
     * Torch toggle used only in video mode. onMediaTypeChange resets it to false on every mode
     * change.
     */
    private boolean isVideoLight =false;
    private JCameraListener jCameraListener;
    private CameraActivity.ActionListener mActionListener;

    private int pictureQuality=70;

    private CameraPresenter mPresenter;

    private CaptureUpdateAlbumListener albumListenner;

    /**
     * Measured width from onMeasure. It is used to keep the focus ring inside the right edge.
     */
    private int layout_width;
    private ImageView mFullScreenImageView;

    /**
     * Holds -1 until the first capture. handlerPictureOrVideo ignores -1, so cancel or confirm
     * before any capture does nothing.
     */
    private int type = -1;
    /**
     * Set true in onPause and false in surfaceDestroyed. onResume reopens the camera only when the
     * surface survived the pause; otherwise surfaceCreated reopens it.
     */
    private boolean onlyPause=false;//跳转浏览界面或录制stack界面
    private List<TemplateBean> mTemplateBeanList;
    private String mLocalImgUrl;
    private String mLocalOutlineImgUrl;

    /**
     * The shutter panel's cancel only acts in STATE_WAIT. A finished recording and a start error
     * both lead to that state.
     */
    private int CAMERA_STATE = -1;//状态标识 空闲 录制 等待
    private static final int STATE_IDLE = 0x010;//空闲状态
    private static final int STATE_RUNNING = 0x020;//录制状态
    private static final int STATE_WAIT = 0x030;//等待录制结果
    private boolean mIsStopping = false;//标识当前是否处于结束录制的状态
    /**
     * While true, taps do not place the focus ring. It is set by onRecordStart and cleared by
     * every stop, error and result path.
     */
    private boolean mIsBorrow = false;//当前是否处于录制状态
    /**
     * Makes onTakePhoto ignore further presses and makes the return button do nothing. It is
     * cleared only in the save-completion callback.
     */
    private boolean mIsPicTaking = false;//当前是否处于正在拍摄中的状态

    /**
     * Stored in type when a photo or a video result arrives. handlerPictureOrVideo switches on it.
     */
    private static final int TYPE_PICTURE = 0x001;
    private static final int TYPE_VIDEO = 0x002;
    private boolean mIsForbiddenSwitch = false;//是否允许前后摄像头切换

    private String mAlbumPageUrl;
    private String mTemplatePageUrl;

    private int iconSize = 0;
    private int iconMargin = 0;
    private int duration = 0;

    private TitleSecondary.OnNavigationBtnClickListener backActionListener;
    /**
     * These values go unchanged to CameraInterface.turnLight, both from the menu selection and
     * from video torch toggling.
     */
    public static final int LIGHT_CLOSE = 0x001;//关灯操作
    public static final int LIGHT_OPEN = 0x003;//开灯操作
    public static final int LIGHT_AUTO = 0x002; //闪关灯自动
    public static final int LIGHT_ALWAYS = 0x004;//闪关灯长亮

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;//只能拍照
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;//只能录像
    public static final int BUTTON_STATE_BOTH = 0x103;//两者都可以

    /**
     * True means the next two-finger move records a new baseline distance for pinch zoom.
     */
    private boolean mIsFirstTouch = true;
    private float mFirstTouchLength = 0;
    private boolean mIsFocus;
    private int mZoomScale = 0;

    /**
     * Each value is a multiple of 1000. setMediaQuality forwards whichever quality a caller passes
     * on to CameraInterface.
     */
    public final static int MEDIA_QUALITY_FUNNY = 1000 * 400;
    public final static int MEDIA_QUALITY_SORRY_YOU_ARE_GOOD_MAN = 1000 * 10;
    public final static int MEDIA_QUALITY_SORRY = 1000 * 80;
    public final static int MEDIA_QUALITY_DESPAIR = 1000 * 200;
    public final static int MEDIA_QUALITY_POOR = 1000 * 800;
    public final static int MEDIA_QUALITY_LOW = 1000 * 1200;
    public final static int MEDIA_QUALITY_MIDDLE = 1000 * 1600;
    public final static int MEDIA_QUALITY_HIGH = 1000 * 2000;
    /**
     * Taken from getRealMetrics, so these are the full physical display size, including areas
     * under the system bars.
     */
    private int mScreenHeight;
    private int mScreenWidth;

    /**
     * Computed in initView with a floor of 200dp. It also sets the template panel's height and the
     * bottom offsets of the overlays.
     */
    private int mShutterHeight; //快门区域高度
    /**
     * True only when the last takePicture callback delivered a non-null bitmap. Photo results are
     * reported only when this is true.
     */
    private boolean hasCaptured;
    private boolean mIsSwitching = false;
    /**
     * Set by setPicDir. Photos are saved here and file sizes are read back from here.
     */
    private String mFileDir;
    /**
     * Index into mTemplateBeanList. It is reset to 0 whenever the template panel reports -1.
     */
    private int mCurrentTemplatePosition = 0;
    private String mWeather;
    private String mLocation;

    public CameraViewV2(Context context) {
        this(context, null, 0);
    }

    public CameraViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads icon size (default 35sp), icon margin (default 15sp) and capture duration (default
     * 10000) from the CameraView styleable. initData runs before initView because the layout math
     * in initView needs the screen size.
     */
    public CameraViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraView, defStyle, 0);
        iconSize = ta.getDimensionPixelSize(R.styleable.CameraView_tv_iconSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getResources().getDisplayMetrics()));
        iconMargin = ta.getDimensionPixelSize(R.styleable.CameraView_iconMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        duration = ta.getInteger(R.styleable.CameraView_tv_duration, 10 * 1000);
        // TypedArray instances are pooled, so it is recycled right after reading.
        ta.recycle();

        initData();
        initView();
    }

    /**
     * Sets the idle state, creates the presenter and captures the real screen size before any view
     * is built.
     */
    private void initData() {
        CAMERA_STATE = STATE_IDLE;

        mPhotoPathList = new ArrayList<ImageMedia>();
        mPresenter = CameraPresenter.create();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /**
     * Creates every child view in code. Sizes come from the screen width, the 55dp title height
     * and mShutterHeight, and views are added in z-order at the end.
     */
    private void initView() {
        //如果不设置Draw方法不会触发，ViewGroup会童颜过滤draw以优化性能
        setWillNotDraw(false);
        //设置整个背景颜色为深灰色
        setBackgroundColor(0xff222222);

        mTitleSecondary = new TitleSecondary(mContext, null);
        FrameLayout.LayoutParams params_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DifViewUtils.dp2px(mContext, 55));
        mTitleSecondary.setLayoutParams(params_title);
        mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_auto);
        // In video mode the flash button toggles the torch. In photo mode it opens or closes the
        // flash menu and shows or hides its label with it.
        mTitleSecondary.setOnTitleImgClickPwListener(view -> {
            if (isVideoType) {//录像的时候是长亮
                isVideoLight = !isVideoLight;
                turnLight();
            } else {
                //拍照的时候是下拉选择
                if (mFloatingMenu.getVisibility() == View.VISIBLE) {
                    mFloatingMenu.dismiss();
                    mLightTypeText.setVisibility(View.GONE);
                } else {
                    mFloatingMenu.showView();
                    mLightTypeText.setVisibility(View.VISIBLE);
                }
            }
        });
        // Calls backActionListener without a check, so setBackActionListener must be called before
        // the back button can be tapped.
        mTitleSecondary.setOnNavigationBtnClickListener(view -> backActionListener.onNavigationClick(view));

        //相机快门区域的高度
        mShutterHeight = mScreenHeight - DifViewUtils.dp2px(mContext, 55) - ((int) (mScreenWidth / 3f * 4f));
        // Shutter height is what is left below the title and a 4:3 preview. With a density of 3 on
        // a 1080x2340 screen: 2340-165-1440=735px, which is above 600px (200dp) and is kept. On
        // 1080x1920: 1920-165-1440=315px, so it is raised to 600px.
        if (mShutterHeight < DifViewUtils.dp2px(mContext, 200)) {
            mShutterHeight = DifViewUtils.dp2px(mContext, 200);
        }
        //标题栏 55，快门区域不足 200 时按 200 填充

        //录制视频控件
        mVideoView = new VideoView(mContext);
        // Fills the view but starts below the 55dp title bar through its top margin.
        FrameLayout.LayoutParams videoViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoViewParam.topMargin = DifViewUtils.dp2px(mContext, 55);
        mVideoView.setLayoutParams(videoViewParam);

        //图片浏览控件
        mPhoto = new ImageView(mContext);
        FrameLayout.LayoutParams photoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        photoParam.topMargin = DifViewUtils.dp2px(mContext, 55);
        mPhoto.setLayoutParams(photoParam);
        mPhoto.setBackgroundColor(Color.BLACK);
        // Full-size black photo view, kept hidden here; handlerPictureOrVideo sets it invisible
        // again after a photo result.
        mPhoto.setVisibility(INVISIBLE);

        mLightTypeText = new TextView(mContext);
        FrameLayout.LayoutParams params_light = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params_light.gravity = Gravity.CENTER_HORIZONTAL;
        // Default label matches the default auto flash mode held in TEMPLATE_FLASH_MODEL.
        mLightTypeText.setText("闪光灯自动");
        mLightTypeText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mLightTypeText.setTextSize(28);
        mLightTypeText.setTextColor(Color.WHITE);
        params_light.topMargin = DifViewUtils.dp2px(mContext, 125);
        mLightTypeText.setVisibility(GONE);
        mLightTypeText.setLayoutParams(params_light);

        // Hidden until the flash button is tapped; it sits 65dp from the top, just under the title
        // bar.
        mFloatingMenu = new LightingMenu(mContext);
        FrameLayout.LayoutParams paramsMenu = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsMenu.gravity = Gravity.LEFT;
        mFloatingMenu.setVisibility(GONE);
        paramsMenu.leftMargin = DifViewUtils.dp2px(mContext, 10);
        paramsMenu.rightMargin = DifViewUtils.dp2px(mContext, 10);
        paramsMenu.topMargin = DifViewUtils.dp2px(mContext, 65);
        mFloatingMenu.setLayoutParams(paramsMenu);
        // The menu reports the drawable id of the chosen icon, which maps to a flash mode and
        // label. An unmatched id leaves mode and label unchanged, but the title icon is still set
        // and turnLight still runs.
        mFloatingMenu.setTurnLightLisenter(lightType -> {
            switch (lightType){
                case R.drawable.ic_camera_flash_auto:
                    TEMPLATE_FLASH_MODEL=LIGHT_AUTO;
                    mLightTypeText.setText("闪光灯自动");
                    break;
                case R.drawable.ic_camera_flash_light:
                    TEMPLATE_FLASH_MODEL=LIGHT_ALWAYS;
                    mLightTypeText.setText("闪光灯长亮");
                    break;
                case R.drawable.ic_camera_flash_off:
                    TEMPLATE_FLASH_MODEL=LIGHT_CLOSE;
                    mLightTypeText.setText("关闭闪光灯");
                    break;
                case R.drawable.ic_camera_flash_on:
                    TEMPLATE_FLASH_MODEL=LIGHT_OPEN;
                    mLightTypeText.setText("打开闪光灯");
                    break;
            }
            mTitleSecondary.setIMTitle(lightType);
            turnLight();
        });

        mCaptureLayout = new CaptureLayoutV2(mContext);
        // The shutter panel is anchored to the bottom and sized to mShutterHeight.
        FrameLayout.LayoutParams layout_param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mShutterHeight);
        layout_param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mCaptureLayout.setLayoutParams(layout_param);
        mCaptureLayout.setDuration(duration);

        mImageView = new ImageView(mContext);
        // Thumbnail is 30% of the screen width with 4:3 height. For width 1080 that is 324x432px,
        // placed 20px from the left and 20px above the shutter panel.
        int imageViewWidth = (int) (mScreenWidth * 0.3f);
        int imageViewHight = (int) (imageViewWidth * 4 / 3f);
        LayoutParams imageViewlayoutParam = new FrameLayout.LayoutParams(imageViewWidth, imageViewHight);
        imageViewlayoutParam.leftMargin = 20;
        imageViewlayoutParam.bottomMargin = mShutterHeight + 20;
        // Logs the bottom margin minus 20, which is the shutter height.
        Logger.i(1, "bottombottom" + (imageViewlayoutParam.bottomMargin - 20));
        imageViewlayoutParam.gravity = Gravity.BOTTOM;

        mImageView.setPadding(0, 0, 0, 0);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setLayoutParams(imageViewlayoutParam);
        mImageView.setVisibility(GONE);
        // Passes false, which setFullType treats as "enter full-screen": it only acts while not
        // already full-screen.
        mImageView.setOnClickListener(view -> {
            setFullType(false);
        });

        mButtonScreen = new TextView(mContext);
        mButtonScreen.setText("退出全屏");
        mButtonScreen.setTextColor(Color.WHITE);
        mButtonScreen.setTextSize(14);
        mButtonScreen.setLines(1);

        // The exit button is 18% of the screen width. For 1080 it is 194px wide and 254px tall,
        // placed 20px in from the right edge; its top icon is 60px smaller than the width.
        int iconWidth = (int) (mScreenWidth * 0.18f);
        LayoutParams buttonParam = new FrameLayout.LayoutParams(iconWidth, iconWidth + 60);
        buttonParam.leftMargin = mScreenWidth - iconWidth - 20;
        buttonParam.bottomMargin = mShutterHeight + 20;
        buttonParam.gravity = Gravity.BOTTOM;

        Drawable drawable = getResources().getDrawable(R.drawable.ic_camera_template_fullscreen_exit);
        drawable.setBounds(0, 0, iconWidth - 60, iconWidth - 60);

        mButtonScreen.setCompoundDrawablePadding(10);
        mButtonScreen.setCompoundDrawables(null, drawable, null, null);
        mButtonScreen.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mButtonScreen.setLayoutParams(buttonParam);
        mButtonScreen.setVisibility(GONE);


        mFullScreenImageView = new ImageView(mContext);

        // The outline image covers the 4:3 preview area under the title, e.g. 1080x1440px.
        LayoutParams FullScreenImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth / 3f * 4f));
        FullScreenImageView.bottomMargin = mShutterHeight;
        FullScreenImageView.topMargin = DifViewUtils.dp2px(mContext, 55);

        mFullScreenImageView.setAdjustViewBounds(false);
        mFullScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mFullScreenImageView.setLayoutParams(FullScreenImageView);

        // The focus ring is built from a quarter of the screen width.
        int width = mScreenWidth / 4;

        mFocusView = new FocusView(mContext, width);
        FrameLayout.LayoutParams layout_param_focusview = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_param_focusview.gravity = Gravity.LEFT;
        mFocusView.setLayoutParams(layout_param_focusview);
        mFocusView.setVisibility(VISIBLE);

        // Later children draw above earlier ones, so the title and flash label sit on top. The
        // template panel, added later in initTemplateChooseBox, ends up above all of these.
        this.addView(mVideoView);
        this.addView(mPhoto);
        this.addView(mFullScreenImageView);
        this.addView(mImageView);
        this.addView(mFloatingMenu);
        this.addView(mCaptureLayout);
        this.addView(mFocusView);
        this.addView(mButtonScreen);//退出全屏按钮
        this.addView(mTitleSecondary);//顶部的提示信息框
        this.addView(mLightTypeText);//闪光灯提示信息

        mCaptureLayout.setCaptureListener(this);
        mCaptureLayout.setAlbumListener1(this);
        mButtonScreen.setOnClickListener(view -> setFullType(true));
        // Both handlers stop and release the media player only if it is playing. cancel acts only
        // in STATE_WAIT and passes false, which resets state without reporting; confirm always
        // passes true.
        mCaptureLayout.setTypeListener(new TypeLisenter() {
            @Override
            public void cancel() {
                if (CAMERA_STATE == STATE_WAIT) {
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    }
                    handlerPictureOrVideo(type, false);
                }
            }

            @Override
            public void confirm() {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                }
                handlerPictureOrVideo(type, true);
            }
        });
        // Ignored while a photo is being saved. With nothing captured it quits; otherwise it
        // reports the current list through recordSuccess.
        mCaptureLayout.setReturnListener(() -> {
            if (jCameraListener != null && !mIsPicTaking) {
                if (mPhotoPathList.isEmpty()) {
                    jCameraListener.quit();
                } else {
                    jCameraListener.recordSuccess(mPhotoPathList);
                }
            }
        });

        // Registering this view as the surface callback ties opening and destroying the camera to
        // the surface lifecycle.
        mVideoView.getHolder().addCallback(this);
        CameraInterface.getInstance().setUpRotation(true);
    }


    public void setAlbumList(ArrayList<AlbumBean> list) {
        mCaptureLayout.setList(list);
    }


    //设置模版数据
    public void setTemplatesData(List<TemplateBean> data, int leastlySelectedPostision) {
        // If the template panel is already showing, it runs onWatermarkChoose again so the panel
        // binds the new list and the overlays refresh.
        mTemplateBeanList = data;
        mCurrentTemplatePosition = leastlySelectedPostision;
        if (this.mTemplateLayout != null) {
            if (mTemplateLayout.getVisibility()==VISIBLE){
                onWatermarkChoose();
            }
        }

    }

    //设置本地模版图片
    public void setLocalImg(String localImgUrl, String localOutlineImgUrl, int position) {
        // Local image paths take priority over list entries in notifyTemplateChanged while both
        // are non-null. onTemplateSelected clears them.
        mLocalImgUrl = localImgUrl;
        isTemplateState = true;
        initTemplateChooseBox();
        mTemplateLayout.setVisibility(VISIBLE);
        // A null template list is bound as an empty list, so the panel can show without data.
        mTemplateLayout.setData(this.mTemplateBeanList == null ? new ArrayList<>() : this.mTemplateBeanList, mTemplatePageUrl, this);
        mLocalOutlineImgUrl = localOutlineImgUrl;
        mTemplateLayout.setToDefault(-1);
        notifyTemplateChanged();
    }


    /**
     * Acts only when the argument equals the current isFullScreen, then flips it. The thumbnail
     * passes false and the exit button passes true: tapping the thumbnail while small enters
     * full-screen, and tapping it again while full does nothing.
     */
    private void setFullType(Boolean aBoolean) {
        if (isFullScreen == aBoolean) {
            isFullScreen = !isFullScreen;
            if (isFullScreen) {
                // In full-screen the thumbnail is stretched over the preview area at 30% alpha so
                // the scene shows through, and the outline image is hidden.
                LayoutParams imageViewlayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth / 3f * 4f));

                mImageView.setAlpha(0.3f);
                imageViewlayoutParam.bottomMargin = mShutterHeight;
                imageViewlayoutParam.topMargin = DifViewUtils.dp2px(mContext, 55);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(imageViewlayoutParam);
                mButtonScreen.setVisibility(VISIBLE);
                mFullScreenImageView.setVisibility(GONE);
            } else {


                // Restores the same small layout as initView. notifyTemplateChanged then reloads
                // the outline image, which is skipped while full-screen.
                int imageViewWidth = (int) (mScreenWidth * 0.3f);
                int imageViewHight = (int) (imageViewWidth * 4 / 3f);
                LayoutParams imageViewlayoutParam = new FrameLayout.LayoutParams(imageViewWidth, imageViewHight);
                imageViewlayoutParam.leftMargin = 20;
                imageViewlayoutParam.bottomMargin = mShutterHeight + 20;
                imageViewlayoutParam.gravity = Gravity.BOTTOM;
                mImageView.setPadding(0, 0, 0, 0);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(imageViewlayoutParam);
                mImageView.setAlpha(1);
                mButtonScreen.setVisibility(GONE);
                mFullScreenImageView.setVisibility(VISIBLE);
                notifyTemplateChanged();
            }
        }
    }

    /**
     * Creates the template panel once and adds it as the last child, so it sits above the shutter
     * panel in the same bottom area with the same height.
     */
    private void initTemplateChooseBox() {
        //加载模版板块
        if (mTemplateLayout == null) {
            mTemplateLayout = new TemplateLayoutV2(mContext);
            //模版选择区域的高度
            FrameLayout.LayoutParams templateLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mShutterHeight);
            templateLayoutParam.bottomMargin = 0;
            templateLayoutParam.gravity = Gravity.BOTTOM;
            mTemplateLayout.setLayoutParams(templateLayoutParam);
            this.addView(mTemplateLayout);
            mTemplateLayout.setToDefault(mCurrentTemplatePosition);
        }
    }


    /**
     * In video mode only the torch states are used, based on isVideoLight. In photo mode the title
     * icon follows the stored mode, with the auto icon for any other value, and the mode is sent
     * to the camera unchanged.
     */
    private void turnLight() {
        if (isVideoType) {
            if (isVideoLight) {
                CameraInterface.getInstance().turnLight(LIGHT_ALWAYS);
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_light);
            } else {
                CameraInterface.getInstance().turnLight(LIGHT_CLOSE);
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_off);
            }
        } else {
            if (TEMPLATE_FLASH_MODEL == LIGHT_OPEN) {
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_on);
            }
            else if (TEMPLATE_FLASH_MODEL == LIGHT_CLOSE) {
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_off);
            }
            else if (TEMPLATE_FLASH_MODEL == LIGHT_AUTO) {
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_auto);
            }
            else if (TEMPLATE_FLASH_MODEL == LIGHT_ALWAYS) {
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_light);
            } else {
                mTitleSecondary.setIMTitle(R.drawable.ic_camera_flash_auto);
            }
            CameraInterface.getInstance().turnLight(TEMPLATE_FLASH_MODEL);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stores the measured width and the height-to-width ratio, e.g. 2340/1080 gives about
        // 2.167. A zero width gives Infinity rather than an exception, since this is float
        // division.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = (float) MeasureSpec.getSize(widthMeasureSpec);
        float height = (float) MeasureSpec.getSize(heightMeasureSpec);
        layout_width = (int) width;
        //预览框高宽比
        screenProp = height / width;
    }

    @Override
    public void cameraHasOpened() {
        // Starts the preview into the VideoView's surface using the measured ratio, with this view
        // as the preview-size callback.
        CameraInterface.getInstance().doStartPreview(mVideoView.getHolder(), screenProp, this);
    }

    @Override
    public void cameraSwitchSuccess(boolean front) {
        // The flash menu is hidden for the front camera and shown for the back camera. post runs
        // the change on the UI thread.
        mIsSwitching = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (front) {
                    mFloatingMenu.setVisibility(INVISIBLE);
                } else {
                    mFloatingMenu.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void onResume() {
        // Re-registers sensors on every resume, but reopens the camera on a background thread only
        // when onlyPause shows the surface was kept.
        CameraInterface.getInstance().registerSensorManager(mContext);
        CameraInterface.getInstance().setSwitchView(mContext);
        if (onlyPause) {
            new Thread() {
                @Override
                public void run() {
                    CameraInterface.getInstance().doOpenCamera(CameraViewV2.this);
                }
            }.start();
        }
        mFocusView.setVisibility(View.INVISIBLE);

        //设置换默认闪光灯有延迟
        Timer timer = new Timer();
        // A one-shot Timer thread fires after 1000ms, and post moves turnLight back onto the UI
        // thread so the stored flash mode is applied once the camera is open.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(() -> turnLight());
            }
        }, 1 * 1000);
    }

    public void onPause() {
        // Marks that the surface may survive, so onResume knows it must reopen the camera itself.
        onlyPause = true;
        CameraInterface.getInstance().unregisterSensorManager(mContext);
        CameraInterface.getInstance().doStopCamera();
    }

    public void hideButton() {
        mCaptureLayout.hideButton();
    }

    //对焦事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A one-finger tap places focus on release. A second finger cancels autofocus and disables
        // tap focus for that gesture. Two-finger moves drive zoom.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    mIsFocus = true;
                }
                int pointerCount = event.getPointerCount();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                CameraInterface.getInstance().cancelAutoFocus();
                mIsFocus = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any single-finger move resets the baseline so a later pinch starts fresh.
                if (event.getPointerCount() == 1) {
                    mIsFirstTouch = true;
                }
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    //第二个触碰点
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    //中间变量，用来存储两个触摸点之间的距离，能区分缩放尺度大小。
                    float result = (float) Math.sqrt(Math.pow(x - x1, 2) + Math.pow(y - y1, 2));
                    // The first two-finger move after a reset only records the baseline distance.
                    if (mIsFirstTouch) {
                        mFirstTouchLength = result;
                        mIsFirstTouch = false;
                    }
                    // The cast applies to the difference before integer division by 50. With a
                    // baseline of 200 and a distance of 260: 60/50=1, so zoom runs and the
                    // baseline resets. A change of 49 gives 0 and nothing happens; -60 gives -1
                    // and zooms out.
                    int zoom = (int) (result - mFirstTouchLength) / 50;
                    if (zoom != 0) {
                        mIsFirstTouch = true;
                        // The raw pixel change is passed, not the step count, and each zoom step
                        // resets the baseline for the next move.
                        CameraInterface.getInstance().setZoom(result - mFirstTouchLength, 145);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                mIsFirstTouch = true;
                // Focus runs only if the gesture began with one finger and no second finger
                // touched down.
                if (mIsFocus) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }

        return true;
    }

    //点击拍照
    @Override
    public void onTakePhoto() {
        // Flash is applied and the shutter sound plays before capture. The ratio is the share of
        // the preview height above the shutter panel: a height of 2175 with a 735px panel gives
        // about 0.662.
        if (mIsPicTaking) {
            return;
        }
        turnLight();

        mPresenter.shootSound(getContext());

        mIsPicTaking = true;
        mFocusView.setVisibility(View.INVISIBLE);
        int rawHeight = mVideoView.getHeight();
        float ratio = (float) (rawHeight - mCaptureLayout.getHeight()) / (float) rawHeight;

        CameraInterface.getInstance().takePicture(ratio, (bitmap, matrix, isVertical) -> {
            // A null bitmap still produces a list entry with zero sizes and a save call, but
            // hasCaptured stays false so nothing is reported to the listener.
            hasCaptured = bitmap != null;
            type = TYPE_PICTURE;

            String jpgName = FileHandler.createFileName(TYPE_PICTURE);
            // The entry is built on a worker thread and replaces the list. Completion is posted
            // back to the UI thread, where the size is updated from the saved file, the busy flag
            // is cleared and the result is reported.
            DifWorker.getInstance().executeTask(() -> {
                int position = mCurrentTemplatePosition;
                ImageMedia image = new ImageMedia.Builder("", jpgName).setHeight(bitmap == null ? 0 : bitmap.getHeight()).setWidth(bitmap == null ? 0 : bitmap.getWidth()).setSize(String.valueOf(bitmap != null ? bitmap.getByteCount() : 0)).build();
                mPhotoPathList.clear();
                mPhotoPathList.add(image);
                mPresenter.savePicAsync(bitmap, mFileDir, jpgName, pictureQuality, () -> post(new Runnable() {
                    @Override
                    public void run() {
                        // File.length returns 0 when the file does not exist, so a failed save
                        // shows a size of 0.
                        image.setSize(String.valueOf(new java.io.File(mFileDir, jpgName).length()));
                        Logger.i(1, "jpgName", jpgName, "dir", mFileDir);
                        mIsPicTaking = false;
                        handlerPictureOrVideo(type, true);
                    }
                }));
            });
        });
    }

    //录制视频
    @Override
    public void onRecordVideo(long time) {
        //未处于录制状态且正在停止时不处理
        if (CAMERA_STATE != STATE_RUNNING && mIsStopping) {
            return;
        }
        mIsStopping = true;
        mCaptureLayout.setTextWithAnimation("录制时间过短");
        CameraInterface.getInstance().setSwitchView(mContext);
        CameraInterface.getInstance().stopRecord(true, (filename, firstFrame) -> {
            mCaptureLayout.isRecord(false);
            CAMERA_STATE = STATE_IDLE;
            mIsStopping = false;
            mIsBorrow = false;
        });
    }

    //录制视频计时
    @Override
    public void onRecordTime(int time) {

    }

    //开始录制视频
    @Override
    public void onRecordStart() {
        //设置空间标识问题
        mImageView.setVisibility(View.GONE);
        // Hides the thumbnail and exit button, marks the state running so taps no longer focus,
        // and records into the preview surface.
        mButtonScreen.setVisibility(View.GONE);
        mCaptureLayout.isRecord(true);
        mIsBorrow = true;
        CAMERA_STATE = STATE_RUNNING;
        mFocusView.setVisibility(View.INVISIBLE);
        // The start-error callback moves to STATE_WAIT and clears the flags, which lets the
        // panel's cancel reset the screen.
        CameraInterface.getInstance().startRecord(mVideoView.getHolder().getSurface(), () -> {
            Log.i("CJT", "startRecorder error");
            mCaptureLayout.isRecord(false);
            CAMERA_STATE = STATE_WAIT;
            mIsStopping = false;
            mIsBorrow = false;
        });
    }

    @Override
    public void onRecordEnd(long time) {
        // On stop, the video file replaces the list and its first-frame image is made on a new
        // thread, with exceptions only printed. The VideoView gets plain MATCH_PARENT params, so
        // its 55dp top margin is no longer applied; the camera is then reopened and the result is
        // reported.
        CameraInterface.getInstance().stopRecord(false, (filename, firstFrame) -> {
            mIsBorrow = false;
            CAMERA_STATE = STATE_WAIT;

            type = TYPE_VIDEO;
            // The video entry carries only the file name; no size or dimensions are set.
            ImageMedia video = new ImageMedia.Builder("", filename).build();
            mPhotoPathList.clear();
            mPhotoPathList.add(video);
            new Thread(() -> {
                try {
                    mPresenter.createVideoFirstImage(getContext(), filename, firstFrame, pictureQuality);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

            mCaptureLayout.isRecord(false);
            LayoutParams rawParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(rawParams);
            CameraInterface.getInstance().doOpenCamera(this);
            handlerPictureOrVideo(type, true);
        });
    }

    @Override
    public void onRecordZoom(float zoom) {
        CameraInterface.getInstance().setZoom(zoom, 144);
    }

    @Override
    public void onRecordError() {
        // Forwarded only when setErrorListener has been called.
        if (mErrorListener != null) {
            mErrorListener.AudioPermissionError();
        }
    }

    @Override
    public void onWatermarkChoose() {
        // Closes the flash menu, creates the template panel if needed and shows it even without
        // data. isTemplateState becomes true for any non-null list, even an empty one.
        if (mFloatingMenu.getVisibility() == View.VISIBLE) {
            mFloatingMenu.dismiss();
            mLightTypeText.setVisibility(View.GONE);
        }
        // Nothing is drawn until a non-empty list is present.
        initTemplateChooseBox();
        mTemplateLayout.setVisibility(VISIBLE);
        if (this.mTemplateBeanList != null) {
            isTemplateState = true;
            Logger.i("走起来 数据"+this.mTemplateBeanList.toString());
            mTemplateLayout.setData(this.mTemplateBeanList, mTemplatePageUrl, CameraViewV2.this);
            if (mTemplateBeanList!=null){
                if (mTemplateBeanList.size()!=0){
                    notifyTemplateChanged();                }
            }
        }
    }

    @Override
    public void onLocationChoose() {
        // Called without a check, so setActionListener must run before the location button is
        // used.
        mActionListener.onLocationChoose();
    }

    @Override
    public void onMediaTypeChange(int type) {
        // Type 0 means video; any other value means photo. The torch flag is reset, so entering
        // video turns the light off and entering photo resends the stored flash mode.
        if (mFloatingMenu.getVisibility() == View.VISIBLE) {
            mFloatingMenu.dismiss();
            mLightTypeText.setVisibility(View.GONE);
        }
        //拍视频的时候
        if (type == 0) {
            isVideoType = true;
        } else {
            isVideoType = false;
        }
        isVideoLight = false;
        turnLight();
    }


    /*对焦框指示器动画*/
    private void setFocusViewWidthAnimation(float x, float y) {
        int screenHight = DifWindowUtils.getScreenHeight(getContext());
        int top = mCaptureLayout.getTop();
        // The flash menu closes on any tap, even when focusing is then skipped during recording or
        // inside the shutter panel.
        if (mFloatingMenu.getVisibility() == View.VISIBLE) {
            mFloatingMenu.dismiss();
            mLightTypeText.setVisibility(View.GONE);
        }

        if (mIsBorrow) {
            return;
        }
        //快门区域内不可对焦
        if(y>mCaptureLayout.getTop()){
            return;
        }

        mFocusView.setVisibility(VISIBLE);
        // Clamps the tap so the ring stays inside the preview. If the ring is 270px wide on a
        // 1080px view, x=50 becomes 135 and x=1000 becomes 945. y is held between half the width
        // and the panel top minus half the width.
        if (x < mFocusView.getWidth() / 2) {
            x = mFocusView.getWidth() / 2;
        }
        if (x > layout_width - mFocusView.getWidth() / 2) {
            x = layout_width - mFocusView.getWidth() / 2;
        }
        if (y < mFocusView.getWidth() / 2) {
            y = mFocusView.getWidth() / 2;
        }
        if (y > mCaptureLayout.getTop() - mFocusView.getWidth() / 2) {
            y = mCaptureLayout.getTop() - mFocusView.getWidth() / 2;
        }

        // The ring hides when focusing completes, and also after 800ms regardless of the outcome.
        CameraInterface.getInstance().handleFocus(mContext, x, y, () -> {
            mFocusView.setVisibility(INVISIBLE);
        });
        postDelayed(() -> mFocusView.setVisibility(INVISIBLE), 800);
        mFocusView.setX(x - mFocusView.getWidth() / 2);
        mFocusView.setY(y - mFocusView.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        // The scale-down plays first, then the alpha blink. setDuration gives each of them 400ms.
        animSet.play(scaleX).with(scaleY).before(alpha);
        animSet.setDuration(400);
        animSet.start();
    }


    public void setLocationInfo(String City, String Weather) {
        // Updates only when the city/weather pair differs. The city is always replaced then, but a
        // null weather keeps the previous value.
        if (!(TextUtils.equals(mLocation, City) && TextUtils.equals(mWeather, Weather))) {
            mLocation = City;
            if (Weather != null) {
                mWeather = Weather;
            }
        }
    }


    private void notifyTemplateChanged() {
        // The 100ms fade animates the visibility changes made below on this view's children.
        Fade mFade = new Fade();
        mFade.setStartDelay(0);
        mFade.setDuration(100);
        TransitionManager.beginDelayedTransition(this, mFade);
        Log.i("-----","走起来扭了--屁股"+mCurrentTemplatePosition);
        if (!isTemplateState) {
            mImageView.setVisibility(View.GONE);
            mButtonScreen.setVisibility(View.GONE);
            mFullScreenImageView.setVisibility(View.GONE);

            return;
        }

        // Full-screen shows the translucent thumbnail and the exit button and hides the outline.
        // Normal mode shows the thumbnail and the outline together.
        if (isFullScreen) {
            mFullScreenImageView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mButtonScreen.setVisibility(View.VISIBLE);
            mImageView.setAlpha(0.3f);
        } else {
            mFullScreenImageView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            mButtonScreen.setVisibility(View.GONE);
            mImageView.setAlpha(1f);
        }

        //加载本地封面
        if (mLocalOutlineImgUrl != null && mLocalImgUrl != null) {
            loadImg(mLocalImgUrl, mImageView);

            if (!isFullScreen) {
                loadImg(mLocalOutlineImgUrl, mFullScreenImageView);
            }
            return;
        }
        // Otherwise attachment 0 fills the thumbnail and attachment 1 the outline. This expects a
        // non-null list with at least two attachments at the current position.
        if (mCurrentTemplatePosition > -1) {
                loadImg(mTemplateBeanList.get(mCurrentTemplatePosition).attachments.get(0).url, mImageView);
            TemplateBean.AttachmentBeanl attachment = mTemplateBeanList.get(mCurrentTemplatePosition).attachments.get(1);
            if (!isFullScreen) {
                loadImg(attachment.url, mFullScreenImageView);
            }
        }
    }


    /**
     * Anything starting with "http", including https, is used as is. A path starting with "/" is
     * appended to baseURL, and any other path to baseURL_SERPARATOR. A null url throws
     * NullPointerException at startsWith.
     */
    private void loadImg(String url, ImageView imageView) {
        String s = "http";
        if (!url.startsWith(s)) {
            if (url.startsWith("/")) {
                url = AppSettingManager.getInstance().getUrlInfo().baseURL + url;
            } else {
                url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR + url;
            }
        }
        // The URL is built before this check, so a null view returns without loading.
        if (imageView==null){
            return;
        }
        imageView.setVisibility(VISIBLE);
        // Loads with the application context. Both listener methods return false, so Glide's
        // default handling sets the image or the error.
        Glide.with(ApplicationIWOP.getInstance()).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setActionListener(CameraActivity.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setJCameraListener(JCameraListener listener) {
        this.jCameraListener = listener;
    }

    public void changeAlbumText(Integer itemCount) {
        mCaptureLayout.changeAlbumText(itemCount);
    }

    /**
     * updateSuccess forwards to this listener without a check, so it must be set before album
     * updates arrive.
     */
    public void setAlbumListener2(CaptureUpdateAlbumListener albumListenner) {
        this.albumListenner = albumListenner;
    }

    public void setBackActionListener(TitleSecondary.OnNavigationBtnClickListener backActionListener) {
        this.backActionListener = backActionListener;
    }

    /**
     * 状态更新
     * 返回点击退出后 可以继续拍照或录像
     * 处理相应的监听操作
     */
    private void handlerPictureOrVideo(int type, boolean confirmSuccess) {
        // Without a listener nothing happens, including the state reset. The parameter shadows the
        // type field. Photos are reported only on confirm with a real bitmap, videos on any
        // confirm. Both paths then return to idle.
        if (jCameraListener == null) return;
        if (type != -1) {
            switch (type) {
                case TYPE_PICTURE:
                    mPhoto.setVisibility(INVISIBLE);
                    if (confirmSuccess && hasCaptured) {
                        jCameraListener.captureSuccess(mPhotoPathList);
                    }
                    break;
                case TYPE_VIDEO:
                    if (confirmSuccess) {
                        jCameraListener.captureSuccess(mPhotoPathList);
                    }
                    CameraInterface.getInstance().setSwitchView(mContext);
                    break;
            }
            mIsBorrow = false;
            CAMERA_STATE = STATE_IDLE;
        }
    }

    /**
     * 设置主题效果 CaptureLayout UI更改
     */
    public void setThemeType(int style) {
        // Also sets bar transparency on the camera singleton before styling the shutter panel.
        CameraInterface.getInstance().setBarTrans(true);
        if (mCaptureLayout != null) {
            mCaptureLayout.setThemeType(style);
        }
    }

    public void setPicDir(String picDir) {
        // The same directory is used for saved photos and recorded videos.
        mFileDir = picDir;
        CameraInterface.getInstance().setSaveVideoPath(picDir);
    }

    private ErrorListener mErrorListener;

    public void setErrorListener(ErrorListener errorLisenter) {
        // The listener is shared with CameraInterface, so camera errors and the audio permission
        // error reach the same object.
        this.mErrorListener = errorLisenter;
        CameraInterface.getInstance().setErrorLinsenter(errorLisenter);
    }

    public void setDuration(int duration) {
        // Overrides the styleable duration read in the constructor and pushes it to the shutter
        // panel.
        this.duration = duration;
        mCaptureLayout.setDuration(duration);
    }

    public void setAlbumPageUrl(String albumPageUrl) {
        mAlbumPageUrl = albumPageUrl;
        mCaptureLayout.setAlbumPageUrl(albumPageUrl);
    }

    public void setTemplatePageUrl(String templatePageUrl) {
        mTemplatePageUrl = templatePageUrl;
        mCaptureLayout.setTemplatePageUrl(templatePageUrl);
    }

    public void setMediaQuality(int quality, int pictureQuality) {
        // pictureQuality, default 70, is the compression quality used for saved photos and video
        // first frames; quality goes to the camera singleton.
        this.pictureQuality = pictureQuality;
        CameraInterface.getInstance().setMediaQuality(quality);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening the camera runs on a new thread. cameraHasOpened is then called back to start
        // the preview.
        new Thread() {
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(CameraViewV2.this);
            }
        }.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each size change runs autofocus and hides the ring when it finishes.
        CameraInterface.getInstance().autoFocus(() -> {
            mFocusView.setVisibility(INVISIBLE);
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing onlyPause stops onResume from reopening the camera, because surfaceCreated will
        // do it when the surface returns.
        onlyPause = false;
        CameraInterface.getInstance().doDestroyCamera();
    }


    @Override
    public void onPreviewSizeGet(int previewWidth, int previewHeight) {

    }

    @Override
    public void onTemplateSelected(int position) {
        // Clears the local images so list entries are used. A valid position saves that template's
        // id. -1 turns templates off and resets the position to 0, which keeps later indexing in
        // range.
        mLocalImgUrl = null;
        mLocalOutlineImgUrl = null;

        if (position > -1) {
            this.mCurrentTemplatePosition = position;
            Logger.i("走起来 本地保存一下选中的模板ID");
            AppSettingManager.getInstance().saveCurrentTemplateId(mTemplateBeanList.get(position).id);
        } else {
            Logger.i("走起来 没啥数据保存是个-1");
            isTemplateState = false;
            this.mCurrentTemplatePosition = 0;
        }

        notifyTemplateChanged();
    }


    @Override
    public void updateSuccess(ArrayList<AlbumBean> imageList) {
        albumListenner.updateSuccess(imageList);
    }

    @Override
    public void onTemplateTakePhoto() {
        // The template panel's shutter goes through the same guarded photo path as the main
        // shutter.
        onTakePhoto();
    }


}
