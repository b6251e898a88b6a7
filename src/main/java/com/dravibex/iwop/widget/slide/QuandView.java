/*
 * Draws a bulge that grows in from the left edge, 320dp tall, with an arrow inside that fades in
 * and bends into a chevron as the bulge widens. Its width is mMaxWidth times a fraction in 0..1:
 * setPer takes the fraction from a gesture, reshapes it and cancels any running animation, while
 * settleBack animates from the current fraction down to 0 through the same private setPer.
 * setVerticlePosition centers the shape on a y coordinate, and the fill, border and arrow colors
 * come from a SliderConfig, given either in the constructor or later through setConfig.
 */
package com.dravibex.iwop.widget.slide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.daldenix.utils.Logger;

public class QuandView extends FrameLayout {
    /**
     * Top y of the shape; setVerticlePosition sets it so the shape's middle lies on the given y.
     */
    public float mTop;
    private Paint mPaint;
    private Paint mPaintBorder;
    private Path mPath;
    private int mHeight;
    /**
     * How far the bulge reaches to the right; at 0 or below onDraw draws nothing.
     */
    private float mCurveWidth;
    private ValueAnimator mVa;
    private int mMaxWidth;

    private boolean mIsRunning;
    private boolean mHasInit;
    private DecelerateInterpolator mInterpolator;
    private SliderConfig mConfig;

    /**
     * Current chevron half-width and half-height, derived from the fraction in setPer.
     */
    private float mArrowOffsetX;
    private float mArrowOffsetY;

    private Paint mPaintArrow;
    private Path mPathArrow;
    private int mFinalArrowOffSetX;
    private int mFinalArrowOffSetY;

    public QuandView(Context context, int maxWidth, SliderConfig config) {
        super(context);
        mMaxWidth = maxWidth;
        mConfig = config;
        init();
    }

