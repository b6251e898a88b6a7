/*
 * Plain holder for the three colors QuandView paints: fill, border and arrow.
 */
package com.dravibex.iwop.widget.slide;

public class SliderConfig {

    public int mColorBg;
    public int mColorBorder;
    public int mColorArrow;
}
