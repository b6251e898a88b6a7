/*
 * Bottom control bar for a camera screen. It inflates its layout into itself, passes ShutterView
 * events on to an outside CaptureListener, and after a capture swaps the shutter and return key
 * for cancel and confirm buttons that slide into place. Sizes come from the screen width when the
 * view is built. The cancel and confirm buttons are only created on the first startTypeBtnAnimator
 * call, and clicking either one brings the shutter back. A text tip fades out on the first
 * recording or button event and can be flashed again on demand.
 */
package com.dravibex.iwop.Camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class CaptureLayout extends FrameLayout{

    /**
     * Full screen width in portrait and half of it otherwise; shutter size and button offsets are
     * derived from it.
     */
    private int layout_width;
    /**
     * One sixth of layout_width.
     */
    private int mShutterWidth;
    private int layout_height;
    /**
     * 0 means a transparent bar; any other value gives a dark cover that getCoverHeight reports.
     */
    private int mThemeType = 0;
    private ShutterView mViewShutter;
    /**
     * Both stay null until initTypeBtn runs.
     */
    private TypeButton mBtnCancel, btn_confirm;
    private TextView tv_return; //返回键
    private TextView tv_confirm; //完成键
    private TextView txt_tip;
    private int mColorNormal;
    private CaptureListener captureLisenter; //按钮监听
    private TypeLisenter typeLisenter; //类型按钮监听
    private ReturnLisenter returnLisenter;
    private View mView;

    public void setTypeLisenter(TypeLisenter typeLisenter) {
        this.typeLisenter = typeLisenter;
    }

    public void setCaptureLisenter(CaptureListener captureLisenter) {
        this.captureLisenter = captureLisenter;
    }

    public void setReturnLisenter(ReturnLisenter returnLisenter) {
        this.returnLisenter = returnLisenter;
    }

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // For a 1080 px portrait screen: layout_width = 1080, mShutterWidth = 180, layout_height =
        // 180 + 180/5*2 + 100 = 352. The division happens before the multiply, so 180/5*2 is 72.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layout_width = outMetrics.widthPixels;
        else
            layout_width = outMetrics.widthPixels / 2;

        mShutterWidth = (int) (layout_width / 6f);
        layout_height = mShutterWidth + mShutterWidth/5*2 + 100;
        mColorNormal = 0xffbbbbbb;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    private void initView() {
        // FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With this view as the attached root, inflate returns this view itself, so mView lookups
        // search this layout's own children.
        mView = layoutInflater.inflate(R.layout.layout_camera_capture, this);
        mViewShutter = (ShutterView) mView.findViewById(R.id.view_shutter);
        // Default 10 second recording limit; setDuration replaces it.
        mViewShutter.setMaxDuration(10 * 1000);
        // Forwards shutter events to captureLisenter when one is set. Video, start and end events
        // also trigger the one-time tip fade. Record time, media type, watermark and location
        // events from the shutter are not passed on.
        mViewShutter.setCaptureListener(new CaptureListener() {
            @Override
            public void onTakePhoto() {                                             //拍照监听
                if (captureLisenter != null)
                    captureLisenter.onTakePhoto();
            }

            @Override
            public void onRecordVideo(long time) {
                if (captureLisenter != null)
                    captureLisenter.onRecordVideo(time);
                startAlphaAnimation();
            }

            @Override
            public void onRecordTime(int time) {

            }

            @Override
            public void onRecordStart() {                                   //录像开始监听
                if (captureLisenter != null)
                    captureLisenter.onRecordStart();
                startAlphaAnimation();
            }

            @Override
            public void onRecordEnd(long time) {                                //录像结束监听
                if (captureLisenter != null)
                    captureLisenter.onRecordEnd(time);
                startAlphaAnimation();
            }

            @Override
            public void onRecordZoom(float zoom) {                              //缩放监听

                if (captureLisenter != null)
                    captureLisenter.onRecordZoom(zoom);

            }

            @Override
            public void onRecordError() {
                if (captureLisenter != null)
                    captureLisenter.onRecordError();
            }

            @Override
            public void onMediaTypeChange(int type) {

            }

            @Override
            public void onWatermarkChoose() {

            }

            @Override
            public void onLocationChoose() {

            }
        });
        tv_return = (TextView) mView.findViewById(R.id.tv_camera_cancel);
        tv_return.setOnClickListener(new OnClickListener() {                  //返回键监听
            @Override
            public void onClick(View view) {
                // The return callback fires only when a capture listener is also registered.
                if (captureLisenter != null && returnLisenter != null) {
                    returnLisenter.onReturn();
                }
            }
        });
        tv_confirm = (TextView) mView.findViewById(R.id.tv_camera_confirm);   //完成按钮
        tv_confirm.setOnClickListener(view -> {
            if(typeLisenter!=null) {
                typeLisenter.confirm();
            }
        });
        // Stays hidden until setTextConfirmVisible is called.
        tv_confirm.setVisibility(View.INVISIBLE);

        //拍照提示文字
        txt_tip = (TextView)findViewById(R.id.tv_tip);
        // These clicks call captureLisenter with no null check, so setCaptureLisenter must be
        // called before either option can be tapped.
        mView.findViewById(R.id.layout_watermark_choose).setOnClickListener(v->{
            captureLisenter.onWatermarkChoose();
        });
        mView.findViewById(R.id.layout_location_choose).setOnClickListener(v->{
            captureLisenter.onLocationChoose();
        });
    }

    /**
     * Makes startAlphaAnimation fade the tip only on its first call.
     */
    private boolean isFirst = true;
    /**
     * Type 0 gives a transparent background, a hidden divider and a white tip; any other value
     * gives a dark background, a visible divider and a light grey tip.
     */
    public void setThemeType(int type){
        mThemeType = type;
        if(type==0){
            mView.setBackgroundColor(0);
            mView.findViewById(R.id.view_Btn_line_hor).setVisibility(GONE);
            txt_tip.setTextColor(Color.WHITE);

        }else{
            mView.setBackgroundColor(0xff222222);
            mView.findViewById(R.id.view_Btn_line_hor).setVisibility(VISIBLE);
            txt_tip.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Returns 0 for the transparent theme; otherwise returns the laid-out height, which is still 0
     * before the first layout pass.
     */
    public int getCoverHeight(){
        if(mThemeType==0)
            return 0;
        else{
            return mView.getHeight();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden options give up their space.
     */
    public void setExtBtnVisible(boolean bvisible){
        int visible = bvisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.layout_watermark_choose).setVisibility(visible);
        findViewById(R.id.layout_location_choose).setVisibility(visible);
    }

    /**
     * 初始化确定与取消按钮
     */
    private void initTypeBtn(){
        //取消按钮
        mBtnCancel = new TypeButton(getContext(),1,mShutterWidth);
        // -1 is MATCH_PARENT for both sides.
        FrameLayout.LayoutParams layout_left = new FrameLayout.LayoutParams(-1,-1);
        layout_left.gravity = Gravity.CENTER_VERTICAL;
        // With 1080 and 180 from the constructor example, the left margin is 270 - 90 = 180 px;
        // the confirm button gets the same margin on the right.
        layout_left.setMargins(layout_width / 4 - mShutterWidth / 2, 0, 0, 0);
        mBtnCancel.setLayoutParams(layout_left);
        // Notifies the listener, then goes back to shutter mode by hiding both buttons and showing
        // the shutter and return key again.
        mBtnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(1,"typeButton cancel");
                if (typeLisenter != null)
                    typeLisenter.cancel();
                startAlphaAnimation();
                mBtnCancel.setVisibility(INVISIBLE);
                btn_confirm.setVisibility(INVISIBLE);
                mViewShutter.setVisibility(VISIBLE);
                tv_return.setVisibility(VISIBLE);
            }
        });

        //确定按钮
        btn_confirm = new TypeButton(getContext(),2,mShutterWidth);
        FrameLayout.LayoutParams layout_right = new FrameLayout.LayoutParams(-1,-1);
        layout_right.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layout_right.setMargins(0, 0, layout_width / 4 - mShutterWidth / 2,0);
        btn_confirm.setLayoutParams(layout_right);
        // Same reset as cancel, but it calls confirm instead.
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeLisenter != null)
                    typeLisenter.confirm();
                startAlphaAnimation();
                mBtnCancel.setVisibility(INVISIBLE);
                btn_confirm.setVisibility(INVISIBLE);
                mViewShutter.setVisibility(VISIBLE);
                tv_return.setVisibility(VISIBLE);
            }
        });

        addView(mBtnCancel);
        addView(btn_confirm);
    }

    //“确定”、“取消”按钮出现伴随动画
    public void startTypeBtnAnimator() {
        if (mBtnCancel == null || btn_confirm == null)
            initTypeBtn();
        mViewShutter.setVisibility(INVISIBLE);
        tv_return.setVisibility(INVISIBLE);

        mBtnCancel.setVisibility(VISIBLE);
        btn_confirm.setVisibility(VISIBLE);
        // Clicks stay off until the confirm slide ends, so a tap during the motion is ignored.
        mBtnCancel.setClickable(false);
        btn_confirm.setClickable(false);
        ObjectAnimator animator_cancel = ObjectAnimator.ofFloat(mBtnCancel, "translationX", layout_width / 4, 0);
        animator_cancel.setDuration(200);
        animator_cancel.start();
        ObjectAnimator animator_confirm = ObjectAnimator.ofFloat(btn_confirm, "translationX", -layout_width / 4, 0);
        animator_confirm.setDuration(200);
        animator_confirm.start();
        animator_confirm.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBtnCancel.setClickable(true);
                btn_confirm.setClickable(true);
            }
        });
    }

    //提示文字首次淡出
    public void startAlphaAnimation(){
        if(isFirst) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(txt_tip, "alpha", 1f, 0f);
            animator.setDuration(500);
            animator.start();
            isFirst = false;
        }
    }

    //显示一段提示文字动画，随后由逐渐透明
    public void setTextWithAnimation(String tip) {
        txt_tip.setText(tip);
        // Keyframes 0, 1, 1, 0 fade the tip in, hold it, then fade it out within 2500 ms. Every
        // call starts again from fully transparent.
        ObjectAnimator animator = ObjectAnimator.ofFloat(txt_tip, "alpha", 0f, 1f, 1f, 0f);
        animator.setDuration(2500);
        animator.start();
    }

    //更新照片计数
    public void updateShutterCount(int count){
        mViewShutter.updatePicCount(count);
    }
    //处理完成按钮
    public void setTextConfirmVisible() {
        tv_confirm.setVisibility(View.VISIBLE);
    }
    //设置录制时长
    public void setDuration(int duration) {
        mViewShutter.setMaxDuration(duration);
    }

    public void isRecord(boolean isRecord) {
        mViewShutter.isRecord(isRecord);
    }
    //设置不同按钮的特性，照相，录像
    public void setButtonFeatures(int state) {
        // State 259 also flashes a tip; every state, including 259, is then passed to the shutter
        // view.
        if(state == 259){
            setTextWithAnimation("轻触拍照，长按摄像");
        }
        mViewShutter.setButtonFeatures(state);
    }
}
