package com.dravibex.hk_v2.utils;

/**
 * SDK-free copy of the zoom rectangle, in view pixels.
 */
public class CustomRect {
    public float left, top, right, bottom;

    /**
     * Stores the edges as given, with no check that left <= right or top <= bottom.
     */
    public void setValue(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
