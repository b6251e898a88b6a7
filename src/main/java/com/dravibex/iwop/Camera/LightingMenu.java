/*
 * Draws a translucent horizontal bar of four flash-mode icons and reports which one is picked.
 * createRootButton builds the icons and their click handlers. A tap tints the chosen icon blue and
 * the other three black, stores its drawable id in mFlashModel, and passes that id to the
 * TurnLightLisenter if one is set. onMeasure sizes the bar to nearly the screen width. onLayout
 * pins the last child at the left, lines the rest up after it, and on every pass re-aims each
 * child's slide and fade animators; MenuLayoutParams adds these once to the shared expand and
 * collapse AnimatorSets. Visibility and expand state are separate: collapse only hides, while
 * toggle, expand and collapseImmediately run the animations.
 */
package com.dravibex.iwop.Camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.daldenix.utils.DifWindowUtils;
import com.dravibex.iwop.R;

/**
 * 闪光灯模式选择菜单
 */
public class LightingMenu extends ViewGroup {

    private static final float EXPANDED_PLUS_ROTATION = 90f + 45f;
    private static final float COLLAPSED_PLUS_ROTATION = 0f;
    /**
     * Length in milliseconds of both AnimatorSets; collapseImmediately sets the collapse set to 0
     * and collapse(false) restores this value.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * 动画控制器
     */
    private static Interpolator expandInterpolator = new OvershootInterpolator();
    /**
     * Static, so every LightingMenu shares these instances; the collapse curve drives both the
     * slide and the fade.
     */
    private static Interpolator collapseInterpolator = new DecelerateInterpolator(3f);
    private static Interpolator alphaExpandInterpolator = new DecelerateInterpolator();

    /**
     * True means children rest at translation 0 and alpha 1; onRightDirectionLayout reads it to
     * place children in the matching state, and createRootButton sets it so the menu starts
     * expanded.
     */
    private boolean isExpanded;

