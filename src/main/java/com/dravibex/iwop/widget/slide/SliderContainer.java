/*
 * Puts a full-size SliderLayout on an activity's decor view and adapts its slide-back event to
 * OnSlideBackListener, dropping state changes. The view id lets updateConfig find that slider
 * again later. setWhite persists a color preset through SliderConfigManager and then pushes it to
 * the activity's slider.
 */
package com.dravibex.iwop.widget.slide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravibex.iwop.R;

/**
 * Attaches a SliderLayout to the activity's decor view.
 */

public class SliderContainer {
    public static void setUp(Activity context, OnSlideBackListener listener) {
        ViewGroup container = (ViewGroup) context.getWindow()
                .getDecorView();

        SliderLayout slider = new SliderLayout(context, container);
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Disables clipping so children may draw outside their bounds.
        slider.setClipChildren(false);
        slider.setClipToOutline(false);
        slider.setLayoutParams(para);
        // This id is how updateConfig finds the slider again.
        slider.setId(R.id.id_view_slider);
        container.addView(slider);

        slider.setOnSlideBackListener(new SliderLayout.OnPanelSlideListener() {

            @Override
            public void onSlideBack() {
                if(listener!=null){
                    listener.onSlideBack();
                }
            }

            @Override
            public void onStateChanged(int s) {
            }
        });
    }

    /**
     * Does nothing if setUp has not attached a slider to this activity.
     */
    public static void updateConfig(Activity context) {
        ViewGroup container = (ViewGroup) context.getWindow()
                .getDecorView();
        View v = container.findViewById(R.id.id_view_slider);
        if (v != null && v instanceof SliderLayout)
            ((SliderLayout) v).updateConfig();
    }

    public static void setWhite(Context context, boolean isWhite) {
        if (isWhite) {
            SliderConfigManager.getInstance().setConfig(context, SliderConfigManager.CONFIG_STYLE_WHITE);
        } else {
            SliderConfigManager.getInstance().setConfig(context, SliderConfigManager.CONFIG_STYLE_BLACK);
        }
        // Casts the context, so it must be an Activity here even though the preset is stored with
        // any Context.
        updateConfig((Activity) context);
    }

    public interface OnSlideBackListener{
        void onSlideBack();
    }
}
