/*
 * Holds one cell's definition level, camera name and zoom switch, and turns the level into a
 * display label.
 */
package com.dravibex.hk_v2.view;

public class VideoConfig {
    public int mSdLevel;
    public String mCameName;
    public boolean mIsZoomEnable;

    public String getSdLevelDesc() {
        String sDstLevel = "";
        // Levels 1, 2 and 3 give the high, smooth and standard labels, -1 a generic label, and any
        // other level an empty string.
        switch (mSdLevel) {
            case -1:
                sDstLevel = "清晰度";
                break;
            case 1:
                sDstLevel = "高清";
                break;
            case 2:
                sDstLevel = "流畅";
                break;
            case 3:
                sDstLevel = "标清";
                break;
        }
        return sDstLevel;
    }

    public VideoConfig() {
        mSdLevel = 3;
    }
}