    public QuandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mConfig is null on this path; the colors are applied later through setConfig.
        init();
    }

    private void init() {
        mHasInit = true;
        mIsRunning = true;
        mInterpolator = new DecelerateInterpolator(1f);
        setWillNotDraw(false);
        mPath = new Path();

        mPaint = new Paint();
        if (mConfig != null) mPaint.setColor(mConfig.mColorBg);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setAntiAlias(true);
        if (mConfig != null && mConfig.mColorBorder != 0) {
            mPaintBorder.setStrokeWidth(2);
            mPaintBorder.setColor(mConfig.mColorBorder);
        }

        mPaintArrow = new Paint();
        if (mConfig != null) mPaintArrow.setColor(mConfig.mColorArrow);
        mPaintArrow.setStyle(Paint.Style.STROKE);
        mPaintArrow.setStrokeCap(Paint.Cap.ROUND);
        mPaintArrow.setStrokeWidth(6f);
        mPaintArrow.setAlpha(0);
        mPaintArrow.setAntiAlias(true);
        mPathArrow = new Path();
        // Chevron size when fully open: 3dp wide and 4dp for each half.
        mFinalArrowOffSetX = toPx(3);
        mFinalArrowOffSetY = toPx(4);

        // Starts at 1 here, but settleBack replaces the start value with the current fraction
        // before each run.
        mVa = ValueAnimator.ofFloat(1f,0).setDuration(300);
        mVa.setInterpolator(new DecelerateInterpolator(2f));
        mVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                setPer(f,true);
            }
        });
        mHeight = toPx(320);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!mIsRunning){
            return;
        }
        if(!mHasInit){
            return;
        }

        mPath.reset();
        mPathArrow.reset();
        if(mCurveWidth<=0){
            return;
        }
        // Two cubics form the bulge: start at (0,mTop), peak at (mCurveWidth, middle), end at
        // (0,mTop+mHeight). With mHeight 960, mTop 100 and width 60, both controls of the first
        // curve sit at y 484 and the peak is at (60,580).
        mPath.moveTo(0,mTop);

        //月牙 贝塞尔曲线
        mPath.cubicTo(0,mTop+mHeight/2.5f,mCurveWidth,mTop+mHeight/2-mHeight/10,mCurveWidth,mTop+mHeight/2);
        mPath.cubicTo(mCurveWidth,mTop+mHeight/2+mHeight/10,0,mTop+mHeight-mHeight/2.5f,0,mTop+mHeight);
        // Moves the whole shape one pixel left, so both ends of the curve lie just outside the
        // view's left edge.
        mPath.offset(-1,0);

        // The fill closes the open path along the left edge, while the border stroke outlines only
        // the curve.
        canvas.drawPath(mPath,mPaint);
        if(mCurveWidth!=0)
        canvas.drawPath(mPath,mPaintBorder);

        //箭头
        float centerX = mCurveWidth/2;
        centerX = centerX - mArrowOffsetX;
        float centerY = mTop+mHeight/2 - mArrowOffsetY;

        // The tip (centerX, centerY+offsetY) lands on the shape's vertical middle, and both ends
        // sit at x = mCurveWidth/2.
        mPathArrow.moveTo(centerX+mArrowOffsetX,centerY);
        mPathArrow.lineTo(centerX,centerY+mArrowOffsetY);
        mPathArrow.lineTo(centerX+mArrowOffsetX,centerY+mArrowOffsetY*2);
        canvas.drawPath(mPathArrow,mPaintArrow);
    }

    /**
     * Gesture fraction in 0..1, reshaped by the decelerate curve 1-(1-x)², e.g. 0.5 becomes 0.75,
     * then applied without animation.
     */
    public void setPer(float per) {
        per = mInterpolator.getInterpolation(per);
        setPer(per,false);
    }

    private void setPer(float per,boolean isCallByAnimate) {
        if(!isCallByAnimate){
            // A direct update overrides any settle animation; animated frames skip this so they do
            // not cancel themselves.
            if(mVa!=null && mVa.isRunning()){
                mVa.cancel();
            }
        }
        mCurveWidth = mMaxWidth*per;
        if(!isCallByAnimate)
            Logger.i(1,"per:"+per+",w:"+mCurveWidth);
        // Up to half open the arrow is a vertical stroke growing to 8dp; past that it bends, e.g.
        // at 0.75 the tip moves 1.5dp left.
        if(per>0.5f){
            mArrowOffsetX = mFinalArrowOffSetX*(per-0.5f)*2;
            mArrowOffsetY = mFinalArrowOffSetY;
        }else{
            mArrowOffsetX = 0;
            mArrowOffsetY = mFinalArrowOffSetY*per*2;
        }

        // Hidden until 0.2, then 255*(per-0.2): 0.75 gives 140, and 1 gives the maximum of 204.
        mPaintArrow.setAlpha(per>0.2f?(int)(255*(per-0.2f)):0);
        invalidate();
    }

    public void settleBack(){
        if(mVa==null){
            return;
        }
        if(mVa.isRunning()){
            mVa.cancel();
        }

        // Starts from the current fraction so the settle does not jump, e.g. width 60 of 120
        // animates from 0.5 to 0.
        float per = mCurveWidth/mMaxWidth;
        mVa.setFloatValues(per,0);
        mVa.start();
    }

    /**
     * The config must be non-null; a border color of 0 is transparent and gets stroke width 0.
     */
    public void setConfig(SliderConfig config){
        mConfig = config;
        mPaint.setColor(mConfig.mColorBg);
        mPaintBorder.setColor(mConfig.mColorBorder);
        if (mConfig.mColorBorder != 0) {
            mPaintArrow.setColor(mConfig.mColorArrow);
            mPaintBorder.setStrokeWidth(2);
        } else {
            mPaintArrow.setColor(mConfig.mColorArrow);
            mPaintBorder.setStrokeWidth(0);
        }

    }

    public void setVerticlePosition(float y){
        // Centers the shape on y, e.g. y 500 with mHeight 960 gives mTop 20.
        mTop = y-mHeight/2;
        invalidate();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 gives 8.75, so
     * 8.
     */
    private int toPx(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
