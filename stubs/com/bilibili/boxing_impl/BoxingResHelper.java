// Stand-in for the bilibili boxing-impl library: the picker's check marks.
package com.bilibili.boxing_impl;

public class BoxingResHelper {

    public static int getMediaCheckedRes() {
        // This is fixed here, while the library prefers a check mark set in the config.
        return R.drawable.boxing_checked;
    }

    public static int getMediaUncheckedRes() {
        return R.drawable.boxing_unchecked;
    }
}
