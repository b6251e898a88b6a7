/*
 * Turns a drag from the left screen edge into a "slide back" callback, drawn as a growing arrow.
 * init sets up a ViewDragHelper that only tracks the left edge and adds a full-size QuandView
 * child. Touches in the top 200 pixels are ignored. While dragging, the horizontal clamp callback
 * keeps the child at left 0 but adds each dx into dragOffset, turns it into a fraction of
 * mFinalWidth * SCALE, and passes that to the arrow. The vertical callback puts the arrow at the
 * last touch Y. On release, going past 80% of that range calls onSlideBack, then the arrow settles
 * and the offset resets.
 */
package com.dravibex.iwop.widget.slide;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

public class SliderLayout extends FrameLayout {
    /**
     * init multiplies this by display density, so the fling threshold is the same physical speed
     * on every screen, e.g. 1200 px/s at density 3.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dips per second

    /**
     * The full drag range is mFinalWidth times this, e.g. 26dp at density 2 gives 52 px, so the
     * range is 208 px.
     */
    public static final float SCALE = 4f;

    /**
     * 箭头
     */
    private QuandView mArr;

    private ViewDragHelper mDragHelper;
    private int mEdgePosition;

    /**
     * Decor view the slider is attached to
     */
    private final View mDecorView;

    private OnPanelSlideListener mListener;

    /**
     * Horizontal drag in pixels, summed over the gesture, clamped to [0, mFinalWidth * SCALE] and
     * set back to 0 on release.
     */
    int dragOffset;
    int mTempL;
    /**
     * Arrow size in pixels (26dp), set in addArrow and also given to QuandView.
     */
    private int mFinalWidth;
    private int mScreenWidth;
    /**
     * Y of the last touch passed to the helper, read by clampViewPositionVertical to place the
     * arrow.
     */
    private float mEventY;
    private SliderConfig mConfig;

    public SliderLayout(Context context, View decorView) {
        super(context);
        mDecorView = decorView;
        init();
    }

    public SliderLayout(Context context, AttributeSet attrs, View decorView) {
        super(context, attrs);
        mDecorView = decorView;
        init();
    }

    /**
     * slide back layout
     */
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDecorView = (View) getParent();
        init();
    }

    private void init() {
        mEdgePosition = ViewDragHelper.EDGE_LEFT;
        final float density = getResources().getDisplayMetrics().density;
        final float minVel = MIN_FLING_VELOCITY * density;
        mDragHelper = ViewDragHelper.create(this, 1f, mLeftCallback);
        mDragHelper.setMinVelocity(minVel);
        // Only a pointer that starts at the left edge can start a capture.
        mDragHelper.setEdgeTrackingEnabled(mEdgePosition);
        addArrow();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void addArrow() {
        mFinalWidth = toPx(26f);
        mConfig = SliderConfigManager.getInstance().getConfig(getContext());
        mArr = new QuandView(getContext(), mFinalWidth, mConfig);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mArr.setLayoutParams(layoutParams);
        // Lifts the arrow above sibling views of lower elevation.
        mArr.setTranslationZ(220.f);
        // tryCaptureView matches this id, so without it no drag is ever captured.
        mArr.setId(R.id.id_view_slider_arrow);
        addView(mArr);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any exception from the helper is swallowed and counted as not intercepting.
        try {
            // Touches in the top 200 px band are not intercepted, so children keep them.
            if (event.getY() < 200) {
                return false;
            }
            return mDragHelper.shouldInterceptTouchEvent(event);

        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Same top band, but ACTION_UP still passes, so a drag that ends inside the band still
        // reaches the helper and releases.
        if (event.getY() < 200 && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        try{
            mDragHelper.processTouchEvent(event);
        }catch (IllegalArgumentException e){
            return false;
        }
        mEventY = event.getY();
        // The event is consumed only while the left edge is touched; otherwise it goes back to the
        // views below.
        return mDragHelper.isEdgeTouched(mEdgePosition);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Keeps posting frames until the helper's settle animation has finished.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private ViewDragHelper.Callback mLeftCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean b = mDragHelper.isEdgeTouched(mEdgePosition, pointerId);
            int id = child.getId();
            // Capture needs both an edge touch by this pointer and the child to be the arrow.
            return b && id == R.id.id_view_slider_arrow;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }


        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (mArr != null) {
                Logger.i(1, dx, dragOffset);
                //速度太快、要平滑一下
                if (dx > 8 && dragOffset <= 24) {
                    dx = dx / 5;
                }
                dragOffset = clamp(dragOffset + dx, 0, (int) (mFinalWidth * SCALE));
                // E.g. with a 208 px range, an offset of 104 gives per 0.5.
                float per = (dragOffset - 0f) / (mFinalWidth * SCALE);
                if (per < 0) {
                    per = 0;
                }

                mArr.setPer(per);
            }
            // Returning 0 keeps the child still; only per changes what the arrow draws.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {

            if (mArr != null) {

                mArr.setVerticlePosition(mEventY);
            }

            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Strictly over 80% of the range, e.g. over 166.4 px for a 208 px range.
            if (dragOffset > mFinalWidth * 0.8 * SCALE) {
                if (mListener != null) {
                    mListener.onSlideBack();
                }
            }
            if (mArr != null) {
                mArr.settleBack();
                dragOffset = 0;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Passes on every drag state change (idle, dragging, settling) to the listener.
            if (mListener != null) {
                mListener.onStateChanged(state);
            }
        }
    };

    public void applyScrim(float percent) {
    }

    public void setOnSlideBackListener(OnPanelSlideListener listener) {
        mListener = listener;
    }

    /**
     * Reads the config again from the manager and pushes it to the arrow; call this after settings
     * change.
     */
    public void updateConfig() {
        mConfig = SliderConfigManager.getInstance().getConfig(getContext());
        if (mArr != null) {
            mArr.setConfig(mConfig);
        }
    }

    public interface OnPanelSlideListener {
        void onSlideBack();

        /**
         * @param state The new drag state
         * @see android.support.v4.widget.ViewDragHelper#STATE_IDLE
         * @see android.support.v4.widget.ViewDragHelper#STATE_DRAGGING
         * @see android.support.v4.widget.ViewDragHelper#STATE_SETTLING
         */
        void onStateChanged(int state);
    }

    public int clamp(int value, int a, int b) {
        // Gives a when value < a and b when value > b; assumes a <= b.
        return Math.max(a, Math.min(b, value));
    }

    private int toPx(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel, e.g. 26dp at density 2.75 is
        // 71.5 + 0.5, which gives 72.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

}
