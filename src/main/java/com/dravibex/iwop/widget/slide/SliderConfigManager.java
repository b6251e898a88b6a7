/*
 * Keeps the slider's colors in storage through SPUtils under the name in CONFIG, with one lazily
 * created shared instance. setConfig writes one of two preset color sets, and getConfig reads the
 * three stored colors back into a new SliderConfig, falling back to the black preset when nothing
 * is stored.
 */
package com.dravibex.iwop.widget.slide;

import android.content.Context;

import com.dravibex.iwop.utils.SPUtils;

public class SliderConfigManager {
    public static final int CONFIG_STYLE_BLACK = 1;
    public static final int CONFIG_STYLE_WHITE = 2;

    private static final String CONFIG = "iwop_slider_config";
    private static SliderConfigManager mInstance;

    private int mColorBgBlack = 0xee333333;
    private int mColorBgWhite = 0xfff9f9f9;

    private int mColorBorderBlack = 0xffcccccc;
    private int mColorBorderWhite = 0xff000000;

    private int mColorArrBlack = 0xff444444;
    private int mColorArrWhite = 0xffffffff;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists yet.
     */
    public static SliderConfigManager getInstance() {
        if (mInstance == null) {
            synchronized (SliderConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new SliderConfigManager();
                }
            }
        }
        return mInstance;
    }

    private SliderConfigManager(){

    }

    /**
     * Defaults match the black preset, including a 0 border, which QuandView draws with no visible
     * stroke.
     */
    public SliderConfig getConfig(Context context) {
        SPUtils sp = new SPUtils(context, CONFIG);
        SliderConfig config = new SliderConfig();
        config.mColorBg = sp.getInt("color_bg", mColorBgBlack);
        config.mColorBorder = sp.getInt("color_border", 0);
        config.mColorArrow = sp.getInt("color_arrow", mColorArrWhite);
        return config;
    }

    public void setConfig(Context context,int style){
        SPUtils sp = new SPUtils(context, CONFIG);

        // A style other than the two constants matches no case and writes nothing.
        switch (style){
            case CONFIG_STYLE_BLACK:
                sp.put("color_bg", mColorBgBlack);
                sp.put("color_border", 0);
                sp.put("color_arrow", mColorArrWhite);
                break;
            case CONFIG_STYLE_WHITE:
                sp.put("color_bg", mColorBgWhite);
                sp.put("color_border", mColorBorderBlack);
                sp.put("color_arrow", mColorArrBlack);
                break;
        }
    }
}
