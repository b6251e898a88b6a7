/*
 * A full-screen camera widget that lets the user take a series of photos or short videos, with an
 * optional SVG watermark. The widget adds its preview surface, overlays and buttons as children,
 * then drives the shared CameraInterface singleton. It opens the camera when the preview surface
 * is created and starts the preview once the open callback returns. Each capture is saved in the
 * background and added to mPhotoPathList, and picCount is raised on the UI thread. Confirm, return
 * or reaching a single-shot limit hands the list to JCameraListener. Sensor callbacks rotate and
 * move the watermark overlay, and location or weather updates re-render its text placeholders.
 */
package com.dravibex.iwop.Camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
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
import android.widget.Toast;
import android.widget.VideoView;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.daldenix.utils.DifDateUtils;
import com.daldenix.utils.DifViewUtils;
import com.daldenix.utils.DifWindowUtils;
import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.daldenix.utils.ToastUtils;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.XmlHelper;
import com.dravibex.iwop.models.CameraParamsBean;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.iwop.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Gets capture-button events, camera open and switch results, sensor changes, surface life-cycle
 * events and watermark picks, all through the interfaces it implements, so most of its behaviour
 * runs as callbacks rather than direct calls.
 */
public class CameraView extends FrameLayout
        implements
        CameraInterface.CamOpenOverCallback,
        CameraInterface.CamSensorChangedCallback,
        CaptureListener,
        SurfaceHolder.Callback,
        CameraInterface.PreviewSizeCallback,
        WatermarkLayout.OnWatermarkSelectedListener {

    /**
     * CAMERA_STATE is set to IDLE at start and after a result is handled, to RUNNING while
     * recording, and to WAIT after a recording ends or fails to start; the cancel button only acts
     * in WAIT.
     */
    private static final int STATE_IDLE = 0x010;//初始
    private static final int STATE_RUNNING = 0x020;//正在拍照
    private static final int STATE_WAIT = 0x030;//拍照等待

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;        //只能拍照
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;      //只能录像
    public static final int BUTTON_STATE_BOTH = 0x103;                //两者都可以

    /**
     * Each value is a multiple of 1000 and is handed to CameraInterface.setMediaQuality; the
     * quality toggle switches between HIGH (2,000,000) and MIDDLE (1,600,000).
     */
    public static final int MEDIA_QUALITY_HIGH = 2000 * 1000;
    public static final int MEDIA_QUALITY_FUNNY = 400 * 1000;
    public static final int MEDIA_QUALITY_DESPAIR = 200 * 1000;
    public static final int MEDIA_QUALITY_POOR = 800 * 1000;
    public static final int MEDIA_QUALITY_LOW = 1200 * 1000;
    public static final int MEDIA_QUALITY_MIDDLE = 1600 * 1000;
    public static final int MEDIA_QUALITY_SORRY = 80 * 1000;
    public static final int MEDIA_QUALITY_SORRY_YOU_ARE_GOOD_MAN = 10 * 1000;


    /**
     * Starts as LIGHT_AUTO (2), is changed by the floating flash menu, and is reapplied through
     * turnLight each time the camera is reopened after a pause or a recording.
     */
    private int FLASH_MODEL = 2;//闪光灯模式，默认为自动
    public static final int LIGHT_CLOSE = 1, LIGHT_AUTO = 2, LIGHT_OPEN = 3, LIGHT_ALWAYS = 4;//闪光灯类型（不使用、自动、打开、常开）

    private static final int TYPE_PICTURE = 0x001;
    private static final int TYPE_VIDEO = 0x002;


    /**
     * The compression value used when saving photos and video first-frame images; the quality
     * button switches it between 70 and 100, and setMediaQuality can set any value.
     */
    private int pictureQuality = 70;//图片压缩质量默认为70

    /**
     * Stays -1 until the first photo or video callback, and handlerPictureOrVideo ignores -1, so
     * confirm or cancel before any capture does nothing.
     */
    private int type = -1;        //拍照 or 录像 回调类型
    /**
     * Reflects only the latest photo callback: true when its bitmap was non-null; a picture result
     * is only reported while this is true.
     */
    private boolean hasCaptured;   //是否已经拍照过了
    /**
     * Set by onPause and cleared by surfaceDestroyed, so onResume reopens the camera itself only
     * when the preview surface outlived the pause; otherwise surfaceCreated does it.
     */
    private boolean onlyPause = false;

    private int CAMERA_STATE = -1;    //状态（拍照，录像，等待，停止）
    private boolean mIsStopping = false;//是否正在停止录像?
    /**
     * True from the start of a recording until it stops or fails; while set, camera switching and
     * tap-to-focus are ignored.
     */
    private boolean mIsBorrow = false;        //是否已被借用（处于录像过程中）
    /**
     * Guards a photo in flight: set before takePicture and cleared only in the UI-thread post
     * after the file is saved, blocking further shots and the return button in between.
     */
    private boolean mIsPicTaking = false;//是否正在定拍
    private boolean mIsForbiddenSwitch = false;//是否禁用切换摄像头
    /**
     * Zero means no limit, since both capture paths test mMaxBurstCount != 0 first; with the
     * default 6, a seventh shot is refused with a toast.
     */
    private int mMaxBurstCount = 6;//最大定拍数
    /**
     * Counts photos and videos together, so a mixed series shares one limit.
     */
    private int picCount = 0;


    private Context mContext;
    private CaptureLayout mCaptureLayout;//拍照的button

    private FocusView mFocusView;//touch to focus
    //-----界面
    private ImageView mSwitchCamera;//切换摄像头按钮
    private ImageView mPicQuality;//图片质量切换按钮
    private FloatingMenu mFloatingMenu;
    //-----照片展示
    private ImageView mPhoto;
    private VideoView mVideoView;
    //-----视频播放
    private MediaPlayer mMediaPlayer;

    //参数
    private int iconSize = 0;
    private int iconMargin = 0;
    private int duration = 0;
    private int layout_width;
    private float screenProp;

    //回调
    private JCameraListener jCameraListener;
    private ErrorListener mErrorListener;

    /**
     * Pinch-zoom baseline: mFirstTouchLength holds the finger distance at the start of the current
     * zoom step, and mIsFirstTouch says a new baseline must be taken on the next two-finger move.
     */
    private boolean mIsFirstTouch = true;
    private float mFirstTouchLength = 0;
    private int mZoomScale = 0;

    private CameraPresenter mPresenter;
    /**
     * Holds photos and videos in capture order; the same list is passed to captureSuccess and
     * recordSuccess.
     */
    private ArrayList<ImageMedia> mPhotoPathList;


    //----------尝试添加水印
    private int mCurrentWatermarkPosition = -1;//-1为无水印
    private SVGImageView mSVGImageView;
    private WatermarkLayout mWatermarkLayout; //水印菜单

    private List<CameraParamsBean.WatermarkBean> mWatermarkBeanList;

    /**
     * Set before the switch thread starts and cleared in cameraSwitchSuccess, so a second tap
     * during a switch is dropped.
     */
    private boolean mIsSwitching = false;


    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Attributes are read by index: 0 is the recording duration (default 10,000), 1 the icon
        // margin (default 15sp) and 2 the icon size (default 35sp), converted to pixels for the
        // current display.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CameraView, defStyleAttr, 0);

        //图标大小
        iconSize = a.getDimensionPixelSize(2,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35,
                        getResources().getDisplayMetrics()));
        //图标边距
        iconMargin = a.getDimensionPixelSize(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                        getResources().getDisplayMetrics()));

        //录像时长
        duration = a.getInteger(0, 10 * 1000);
        // The TypedArray must be recycled after reading; every value used later has already been
        // copied into fields.
        a.recycle();

        // initData must run before initView because initView sizes the watermark (47% of
        // mScreenWidth) and the focus ring (a quarter of it) from the screen width read here.
        initData();
        initView();
    }

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initData() {
        CAMERA_STATE = STATE_IDLE;
        mPhotoPathList = new ArrayList<>();
        mPresenter = CameraPresenter.create();
        WindowManager wm = (WindowManager)
                mContext.getSystemService(Context.WINDOW_SERVICE);


        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size including system bars, so the width does not
        // depend on this view's layout.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);// 宽（px）

        mScreenWidth = outMetrics.widthPixels;

    }

    private void initView() {
        setWillNotDraw(false);
        // The order of the addView calls below sets drawing order: the VideoView preview is at the
        // bottom and the watermark image on top of the buttons; the watermark picker added later
        // covers everything.
        CameraInterface.getInstance().setUpRotation(false);

        setBackgroundColor(0xFF222222);

        mVideoView = new VideoView(mContext);
        LayoutParams videoViewParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(videoViewParam);


        mPhoto = new ImageView(mContext);
        LayoutParams photoViewParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPhoto.setLayoutParams(photoViewParam);
        mPhoto.setBackgroundColor(0xFF000000);
        mPhoto.setVisibility(INVISIBLE);

        mSwitchCamera = new ImageView(mContext);
        // Buttons are square, the icon plus a margin on each side; at a density where 35sp is 70px
        // and 15sp is 30px that is 130px, with the margin applied as padding.
        LayoutParams btnParams = new LayoutParams(iconSize + iconMargin * 2, iconSize + iconMargin * 2);

        btnParams.gravity = Gravity.RIGHT;
        mSwitchCamera.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
        mSwitchCamera.setLayoutParams(btnParams);
        mSwitchCamera.setImageResource(R.drawable.__record_paf);
        mSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is refused while recording, while a previous switch has not reported
                // back, or when switching is forbidden.
                if (mIsBorrow || mIsSwitching) return;//禁止连续切换 无视所有情况

                if(mIsForbiddenSwitch) return;
                mIsSwitching = true;
                // The switch runs on its own thread; cameraSwitchSuccess, invoked with this view
                // as callback, clears mIsSwitching.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        CameraInterface.getInstance().switchCamera(CameraView.this, CameraView.this);
                    }
                };
                thread.start();
            }
        });

        mPicQuality = new ImageView(mContext);
        LayoutParams picQParams = new LayoutParams(iconSize + iconMargin * 2, iconSize + iconMargin * 2);
        picQParams.gravity = Gravity.CENTER_HORIZONTAL;
        mPicQuality.setLayoutParams(picQParams);

        mPicQuality.setImageResource(R.drawable.__record_quality_lown);
        // The tag "0" or "1" records the current quality mode so each tap flips it: "0" to 100 and
        // HIGH, "1" back to 70 and MIDDLE.
        mPicQuality.setTag("0");
        mPicQuality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicQuality.getTag().equals("0")) {
                    mPicQuality.setImageResource(R.drawable.__record_quality_height);

                    pictureQuality = 100;
                    CameraInterface.getInstance().setMediaQuality(MEDIA_QUALITY_HIGH);
                    mPicQuality.setTag("1");
                } else {
                    mPicQuality.setImageResource(R.drawable.__record_quality_lown);

                    pictureQuality = 70;
                    CameraInterface.getInstance().setMediaQuality(MEDIA_QUALITY_MIDDLE);
                    mPicQuality.setTag("0");
                }
            }
        });


        mFloatingMenu = new FloatingMenu(mContext);
        LayoutParams menuParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuParams.gravity = Gravity.LEFT;
        mFloatingMenu.setLayoutParams(menuParams);
        mFloatingMenu.setTurnLightLisenter(new TurnLightLisenter() {
            @Override
            public void selectStatues(int id) {
                // Each flash menu icon resource id maps to one flash mode; an unknown id leaves
                // FLASH_MODEL unchanged, but turnLight still re-sends it.
                switch (id) {
                    case R.drawable.__record_pdg:
                        FLASH_MODEL = LIGHT_CLOSE;
                        break;
                    case R.drawable.__record_pdh:
                        FLASH_MODEL = LIGHT_OPEN;
                        break;
                    case R.drawable.__record_pdh_always:
                        FLASH_MODEL = LIGHT_ALWAYS;
                        break;
                    case R.drawable.__record_pdh_auto:
                        FLASH_MODEL = LIGHT_AUTO;
                        break;
                }
                turnLight();

            }
        }, mPicQuality);


        mCaptureLayout = new CaptureLayout(mContext);
        LayoutParams layout_param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout_param.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mCaptureLayout.setLayoutParams(layout_param);
        mCaptureLayout.setDuration(duration);


        mSVGImageView = new SVGImageView(this.mContext);
        // The watermark is 47% of the screen width, e.g. 507px on a 1080px screen; its height is
        // set later from the SVG aspect ratio.
        int w = (int) (mScreenWidth * 0.47f);
        FrameLayout.LayoutParams layout_param2 = new FrameLayout.LayoutParams(
                w, FrameLayout.LayoutParams.WRAP_CONTENT);
        int m = 20;
        layout_param2.leftMargin = m;
        // Sits 20px from the left and 20px plus 184dp from the bottom; cameraSensorChanged uses
        // the same offsets for the upright case.
        layout_param2.bottomMargin = m + DifViewUtils.dp2px(mContext, 184);
        Logger.i(1, "bottombottom" + (layout_param2.bottomMargin - m));


        layout_param2.gravity = Gravity.BOTTOM;
        mSVGImageView.setPadding(0, 0, 0, 0);
        mSVGImageView.setScaleType(ImageView.ScaleType.CENTER);
        mSVGImageView.setLayoutParams(layout_param2);


        int outerR = mScreenWidth / 4;
        mFocusView = new FocusView(mContext, outerR);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.CENTER;
        mFocusView.setLayoutParams(fParams);
        mFocusView.setVisibility(VISIBLE);

        CameraInterface.getInstance().setSensorChangedCallbackListener(this);


        addView(mVideoView);
        addView(mPhoto);
        addView(mSwitchCamera);
        addView(mPicQuality);
        addView(mFloatingMenu);
        addView(mCaptureLayout);
        addView(mFocusView);
        addView(mSVGImageView);
        mCaptureLayout.setCaptureLisenter(this);
        mCaptureLayout.setTypeLisenter(new TypeLisenter() {

            @Override
            public void cancel() {
                // Cancel only applies after a recording has ended (STATE_WAIT); it stops any
                // playing MediaPlayer and reports a negative result.
                if (CAMERA_STATE != STATE_WAIT) return;
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                handlerPictureOrVideo(type, false);
            }

            @Override
            public void confirm() {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                Logger.i("走起来 + v1");
                // Confirm reports success for the last capture type; unlike cancel it does not
                // check CAMERA_STATE.
                handlerPictureOrVideo(type, true);
            }
        });

        // Return is ignored while a photo is being saved; with nothing captured it calls quit,
        // otherwise it hands the list over as a recording success.
        mCaptureLayout.setReturnLisenter(() -> {
            if (jCameraListener != null) {
                if (mIsPicTaking) return;
                if (mPhotoPathList.isEmpty()) {
                    jCameraListener.quit();
                } else {
                    jCameraListener.recordSuccess(mPhotoPathList);
                }

            }
        });
        mVideoView.getHolder().addCallback(this);

    }


    /**
     * The watermark button is shown only for a non-empty list; pos becomes the current watermark
     * index and is also used as the picker's default.
     */
    public void setData(List<CameraParamsBean.WatermarkBean> list, final int pos) {
        mWatermarkBeanList = list;
        mCurrentWatermarkPosition = pos;
        if (list != null && list.size() > 0) {
            mCaptureLayout.setExtBtnVisible(true);
        }
    }

    /**
     * The picker is created on first use and then reused, so setToDefault is applied only once,
     * with the watermark index current at that moment.
     */
    private void initWatermarkChooseBox() {
        if(mWatermarkLayout == null) {
            mWatermarkLayout = new WatermarkLayout(mContext);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mWatermarkLayout.setLayoutParams(params);
            addView(mWatermarkLayout);
            mWatermarkLayout.setToDefault(mCurrentWatermarkPosition);
        }

    }

    private void turnLight() {
        CameraInterface.getInstance().turnLight(FLASH_MODEL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float width = MeasureSpec.getSize(widthMeasureSpec);
        layout_width = (int) width;
        // screenProp is height divided by width, e.g. 1920/1080 ≈ 1.78, and is passed to
        // doStartPreview; layout_width bounds the focus ring horizontally.
        screenProp = MeasureSpec.getSize(heightMeasureSpec) / width;

    }


    @Override
    public void cameraHasOpened() {
        // Preview starts only after the open callback, which is triggered by the doOpenCamera
        // calls from surfaceCreated, onResume and onRecordEnd.
        CameraInterface.getInstance().doStartPreview(mVideoView.getHolder(), screenProp, this);
    }

    @Override
    public void cameraSwitchSuccess(boolean isFront) {
        mIsSwitching = false;
        // The switch is started from a worker thread, so visibility changes are posted to the UI
        // thread; the flash menu is hidden for the front camera.
        post(new Runnable() {
            @Override
            public void run() {
                if (isFront) {
                    mFloatingMenu.setVisibility(INVISIBLE);

                } else {
                    mFloatingMenu.setVisibility(VISIBLE);

                }
            }
        });


    }

    //生成水印
    private void setSvgAndResetSize(String svgContent) {
        // An empty or null string clears the watermark image but leaves its visibility as is.
        if (TextUtils.isEmpty(svgContent)) {
            mSVGImageView.setImageDrawable(null);
            return;
        }
        if (mSVGImageView == null) return;
        try {
            SVG svg = SVG.getFromString(svgContent);
            // The document aspect ratio is width over height; e.g. 2.0 with a 507px width gives a
            // height of 253px. A non-positive ratio keeps the old height.
            float width = svg.getDocumentAspectRatio();//WH比 先宽 再高
            if (width > 0) {
                //resetLayoutHeight
                FrameLayout.LayoutParams layout_param = (FrameLayout.LayoutParams) mSVGImageView.getLayoutParams();
                layout_param.height = (int) (layout_param.width / width);

                mSVGImageView.setLayoutParams(layout_param);
            }
            mSVGImageView.setVisibility(VISIBLE);
            Drawable drawable = ImageUtils.svgToDrawable(svg);
            mSVGImageView.setImageDrawable(drawable);
        } catch (SVGParseException e) {
            e.printStackTrace();
            mSVGImageView.setImageDrawable(null);
            mSVGImageView.setVisibility(GONE);

        }
    }

    //替换占位符
    private String replaceSvgNodes(String svgRaw) {
        // Returns null for empty input and the raw text if XmlHelper cannot parse it; otherwise
        // the time, location and weather placeholders are replaced with current values and the
        // document is serialised back.
        if(TextUtils.isEmpty(svgRaw)) return null;
        XmlHelper xmlHelper = new XmlHelper();
        Document document = xmlHelper.getDocument(svgRaw);

        if (document == null) {
            return svgRaw;
        }
        Map<String, String> nodeMap = new HashMap<>();
        nodeMap.put("time", DifDateUtils.getTimeFormatted());
        nodeMap.put("location", mLocation);
        nodeMap.put("weather", mWeather);

        xmlHelper.replaceNodes(document, nodeMap);
        return xmlHelper.transToStr(document);

    }

    /**
     * Sensors are registered on every resume; the camera is reopened here only after a plain
     * pause, on a worker thread, with the flash mode reapplied after the open call.
     */
    public void onResume() {
        CameraInterface.getInstance().registerSensorManager(mContext);
        CameraInterface.getInstance().setSwitchView(mContext);
        if (onlyPause) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    CameraInterface.getInstance().doOpenCamera(CameraView.this);
                    turnLight();
                }
            };
            thread.start();
        }
        mFocusView.setVisibility(INVISIBLE);
    }

    /**
     * Marks the pause so onResume knows the surface may still exist, then stops sensors and the
     * camera.
     */
    public void onPause() {
        onlyPause = true;
        CameraInterface.getInstance().unregisterSensorManager(mContext);
        CameraInterface.getInstance().doStopCamera();
    }

    int mScreenWidth = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A single-finger down arms tap-to-focus; a second pointer (ACTION_POINTER_DOWN)
                // disarms it and cancels autofocus, so a pinch never focuses on release.
                if (event.getPointerCount() == 1) {
                    //显示对焦指示器
                    mIsFocus = true;

                }
                if (event.getPointerCount() == 2) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A one-finger move forces a fresh pinch baseline for the next two-finger move.
                if (event.getPointerCount() == 1) {
                    mIsFirstTouch = true;
                }
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float zoom_diff = (float) Math.sqrt(x * x + y * y);
                    if (mIsFirstTouch) {
                        mFirstTouchLength = zoom_diff;
                        mIsFirstTouch = false;
                    }
                    // Zoom is applied in steps of at least 50px of spread; e.g. from 300px to
                    // 360px gives (60)/50 = 1, so setZoom(60, 145) is called and the baseline
                    // resets, while 340px gives 0 and nothing happens.
                    int scale = (int) ((zoom_diff - mFirstTouchLength) / 50);
                    if (scale != 0) {
                        mIsFirstTouch = true;
                        CameraInterface.getInstance().setZoom(zoom_diff - mFirstTouchLength, 145);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                mIsFirstTouch = true;
                // Focus happens on release only if no second finger joined the gesture.
                if (mIsFocus) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                CameraInterface.getInstance().cancelAutoFocus();
                mIsFocus = false;
                break;

            default:
                break;


        }
        // Always consuming the event keeps the following move and up events coming to this view.
        return true;
    }


    private boolean mIsFocus = false;

    /**
     * 拍照 回调
     */
    @Override
    public void onTakePhoto() {
        // Refuses a new shot while one is saving or once the limit is reached; the shutter sound
        // plays only when the shot goes ahead.
        if (mIsPicTaking) return;
        if (mMaxBurstCount != 0 && picCount >= mMaxBurstCount) {
            ToastUtils.showToast(getContext(), "已达到" + mMaxBurstCount + "张最高上限");
            return;
        }
        mPresenter.shootSound(getContext());
        mIsPicTaking = true;
        mFocusView.setVisibility(INVISIBLE);
        //捕获当前状态
        int h = mVideoView.getHeight();
        // Fraction of the preview height above the capture bar, e.g. height 2000 and cover 400
        // give 0.8; passed to takePicture.
        float prop = (float) (h - mCaptureLayout.getCoverHeight()) / (float) h;
        CameraInterface.getInstance().takePicture(prop, new CameraInterface.TakePictureCallback() {
            @Override
            public void captureResult(Bitmap bitmap, Matrix matrix, boolean needMirrorFlip) {
                hasCaptured = bitmap != null;
                type = TYPE_PICTURE;

                // The file name is fixed before the background work starts, so the list entry and
                // the saved file share it.
                String jpgName = FileHandler.createFileName(TYPE_PICTURE);
                DifWorker.getInstance().executeTask(() -> {
                    final Bitmap bitmapMM;
                    // Compositing needs both a selected watermark and a bitmap; placeholders are
                    // filled at capture time, so the burned-in time is the save time.
                    if (mCurrentWatermarkPosition > -1 && bitmap!=null) {//合并svg
                        String s = replaceSvgNodes(mWatermarkBeanList.get(mCurrentWatermarkPosition).mSvg);
                        bitmapMM = ImageUtils.compositeSVGToImg(s, bitmap,20);
                    } else {
                        bitmapMM = bitmap;
                    }

                    // A null bitmap still yields an entry, with zero width, height and size.
                    ImageMedia photo = new ImageMedia.Builder("", jpgName)
                            .setHeight((bitmapMM == null) ? 0 : bitmapMM.getHeight())
                            .setWidth((bitmapMM == null) ? 0 : bitmapMM.getWidth())
                            .setSize(String.valueOf((bitmapMM == null ? 0 : bitmapMM.getByteCount())))
                            .build();
                    // The entry is added before saving finishes, so the list can contain a photo
                    // whose file is still being written.
                    mPhotoPathList.add(photo);

                    mPresenter.savePicAsync(bitmapMM, mFileDir, jpgName, pictureQuality,
                            () -> {
                                // After the save, the in-memory byte count is replaced by the file
                                // length on disk.
                                photo.setSize(String.valueOf(new java.io.File(mFileDir, jpgName).length()));
                                //Bitmap In maybe null
                                post(() -> {
                                    Logger.i(1, "jpgName", jpgName, "dir", mFileDir);
                                    picCount++;

                                    mCaptureLayout.updateShutterCount(picCount);
                                    if (picCount == 1) mCaptureLayout.setTextConfirmVisible();
                                    mIsPicTaking = false;
                                    if (mMaxBurstCount == 1) handlerPictureOrVideo(type, true);
                                });

                            });

                });
            }

        });
    }


    /**
     * 录像 回调
     */
    @Override
    public void onRecordVideo(long time) {
        // Stops recording through stopRecord(true, …) and shows the too-short message; the
        // callback returns the button and state to idle without adding anything to the list.
        if ((CAMERA_STATE == STATE_RUNNING) || !mIsStopping) {
            mIsStopping = true;
            mCaptureLayout.setTextWithAnimation("录制时间过短");
            CameraInterface.getInstance().setSwitchView(mContext);

            // The watermark is hidden during recording, so it is shown again whenever recording
            // stops.
            if (mCurrentWatermarkPosition > -1)
                mSVGImageView.setVisibility(VISIBLE);
            CameraInterface.getInstance().stopRecord(true, new CameraInterface.StopRecordCallback() {
                @Override
                public void recordResult(String url, Bitmap firstFrame) {
                    mCaptureLayout.isRecord(false);
                    CAMERA_STATE = STATE_IDLE;
                    mIsStopping = false;
                    mIsBorrow = false;
                }
            });
        }
    }

    @Override
    public void onRecordStart() {
        // Recording shares the photo limit because picCount counts both kinds.
        if (mMaxBurstCount != 0 && picCount >= mMaxBurstCount) {
            Toast.makeText(getContext(), "已达到" + mMaxBurstCount + "张最高上限", Toast.LENGTH_SHORT).show();
            return;
        }
        mSVGImageView.setVisibility(GONE);
        mCaptureLayout.isRecord(true);
        mIsBorrow = true;
        // Marks the camera busy before starting so switching and tap-to-focus are blocked at once;
        // the error callback clears the flags and sets WAIT.
        CAMERA_STATE = STATE_RUNNING;
        mFocusView.setVisibility(INVISIBLE);
        CameraInterface.getInstance().
                startRecord(mVideoView.getHolder().getSurface(), new CameraInterface.ErrorCallback() {
                    @Override
                    public void onError() {
                        Log.i("CJT", "startRecorder error");
                        mCaptureLayout.isRecord(false);
                        CAMERA_STATE = STATE_WAIT;
                        mIsStopping = false;
                        mIsBorrow = false;
                    }
                });
    }

    @Override
    public void onRecordEnd(long time) {
        if (mCurrentWatermarkPosition > -1)
            mSVGImageView.setVisibility(VISIBLE);

        // stopRecord(false, …) yields the saved video path and first frame; the path is added to
        // the list and the frame is turned into an image on a separate thread.
        CameraInterface.getInstance().stopRecord(false, new CameraInterface
                .StopRecordCallback() {
            @Override
            public void recordResult(final String url, final Bitmap firstFrame) {
                mIsBorrow = false;
                CAMERA_STATE = STATE_WAIT;
                type = TYPE_VIDEO;
                ImageMedia item = new ImageMedia.Builder("", url).build();
                mPhotoPathList.add(item);

                new Thread(() -> {
                    try {
                        mPresenter.createVideoFirstImage(getContext(), url, firstFrame, pictureQuality);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                picCount++;

                mCaptureLayout.updateShutterCount(picCount);
                if (picCount == 1) mCaptureLayout.setTextConfirmVisible();
                mCaptureLayout.isRecord(false);

                LayoutParams videoViewParam = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mVideoView.setLayoutParams(videoViewParam);
                // The camera is reopened and the flash mode reapplied after each recording so the
                // preview can continue for the next capture.
                CameraInterface.getInstance().doOpenCamera(CameraView.this);
                turnLight();

                // With a limit of one, the video is reported as soon as it is stored.
                if (mMaxBurstCount == 1) handlerPictureOrVideo(type, true);
            }
        });
    }

    @Override
    public void onRecordTime(int time) {

    }

    @Override
    public void onRecordZoom(float zoom) {
        // Zoom from the capture button while recording goes through the same setZoom call as
        // pinch, with 144 as the second argument instead of 145.
        CameraInterface.getInstance().setZoom(zoom, 144);
    }

    @Override
    public void onRecordError() {
        if (mErrorListener != null) {
            mErrorListener.AudioPermissionError();
        }
    }

    @Override
    public void onWatermarkChoose() {//外部按钮点击回调
        // The picker is created lazily, then given the current list with this view as the
        // selection listener.
        initWatermarkChooseBox();
        mWatermarkLayout.setVisibility(VISIBLE);
        mWatermarkLayout.setData(mWatermarkBeanList, this);
    }

    @Override
    public void onLocationChoose() {
        mActionListener.onLocationChoose();
    }

    private void setFocusViewWidthAnimation(float x, float y) {
        DifWindowUtils.getScreenWidth(getContext());
        // No focus while recording or for taps on or below the capture bar.
        if (mIsBorrow) {
            return;
        }
        if (y > mCaptureLayout.getTop()) {
            return;
        }
        mFocusView.setVisibility(VISIBLE);

        // The ring centre is clamped so the ring stays fully inside the view and above the bar;
        // e.g. with a 200px ring, x = 50 becomes 100.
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


        // The ring is hidden either when focusing completes or after 800ms, whichever comes first.
        CameraInterface.getInstance().handleFocus(mContext, x, y, () -> mFocusView.setVisibility(INVISIBLE));
        postDelayed(() -> mFocusView.setVisibility(INVISIBLE), 800);
        mFocusView.setX(x - mFocusView.getWidth() / 2);
        mFocusView.setY(y - mFocusView.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);
        AnimatorSet set = new AnimatorSet();
        // The ring shrinks to 60% then blinks its alpha three times; the duration of 400ms applies
        // to each animator.
        set.play(scaleX).with(scaleY).before(alpha);
        set.setDuration(400);
        set.start();

    }


    public void setLocationInfo(String location, String weather) {
        // Does nothing when both values are unchanged; a null weather keeps the previous weather
        // while location is always replaced.
        if (TextUtils.equals(mLocation, location) && TextUtils.equals(mWeather, weather)) return;
        mLocation = location;
        if (weather != null) mWeather = weather;
        notifyWatermarkChanged();

    }

    private void notifyWatermarkChanged() {
        Fade fade = new Fade();
        fade.setStartDelay(0);
        fade.setDuration(100);


        // The next layout changes fade over 100ms instead of jumping.
        TransitionManager.beginDelayedTransition(this, fade);

        if (mCurrentWatermarkPosition < 0) {
            mSVGImageView.setVisibility(GONE);
            return;
        }

        // Fills the placeholders with the latest location and weather, then re-renders and resizes
        // the overlay.
        setSvgAndResetSize(replaceSvgNodes(mWatermarkBeanList.get(mCurrentWatermarkPosition).mSvg));
    }

    private String mLocation, mWeather;

    public void setActionListener(CameraActivity.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    private CameraActivity.ActionListener mActionListener;

    public void setJCameraListener(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    /**
     * 拍照录像结果回调
     */
    private void handlerPictureOrVideo(int type, boolean result) {
        // Returns without effect before any capture or when no listener is set; otherwise the
        // camera is returned to idle whatever the result.
        if (jCameraListener == null || type == -1) {
            return;
        }
        switch (type) {
            case TYPE_PICTURE:
                //结果回调 仅仅是回调一下 并摧毁一次性mPhoto
                mPhoto.setVisibility(INVISIBLE);
                // A picture result is sent only when the latest photo callback had a bitmap.
                if (result && hasCaptured) {
                    jCameraListener.captureSuccess(mPhotoPathList);
                }
                break;

            case TYPE_VIDEO:
                if (result) {
                    jCameraListener.captureSuccess(mPhotoPathList);
                }
                CameraInterface.getInstance().setSwitchView(mContext);
                break;
        }
        mIsBorrow = false;

        mSwitchCamera.setVisibility(VISIBLE);
        CAMERA_STATE = STATE_IDLE;
    }

    public void setThemeType(int type){
        CameraInterface.getInstance().setBarTrans(true);
        if(mCaptureLayout != null)
        mCaptureLayout.setThemeType(type);
    }

    /**
     * 配置选项 及设置
     */

    public void setPicDir(String picDir) {
        // The same folder is used for photos and, through setSaveVideoPath, for videos.
        mFileDir = picDir;
        CameraInterface.getInstance().setSaveVideoPath(picDir);
    }

    private String mFileDir;

    public void setErrorListener(ErrorListener errorLisenter) {
        this.mErrorListener = errorLisenter;
        CameraInterface.getInstance().setErrorLinsenter(errorLisenter);
    }


    public void setFeatures(int state) {
        this.mCaptureLayout.setButtonFeatures(state);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        mCaptureLayout.setDuration(duration);
    }


    public void setMaxBurstCount(int maxBurstCount) {
        this.mMaxBurstCount = maxBurstCount;
    }

    public void setMediaQuality(int quality, int pictureQuality) {
        this.pictureQuality = pictureQuality;
        CameraInterface.getInstance().setMediaQuality(quality);
    }

    /**
     * {@link SurfaceHolder.Callback}
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening runs off the UI thread; cameraHasOpened then starts the preview on this surface.
        Thread thread = new Thread() {
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(CameraView.this);

            }
        };
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraInterface.getInstance().autoFocus(() -> mFocusView.setVisibility(INVISIBLE));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing onlyPause makes the next onResume wait for surfaceCreated instead of reopening
        // the camera itself.
        onlyPause = false;
        CameraInterface.getInstance().doDestroyCamera();
    }

    /**
     * {@link com.dravibex.iwop.Camera.CameraInterface.PreviewSizeCallback}
     */
    @Override
    public void onPreviewSizeGet(int width, int height) {

    }

    /**
     * {@link WatermarkLayout.OnWatermarkSelectedListener}
     */
    @Override
    public void onWatermarkSelected(int position) {
        // The choice is applied at once and stored as the watermark id, or 0 when none is
        // selected.
        mCurrentWatermarkPosition = position;
        notifyWatermarkChanged();
        //保存id
        if (position > -1)
            AppSettingManager.getInstance().
                    saveCurrentWatermarkId(mWatermarkBeanList.get(position).mId);
        else
            AppSettingManager.getInstance().saveCurrentWatermarkId(0);


    }

    private void changeAngle(int degree) {
        // Pivot at the centre so rotation turns the overlay in place instead of around its corner.
        mSVGImageView.setPivotX(mSVGImageView.getWidth() / 2);//以图片的中心为轴点 旋转才会在固定点
        mSVGImageView.setPivotY(mSVGImageView.getHeight() / 2);
        mSVGImageView.setRotation(degree);// 旋转图片
    }

    @Override
    public void onMediaTypeChange(int mIsVideoMode) {
    }

    @Override
    public void cameraSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Sensor angle 0, 90, 180 or 270 decides rotation and placement; other values leave the
        // overlay untouched.
        int angle = AngleUtil.getSensorAngle(values[0], values[1]);
        LayoutParams layoutParams = (LayoutParams) mSVGImageView.getLayoutParams();

        // Taking the long and short sides from the current params keeps the size stable however
        // often the device turns, since width is always reset to the long side.
        int longSide = layoutParams.height > layoutParams.width ? layoutParams.height : layoutParams.width;
        int shortSide = layoutParams.height < layoutParams.width ? layoutParams.height : layoutParams.width;
        Logger.i("走起来 + 重力感应变化" + longSide + "挺好的" + shortSide);

        switch (angle) {
            case 0:
                changeAngle(0);

                layoutParams.height = shortSide;
                layoutParams.width = longSide;

                layoutParams.leftMargin = 20;
                layoutParams.bottomMargin = DifViewUtils.dp2px(mContext, 184) + 20;
                layoutParams.gravity = Gravity.BOTTOM;

                mSVGImageView.setLayoutParams(layoutParams);
                break;
            case 90:

                // Rotated by 270; rotation happens around the centre, so margins shift by half the
                // side difference. E.g. sides 507 and 253 on a 1080px screen give k = 127 and
                // leftMargin = 1080 − 507 − 20 + 127 = 680.
                changeAngle(270);
                layoutParams.height = shortSide;
                layoutParams.width = longSide;

                int m = 20;
                layoutParams.leftMargin = mScreenWidth - longSide - m + (longSide - shortSide) / 2;
                layoutParams.bottomMargin = DifViewUtils.dp2px(mContext, 184) + m + (layoutParams.width - layoutParams.height) / 2;
                layoutParams.gravity = Gravity.BOTTOM;

                mSVGImageView.setLayoutParams(layoutParams);

                break;
            case 180:
                changeAngle(180);
                layoutParams.height = shortSide;
                layoutParams.width = longSide;


                // Upside down, the overlay moves to the top right corner, 20px from the edges.
                layoutParams.leftMargin = mScreenWidth - layoutParams.width - 20;
                layoutParams.topMargin = 20;
                layoutParams.gravity = Gravity.TOP;
                mSVGImageView.setLayoutParams(layoutParams);
                break;
            case 270:
                changeAngle(90);
                layoutParams.height = shortSide;
                layoutParams.width = longSide;

                // Rotated by 90 at the top left; with sides 507 and 253, k = 127, so leftMargin =
                // 20 − 127 = −107 and topMargin = 147, pushing the unrotated box partly off-screen
                // so the rotated image lands 20px in.
                int n = 20, k = (longSide - shortSide) / 2;
                layoutParams.leftMargin = n - k;
                layoutParams.topMargin = n + k;
                layoutParams.gravity = Gravity.TOP;

                mSVGImageView.setLayoutParams(layoutParams);
                break;
        }
    }

}
