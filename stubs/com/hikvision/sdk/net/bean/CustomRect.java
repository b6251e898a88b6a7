// Stand-in for the Hikvision MSP SDK: the rectangle of a zoomed picture.
package com.hikvision.sdk.net.bean;

public class CustomRect {
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    public void setValue(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public float getWidth() {
        return mRight - mLeft;
    }

    @Override
    public String toString() {
        return "CustomRect(" + mLeft + ", " + mTop + ", " + mRight + ", " + mBottom + ")";
    }
}
