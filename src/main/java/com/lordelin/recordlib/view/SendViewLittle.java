/*
 * Holds two round text buttons, 重录 pinned left and 使用 pinned right. createButton builds both
 * hidden, and they are public so callers can attach click handling. startAnim shows the layout and
 * both buttons, then slides each from a third of the layout's width toward the middle out to its
 * resting place over 300 ms. stopAnim only hides the two buttons again.
 */
package com.lordelin.recordlib.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 录完后的“重录”(backLayout)与“使用”(selectLayout)两个按钮，startAnim 从中间向两侧展开
 */
public class SendViewLittle extends RelativeLayout {
    public TextView backLayout;
    public TextView selectLayout;

    public SendViewLittle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64 dp in pixels, used for each button's width, height and side margins.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        backLayout = createButton(context, "重录", 0xFFDCDCDC, size, ALIGN_PARENT_LEFT);
        selectLayout = createButton(context, "使用", 0xFF3863FC, size, ALIGN_PARENT_RIGHT);
    }

    private TextView createButton(Context context, String text, int color, int size, int rule) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // The light grey button gets dark text; any other colour gets white text.
        view.setTextColor(color == 0xFFDCDCDC ? 0xFF333333 : 0xFFFFFFFF);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        view.setBackground(bg);
        view.setVisibility(GONE);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        // Half a button's width of margin keeps each button away from its parent's edge.
        params.leftMargin = params.rightMargin = size / 2;
        addView(view, params);
        return view;
    }

    public void startAnim() {
        setVisibility(VISIBLE);
        backLayout.setVisibility(VISIBLE);
        selectLayout.setVisibility(VISIBLE);
        // The width is read at call time, so startAnim needs a laid-out view; at width 0 both
        // animations run from 0 to 0 and the buttons simply appear.
        float d = getWidth() / 3f;
        AnimatorSet set = new AnimatorSet();
        // back starts d to the right and select d to the left, so both begin nearer the middle and
        // end at translationX 0.
        set.playTogether(ObjectAnimator.ofFloat(backLayout, "translationX", d, 0),
                ObjectAnimator.ofFloat(selectLayout, "translationX", -d, 0));
        set.setDuration(300);
        set.start();
    }

    public void stopAnim() {
        backLayout.setVisibility(GONE);
        selectLayout.setVisibility(GONE);
    }
}
