/*
 * Frame holding one TextView built in code, so no layout file is needed; both setters forward to
 * that view.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title of the main screen: one centred title text; the screen sets its height.
 */
public class TitlePrimary extends FrameLayout {
    private final TextView mTvTitle;

    public TitlePrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvTitle = new TextView(context);
        // With one argument the size is in sp, so it follows the user's font scale.
        mTvTitle.setTextSize(18);
        // Wrap-content with centre gravity keeps the text in the middle whatever size the frame is
        // given.
        addView(mTvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(@StringRes int title) {
        mTvTitle.setText(title);
    }
}
