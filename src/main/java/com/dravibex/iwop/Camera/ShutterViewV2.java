/*
 * Draws a round capture button and turns single-finger presses into photo or video calls on a
 * CaptureListener. In photo mode (257) a press calls onTakePhoto at once. In video mode (258) a
 * press marks recording, turns the center white and runs startAnimation, which calls onRecordStart
 * and posts RecordRunnable to run the shared record_anim. The next accepted press, or the animator
 * ending while isRecorder is still true, goes through recordEnd, which reports the length and
 * resets the animator and radii. A Timer thread blocks new presses for 1.5 s after each accepted
 * one.
 */
package com.dravibex.iwop.Camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravibex.iwop.R;

import java.util.Timer;
import java.util.TimerTask;

public class ShutterViewV2 extends View {

    public int mPicCount = 0;

    /**
     * Reused for every recording: RecordRunnable rewires its listeners, its value becomes the arc
     * sweep mProgress, and its current play time in ms is the length recordEnd reports.
     */
    private ValueAnimator record_anim = ValueAnimator.ofFloat(0, 362);
    //the RectF for drawing video progress arcs
    private RectF mRectF;
    /**
     * All three start as colorPrimary: mCenterPaint fills the center, mRingPaint strokes the ring
     * and progress arc, mVideoPaint fills the rounded square shown while recording.
     */
    private Paint mCenterPaint, mRingPaint, mVideoPaint;
    /**
     * Sizes in px from initView; mBtnOutRadius and mBtnInsideRadius are the two values tweened by
     * startAnimation.
     */
    private float mPositionX, mPositionY, mBtnRadius, mBtnOutRadius, mBtnInsideRadius, density, mProgressBarWidth;
    private int mWidthOutCircle, mWidthInsideCircle, mBtnWidth;
    /**
     * Cleared by each accepted press and set back to true from the Timer thread 1.5 s later.
     */
    private Boolean isEnable;

    /**
     * A new Timer per accepted press; its task cancels it after re-enabling input.
     */
    private Timer mTimer;

    //257: take photo only, 258: video recording
    private int b_ButtonState;
    /**
     * Recording limit in ms, default 10000; RecordRunnable reads it on each run, and onRecordEnd
     * receives it when the limit is reached.
     */
    private int mMaxDuration;

    private CaptureListener mCaptureListener;
    private RecordRunnable mRunnableRecord;
    private LongPressRunnable mRunnableLongPress;

    /**
     * Set to STATE_PRESS_CLICK by each accepted press; handleActionUpByState acts only in that
     * state, and it and recordEnd put it back to STATE_NULL.
     */
    private int state;
    public static final int STATE_NULL = 0;
    public static final int STATE_PRESS_CLICK = 1;

    //sweep angle of the video-record progress arc, in degrees
    private float mProgress;
    private boolean isRecorder = false; //check if the video is recording in progress

    /**
     * Skips initView, so paints, runnables and sizes stay unset; only the other constructors
     * prepare the view for drawing.
     */
    public ShutterViewV2(Context context) {
        super(context);
    }