    /**
     * Each set collects the per-child animators added in MenuLayoutParams.setAnimationsTarget, so
     * it stays empty until the first layout pass.
     */
    private AnimatorSet mExpandAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
    private AnimatorSet mCollapseAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);

    private ImageView firstCamera;
    private ImageView secondCamera;
    private ImageView thirdCamera;
    private ImageView flashCamera;
    private TurnLightLisenter turnLightLisenter;

    //增加闪光灯默认属性
    private int mFlashModel = R.drawable.ic_camera_flash_auto;

    // 菜单内边距
    private int SHADOW_OFFSET;

    // 按钮之间的距离
    private float btnOffsetDistance;

    public LightingMenu(Context context) {
        this(context, null);
    }

    public LightingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu(context, attrs);
    }

    public LightingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMenu(context, attrs);
    }

    public LightingMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMenu(context, attrs);
    }

    private void initMenu(Context context, AttributeSet attrs) {
        //先初始化属性
        btnOffsetDistance = 0;
        // With 0 dp the gap is 0 px and the icons touch, until setBtnOffsetDistance supplies a
        // pixel value.
        btnOffsetDistance = dp2px(btnOffsetDistance);
        createRootButton(context);
    }

    public void setTurnLightLisenter(TurnLightLisenter turnLightLisenter) {
        this.turnLightLisenter = turnLightLisenter;
    }

    private void createRootButton(Context context) {

        // Translucent white backdrop behind the icons.
        setBackgroundColor(Color.parseColor("#8fffffff"));

        isExpanded = true;

        //等分屏幕长度
        int width = (int) (DifWindowUtils.getScreenWidth(context) - btnOffsetDistance*3 - (int) dp2px(40)) / 4;
        // Each icon gets a quarter of the screen width left after three gaps and 40 dp; a 1080 px
        // screen at density 3 with no gap gives (1080 - 0 - 120) / 4 = 240 px wide and 90 px tall
        // icons.
        int height = (int) dp2px(30);
        // Padding at the left and above and below the icons; 30 px at density 3.
        SHADOW_OFFSET = (int) dp2px(10);

        //第一个图片
        LayoutParams params = new LayoutParams(width, height);
        // The four click handlers share one pattern and touch all four fields; every field is
        // assigned in this method before the views are attached, so each exists before any click
        // can arrive.
        firstCamera = new ImageView(context);
        firstCamera.setImageResource(R.drawable.ic_camera_flash_off);
        // The tag holds the same drawable id as the image; nothing in this class reads it back.
        firstCamera.setTag(R.drawable.ic_camera_flash_off);
        firstCamera.setOnClickListener(view ->
        {
            firstCamera.setColorFilter(Color.parseColor("#3863fc"));
            secondCamera.setColorFilter(Color.BLACK);
            thirdCamera.setColorFilter(Color.BLACK);
            flashCamera.setColorFilter(Color.BLACK);
            // The listener receives the drawable id itself, not a separate mode code.
            mFlashModel = R.drawable.ic_camera_flash_off;
            if (turnLightLisenter != null) {
                turnLightLisenter.selectStatues(R.drawable.ic_camera_flash_off);
            }
        });

        secondCamera = new ImageView(context);
        secondCamera.setImageResource(R.drawable.ic_camera_flash_on);
        secondCamera.setTag(R.drawable.ic_camera_flash_on);
        secondCamera.setOnClickListener(view ->
        {
            secondCamera.setColorFilter(Color.parseColor("#3863fc"));
            firstCamera.setColorFilter(Color.BLACK);
            thirdCamera.setColorFilter(Color.BLACK);
            flashCamera.setColorFilter(Color.BLACK);
            mFlashModel = R.drawable.ic_camera_flash_on;
            if (turnLightLisenter != null) {
                turnLightLisenter.selectStatues(R.drawable.ic_camera_flash_on);
            }
        });

        thirdCamera = new ImageView(context);
        thirdCamera.setImageResource(R.drawable.ic_camera_flash_light);
        thirdCamera.setTag(R.drawable.ic_camera_flash_light);
        thirdCamera.setOnClickListener(view ->
        {
            thirdCamera.setColorFilter(Color.parseColor("#3863fc"));
            secondCamera.setColorFilter(Color.BLACK);
            firstCamera.setColorFilter(Color.BLACK);
            flashCamera.setColorFilter(Color.BLACK);
            mFlashModel = R.drawable.ic_camera_flash_light;
            if (turnLightLisenter != null) {
                turnLightLisenter.selectStatues(R.drawable.ic_camera_flash_light);
            }
        });

        flashCamera = new ImageView(context);
        flashCamera.setImageResource(R.drawable.ic_camera_flash_auto);
        flashCamera.setTag(R.drawable.ic_camera_flash_auto);
        // Auto is the starting selection, matching the initial mFlashModel, so it starts tinted.
        flashCamera.setColorFilter(Color.parseColor("#3863fc"));
        flashCamera.setOnClickListener(view ->
        {
            flashCamera.setColorFilter(Color.parseColor("#3863fc"));
            secondCamera.setColorFilter(Color.BLACK);
            firstCamera.setColorFilter(Color.BLACK);
            thirdCamera.setColorFilter(Color.BLACK);
            mFlashModel = R.drawable.ic_camera_flash_auto;
            if (turnLightLisenter != null) {
                turnLightLisenter.selectStatues(R.drawable.ic_camera_flash_auto);
            }
        });

        // Child order matters: the last child added, secondCamera, is pinned at the left, so the
        // on-screen order is on, off, auto, light. Because checkLayoutParams rejects plain
        // LayoutParams, ViewGroup converts the shared params into a separate MenuLayoutParams for
        // each child.
        addView(firstCamera, params);
        addView(flashCamera, params);
        addView(thirdCamera, params);
        addView(secondCamera, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills getMeasuredWidth and getMeasuredHeight of each child for the sums below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        onMeasureHorizontalDirection();
    }

    private void onMeasureHorizontalDirection() {
        int widthSize = 0;
        int heightSize = 0;

        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            // GONE children add nothing to either size.
            heightSize = Math.max(child.getMeasuredHeight(), heightSize);
            widthSize += child.getMeasuredWidth();

        }

        int boxWidth = (int) (widthSize + SHADOW_OFFSET * 2 + btnOffsetDistance * (getChildCount() - 1));

        adjustShootLength(boxWidth);

        // Width ignores the child sum and the parent specs: screen width minus 20 dp, e.g. 1080 -
        // 60 = 1020 px. Height is the tallest visible child plus padding above and below, e.g. 90
        // + 2 * 30 = 150 px.
        setMeasuredDimension((int) (DifWindowUtils.getScreenWidth(getContext())-dp2px(20)), heightSize + SHADOW_OFFSET * 2);
    }


    private int adjustShootLength(int boxWidth) {
        return boxWidth * 12 / 10;
    }

    @Override
    protected void onLayout(boolean isOrientationChanged, int l, int t, int r, int b) {
        onRightDirectionLayout(l, t, r, b);
    }



    private void onRightDirectionLayout(int l, int t, int r, int b) {

        // Relative to this view's own top, since children are placed in local coordinates.
        int centerY = (b - t) / 2;
        int left = SHADOW_OFFSET;

        // The last child is the fixed anchor: it is laid out first at the left padding and never
        // gets animators, so it stays put while the others collapse.
        View actionbutton = getChildAt(getChildCount() - 1);
        actionbutton.layout(left, centerY - actionbutton.getMeasuredHeight() / 2,
                left + actionbutton.getMeasuredWidth(),
                centerY + actionbutton.getMeasuredHeight() / 2);

        left += (int) (actionbutton.getMeasuredWidth() + btnOffsetDistance);

        // Places the remaining children left to right after the anchor; GONE ones take no space.
        for (int i = 0; i < getChildCount() - 1; i++) {

            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            int cl = left;
            int cw = child.getMeasuredWidth();
            int ct = centerY - child.getMeasuredHeight() / 2;
            int cb = centerY + child.getMeasuredHeight() / 2;

            child.layout(cl, ct, cl + cw, cb);

            // A collapsed child is shifted by -cl, which moves its left edge to x = 0 of the menu,
            // over the anchor's area; e.g. a child at cl = 270 is drawn from 0 to 240.
            child.setTranslationX(isExpanded() ? 0f : -cl);
            child.setAlpha(isExpanded() ? 1f : 0f);

            LayoutParams lp = child.getLayoutParams();
            MenuLayoutParams params;
            // Children normally already hold MenuLayoutParams through generateLayoutParams; the
            // else branch wraps any other params so the animators exist.
            if (lp instanceof MenuLayoutParams) {
                params = (MenuLayoutParams) lp;
            } else {
                params = new MenuLayoutParams(lp);
                child.setLayoutParams(params);
            }
            // Refreshed on every layout so the slide distance follows the child's current left
            // position.
            params.collapseDirAnim.setFloatValues(0f, -cl);
            params.expandDirAnim.setFloatValues(-cl, 0f);
            params.collapseDirAnim.setProperty(View.TRANSLATION_X);
            params.expandDirAnim.setProperty(View.TRANSLATION_X);
            // Targets are set each pass, but the animators join the AnimatorSets only on the first
            // call.
            params.setAnimationsTarget(child);

            left += (int) (cw + btnOffsetDistance);

        }
    }


    /**
     * Takes pixels, not dp; icon widths computed in createRootButton are not recomputed.
     */
    public void setBtnOffsetDistance(float btnOffsetDistance) {
        this.btnOffsetDistance = btnOffsetDistance;
        requestLayout();
    }
    /**
     * Index 0 places the new button right after the anchor on screen.
     */
    public void addButton(ImageView mBtn) {
        addView(mBtn, 0);
        requestLayout();
    }

    public void addButtonAtLast(ImageView mBtn) {
        // Inserts before the anchor, so the anchor stays the last child and keeps its fixed left
        // slot.
        addView(mBtn, getChildCount() - 1);
        requestLayout();
    }

    public void removeButton(ImageView t) {
        removeView(t);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MenuLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MenuLayoutParams(super.generateLayoutParams(attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MenuLayoutParams(super.generateLayoutParams(lp));
    }

    /**
     * Returning false for other types makes ViewGroup convert them through
     * generateLayoutParams(LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MenuLayoutParams;
    }

    /**
     * This only hides the view. No animation runs and isExpanded is left unchanged.
     */
    public void collapse() {
        dismiss();
    }

    /**
     * Runs the collapse set with duration 0, so children jump to the collapsed position at once.
     */
    public void collapseImmediately() {
        collapse(true);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void showView() {
        setVisibility(VISIBLE);
    }

    /**
     * Does nothing if already collapsed; the duration is set on each call because
     * collapseImmediately may have left it at 0.
     */
    private void collapse(boolean immediately) {
        if (isExpanded) {
            isExpanded = false;
            mCollapseAnimation.setDuration(immediately ? 0 : ANIMATION_DURATION);
            mCollapseAnimation.start();
            // Stops a running expand so both sets do not write translation and alpha at once.
            mExpandAnimation.cancel();
        }
    }

    public void toggle() {
        if (isExpanded()) {
            collapse(false);
        } else {
            expand();
        }
    }

    public void expand() {
        if (!isExpanded) {
            isExpanded = true;
            // Stops a running collapse before the expand starts writing the same properties.
            mCollapseAnimation.cancel();
            mExpandAnimation.start();
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }


    /**
     * Per-child params holding that child's four animators; an inner class so it can add them to
     * this menu's AnimatorSets.
     */
    private class MenuLayoutParams extends LayoutParams {

        private ObjectAnimator expandDirAnim = new ObjectAnimator();
        private ObjectAnimator expandAlphaAnim = new ObjectAnimator();
        private ObjectAnimator collapseDirAnim = new ObjectAnimator();
        private ObjectAnimator collapseAlphaAnim = new ObjectAnimator();
        /**
         * Keeps the same animators from being added to the sets again on later layout passes.
         */
        private boolean animationsSetToPlay;

        public MenuLayoutParams(LayoutParams source) {
            super(source);
            expandDirAnim.setInterpolator(expandInterpolator);
            expandAlphaAnim.setInterpolator(alphaExpandInterpolator);
            collapseDirAnim.setInterpolator(collapseInterpolator);
            // Expand slides overshoot before settling, while collapse slides and fades decelerate.
            collapseAlphaAnim.setInterpolator(collapseInterpolator);

            //set animation bounds
            collapseAlphaAnim.setProperty(View.ALPHA);
            collapseAlphaAnim.setFloatValues(1f, 0f);
            expandAlphaAnim.setProperty(View.ALPHA);
            expandAlphaAnim.setFloatValues(0f, 1f);
        }

        public void setAnimationsTarget(View view) {
            collapseAlphaAnim.setTarget(view);
            collapseDirAnim.setTarget(view);
            expandDirAnim.setTarget(view);
            expandAlphaAnim.setTarget(view);

            // Now let the AnimatorSet play these
            if (!animationsSetToPlay) {
                // Only the slide animators get the hardware-layer listener; the fades run
                // alongside them on the same view.
                addLayerTypeListener(expandDirAnim, view);
                addLayerTypeListener(collapseDirAnim, view);

                mCollapseAnimation.play(collapseAlphaAnim);
                mCollapseAnimation.play(collapseDirAnim);
                mExpandAnimation.play(expandAlphaAnim);
                mExpandAnimation.play(expandDirAnim);

                animationsSetToPlay = true;
            }
        }

        /**
         * Adds a listener which applies a {@link View#LAYER_TYPE_HARDWARE} layer while the
         * animation is running.
         */
        private void addLayerTypeListener(Animator animator, final View view) {

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            });
        }
    }
    /**
     * Scales dp by the display density, e.g. 40 dp at density 3 gives 120 px.
     */
    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
