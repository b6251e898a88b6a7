/*
 * A collapsible horizontal picker for the flash mode. Tapping the current-mode icon shows or hides
 * the row of option icons built from MODES. Picking an option copies its drawable onto the current
 * icon, collapses the row and passes that drawable id to the listener. While the row is open, the
 * quality button given through setTurnLightLisenter is hidden. Until that setter is called, a pick
 * changes only the icon.
 */
package com.dravibex.iwop.Camera;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravibex.iwop.R;

/**
 * 闪光灯菜单(V1)：点击当前模式图标展开四个选项(关闭/打开/常亮/自动)，展开时隐藏画质按钮
 */
public class FloatingMenu extends LinearLayout {
    /**
     * Drawable ids double as mode values, since the chosen id itself goes to selectStatues, so a
     * listener must compare against these same ids; entry 0 is the icon shown at start.
     */
    private static final int[] MODES = {R.drawable.__record_pdh_auto, R.drawable.__record_pdg,
            R.drawable.__record_pdh, R.drawable.__record_pdh_always};

    private final ImageView mCurrent;
    private final LinearLayout mOptions;
    private TurnLightLisenter mTurnLightLisenter;
    private ImageView mQualityButton;

    public FloatingMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 48dp in pixels for each square icon; for example, at density 3 this is 144px with 36px
        // padding.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int pad = size / 4;
        mOptions = new LinearLayout(context);
        mCurrent = new ImageView(context);
        mCurrent.setPadding(pad, pad, pad, pad);
        mCurrent.setImageResource(MODES[0]);
        // Each tap on the current icon flips the row between shown and hidden.
        mCurrent.setOnClickListener(v -> setExpanded(mOptions.getVisibility() != VISIBLE));
        addView(mCurrent, new LayoutParams(size, size));

        mOptions.setVisibility(GONE);
        for (int mode : MODES) {
            ImageView item = new ImageView(context);
            item.setPadding(pad, pad, pad, pad);
            item.setImageResource(mode);
            item.setOnClickListener(v -> {
                mCurrent.setImageResource(mode);
                setExpanded(false);
                if (mTurnLightLisenter != null) mTurnLightLisenter.selectStatues(mode);
            });
            mOptions.addView(item, new LayoutParams(size, size));
        }
        addView(mOptions);
    }

    private void setExpanded(boolean expanded) {
        mOptions.setVisibility(expanded ? VISIBLE : GONE);
        // INVISIBLE keeps the quality button's space in the layout, unlike GONE.
        if (mQualityButton != null) mQualityButton.setVisibility(expanded ? INVISIBLE : VISIBLE);
    }

    /**
     * The listener and the quality button are stored together, and either may be null; both are
     * checked before use.
     */
    public void setTurnLightLisenter(TurnLightLisenter turnLightLisenter, ImageView qualityButton) {
        mTurnLightLisenter = turnLightLisenter;
        mQualityButton = qualityButton;
    }
}