    public ShutterViewV2(Context context, int buttonWidth) {
        super(context);
        initView(context, buttonWidth);
    }

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public ShutterViewV2(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public ShutterViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        int buttonWidth = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.__record_cameraShutterViewV2);
            // Reads the styleable entry at index 1 as a px size, default 0; a width of 0 gives a
            // zero-sized view.
            buttonWidth = ta.getDimensionPixelOffset(1, 0);
            ta.recycle();
        }
        initView(context, buttonWidth);
    }

    private void initView(Context context, int buttonWidth) {
        isEnable = true;
        mBtnWidth = buttonWidth;
        mBtnRadius = mBtnWidth / 2.0f;
        mBtnOutRadius = mBtnRadius;
        mBtnInsideRadius = mBtnRadius * 0.75f;
        // Integer division before widening: a width of 150 gives 10, 100 gives 6.
        mProgressBarWidth = mBtnWidth / 15;
        mWidthOutCircle = mBtnWidth / 5;
        mWidthInsideCircle = (int) mProgressBarWidth;

        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setColor(getResources().getColor(R.color.colorPrimary));

        mRingPaint = new Paint();
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mRingPaint.setStrokeWidth(mWidthInsideCircle);

        mVideoPaint = new Paint();
        mVideoPaint.setColor(getResources().getColor(R.color.colorPrimary));

        mProgress = 0;

        mRunnableLongPress = new LongPressRunnable();
        mRunnableRecord = new RecordRunnable();

        state = STATE_NULL;
        b_ButtonState = 257;
        mMaxDuration = 10000;

        // The view is a square of side mBtnWidth + 2 * mWidthOutCircle and this is its center,
        // truncated by integer division; width 150 gives side 210 and center 105.
        mPositionX = (mBtnWidth + mWidthOutCircle * 2) / 2;
        mPositionY = (mBtnWidth + mWidthOutCircle * 2) / 2;
        // The arc radius is mBtnRadius + mWidthOutCircle minus half the stroke, so the stroke ends
        // at the view edge: width 150 gives radius 75 + 30 - 5 = 100 and the rect 5..205.
        mRectF = new RectF(
                mPositionX - (mBtnRadius + mWidthOutCircle - mProgressBarWidth / 2),
                mPositionY - (mBtnRadius + mWidthOutCircle - mProgressBarWidth / 2),
                mPositionX + (mBtnRadius + mWidthOutCircle - mProgressBarWidth / 2),
                mPositionY + (mBtnRadius + mWidthOutCircle - mProgressBarWidth / 2));
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs and always reports the square from initView.
        setMeasuredDimension(mBtnWidth + mWidthOutCircle * 2, mBtnWidth + mWidthOutCircle * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerRadius; //the center circle insite the donut
        // Photo mode draws a center of 0.75 * radius (56.25 for width 150); during recording it is
        // mBtnOutRadius + mWidthOutCircle (105, filling the 210 view); video mode while idle uses
        // mBtnRadius (75).
        if (b_ButtonState == 257)
            centerRadius = mBtnRadius * 0.75f;
        else if (b_ButtonState == 258 && isRecorder)
            centerRadius = mBtnOutRadius + mWidthOutCircle;
        else
            centerRadius = mBtnRadius;
        //draw donut area
        canvas.drawCircle(mPositionX, mPositionY, mBtnOutRadius, mRingPaint);
        //draw center circle
        canvas.drawCircle(mPositionX, mPositionY, centerRadius, mCenterPaint);

        /*---------------------------------------------------------*/
        //draw video icon
        if (b_ButtonState == 258) {
            // The icon is scaled into a square inset 65 px on each side; getWidth() serves for the
            // bottom too because onMeasure makes the view square.
            int margin = 65;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_video_tape);//将大图资源转变成bitmap
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, null,
                    new Rect(margin, margin, getWidth() - margin, getWidth() - margin),
                    paint);
        }
        /*---------------------------------------------------------*/
        //draw arcs (for video to progress)
        if (b_ButtonState == 258) {
            mRingPaint.setAntiAlias(true);
            mRingPaint.setStyle(Paint.Style.STROKE);
            mRingPaint.setStrokeWidth(mProgressBarWidth);
            canvas.drawArc(mRectF, -90, mProgress, false, mRingPaint);
        }
        /*上面表达式从-90°(12点钟方向)开始画圆弧，mProgress代表圆弧扫过的角度*/
        /*---------------------------------------------------------*/
        //录制视频中间方块变小
        if (b_ButtonState == 258 && isRecorder) {
            // Integer steps give the inset: a 210 px view gives 105 / 4 = 26, times 3 is 78, so
            // the square spans 78..132 with 20 px corners.
            int sh = getWidth();
            float left = sh / 2 / 4 * 3;
            float top = sh / 2 / 4 * 3;
            //画圆角矩形
            int right = sh - sh / 2 / 4 * 3;
            int bottom = sh - sh / 2 / 4 * 3;
            //画圆角矩形
            RectF rectf = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectf, 20, 20, mVideoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer ACTION_DOWN is handled; every other event, including ACTION_UP, is
        // just consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() <= 1) {
            //ignore further touches for 1.5 seconds
            if (isEnable) {
                isEnable = false;
                mTimer = new Timer();
                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread; cancelling the timer ends that thread
                        // after the single task.
                        isEnable = true;
                        mTimer.cancel();
                    }
                };
                mTimer.schedule(mTimerTask, 1500);
            } else {
                // During the lockout the view declines the gesture instead of consuming it.
                return false;
            }
            // After a recording starts, state stays STATE_PRESS_CLICK, so the next
            // handleActionUpByState call ends that recording.
            state = STATE_PRESS_CLICK;
            //start recording when in video mode and not yet recording
            if (!isRecorder && b_ButtonState == 258)
                mRunnableLongPress.run();
            //otherwise take a photo or stop the running recording
            else if (b_ButtonState == 257
                    || (isRecorder && b_ButtonState == 258))
                handleActionUpByState();
        }
        /*-----------------------------------------*/
        return true;
    }

    /**
     * Does something only right after a press, then always resets state, so repeated calls without
     * a new press do nothing.
     */
    private void handleActionUpByState() {
        //******************************************************
        removeCallbacks(mRunnableLongPress);
        //******************************************************
        if (state == STATE_PRESS_CLICK) {
            if (b_ButtonState == 257) {
                if (mCaptureListener != null && b_ButtonState == 257)
                    mCaptureListener.onTakePhoto();
            } else if (b_ButtonState == 258) {
                // Drops a posted RecordRunnable that has not run yet, so it cannot restart the
                // animator after this stop.
                removeCallbacks(mRunnableRecord);
                recordEnd(false);
            }
        }
        state = STATE_NULL;
    }

    /**
     * The only setter of isRecorder: recordEnd and resetRecordAnim leave it as it is, and while it
     * is true startAnimation calls onRecordStart and posts RecordRunnable.
     */
    public void isRecord(boolean b) {
        isRecorder = b;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // When a press has started a recording, state is still STATE_PRESS_CLICK, so regaining
        // focus ends it through recordEnd(false); in photo mode the press already reset state, so
        // nothing happens.
        if (hasWindowFocus)
            handleActionUpByState();
    }

    /**
     * Each run replaces the update and end listeners on the shared animator, so listeners do not
     * pile up across recordings.
     */
    private class RecordRunnable implements Runnable {

        @Override
        public void run() {
            //Progress for video record
            record_anim.removeAllUpdateListeners();
            record_anim.removeAllListeners();
            record_anim.addUpdateListener(valueAnimator -> {
                //if video is recording, then update the timer and record time for capturing video
                if (isRecorder) {
                    // The value runs linearly from 0 to 362 degrees over mMaxDuration ms, so the
                    // arc grows in step with the time passed to onRecordTime.
                    mProgress = (float) valueAnimator.getAnimatedValue();//update the progress bar
                    mCaptureListener.onRecordTime((int) record_anim.getCurrentPlayTime());//update record time
                }
                // Redraws on every frame, recording or not.
                invalidate();
            });
            record_anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isRecorder)
                        recordEnd(true);//video record time reaches the time limit
                }
            });
            // interpolator描述动画变换的速率。例如：加速或者减速～～
            record_anim.setInterpolator(new LinearInterpolator());
            // Read at each run, so setMaxDuration takes effect from the next recording.
            record_anim.setDuration(mMaxDuration);
            record_anim.start();
        }
    }

    /**
     * Reads the play time before resetRecordAnim cancels the animator: a manual stop at 600 ms
     * calls onRecordVideo(600), at 4000 ms onRecordEnd(4000), and reaching the limit calls
     * onRecordEnd(mMaxDuration); with no listener only the reset runs.
     */
    private void recordEnd(boolean isReachTimeLimit) {
        state = STATE_NULL;
        if (mCaptureListener != null) {
            if (record_anim.getCurrentPlayTime() < 1000 && !isReachTimeLimit) {
            //the recording time is less than 1 second
                mCaptureListener.onRecordVideo(record_anim.getCurrentPlayTime());
            } else {
                if (isReachTimeLimit)
                    mCaptureListener.onRecordEnd(mMaxDuration);//maximum recording time is reached
                else
                    mCaptureListener.onRecordEnd(record_anim.getCurrentPlayTime());
            }
        }
        resetRecordAnim();
    }

    private void resetRecordAnim() {
        record_anim.cancel();
        mCenterPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mProgress = 0;
        invalidate();
        // Both tweens take 100 ms: the outer radius goes back to mBtnRadius, and the inner one to
        // 0.75 * mBtnRadius in photo mode or to mBtnOutRadius as read now in video mode.
        if (b_ButtonState == 257)
            startAnimation(mBtnOutRadius, mBtnRadius, mBtnInsideRadius, mBtnRadius * 0.75f);
        else
            startAnimation(mBtnOutRadius, mBtnRadius, mBtnInsideRadius, mBtnOutRadius);
    }


    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            /** Marks the view as recording, so startAnimation() notifies
             * mCaptureListener.onRecordStart() and posts mRunnableRecord. **/
            isRecord(true);
            mCenterPaint.setColor(Color.WHITE);
            // The outer radius is held and the inner one grows by mWidthOutCircle, to 105 for
            // width 150.
            startAnimation(mBtnOutRadius, mBtnOutRadius, mBtnInsideRadius, mBtnOutRadius + mWidthOutCircle);
        }
    }

    /**
     * The first pair of values tweens mBtnOutRadius, the second mBtnInsideRadius, both over 100 ms
     * with a redraw per frame; post() queues RecordRunnable to run after this call returns.
     */
    private void startAnimation(float animatorStart, float animatorEnd, float animatorStart_In, float animatorEnd_In) {
        if (isRecorder) {
            if (mCaptureListener != null)
                mCaptureListener.onRecordStart();
            post(mRunnableRecord);
        }
        ValueAnimator outside_anim = ValueAnimator.ofFloat(animatorStart, animatorEnd);
        ValueAnimator inside_anim = ValueAnimator.ofFloat(animatorStart_In, animatorEnd_In);
        outside_anim.addUpdateListener(animation -> {
            mBtnOutRadius = (float) animation.getAnimatedValue();
            invalidate();
        });
        inside_anim.addUpdateListener(animation -> {
            mBtnInsideRadius = (float) animation.getAnimatedValue();
            invalidate();
        });
        outside_anim.setDuration(100);
        inside_anim.setDuration(100);
        outside_anim.start();
        inside_anim.start();
    }

    /*---------------------------------------------------------*/

    public void updatePicCount(int count) {
        // Public and stored here with a redraw.
        this.mPicCount = count;
        invalidate();
    }/*---------------------------------------------------------*/

    public void setMaxDuration(int duration) {
        mMaxDuration = duration;
    }/*---------------------------------------------------------*/

    public void setCaptureListener(CaptureListener captureListener) {
        mCaptureListener = captureListener;
    }/*---------------------------------------------------------*/

    public void setButtonFeature(int buttonState) {
        b_ButtonState = buttonState;
        // Switching to photo mode cancels any running progress and tweens the radii back; any
        // value other than 257 just redraws, and a value other than 257 or 258 shows the idle
        // center with no video parts.
        if (buttonState == 257) {
            mCenterPaint.setColor(getResources().getColor(R.color.colorPrimary));
            resetRecordAnim();
        } else {
            mCenterPaint.setColor(getResources().getColor(R.color.colorPrimary));
            invalidate();
        }
    }/*---------------------------------------------------------*/
}
