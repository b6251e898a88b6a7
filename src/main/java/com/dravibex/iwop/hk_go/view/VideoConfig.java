/*
 * Holds one tile's video settings (quality level, camera name, zoom flag) and turns the level into
 * a display label.
 */
package com.dravibex.iwop.hk_go.view;

/*
 * 视频盒子配置（设置/数值类型常量数值 代表 含义 取值）
 *
 * sdLevel:清晰度（-1 清晰度不明确 1 高清 2 流畅 3 标清）
 * */
public class VideoConfig {

    public int mSdLevel = 3;
    public String mCameName;

    public boolean mIsZoomEnable;

    public String getSdLevelDesc() {

        String desc = "";

        // Levels other than 1, 2, 3 and -1 give an empty string.
        switch (mSdLevel) {

            case 1:
                desc = "高清";
                break;
            case 2:
                desc = "流畅";
                break;
            case 3:
                desc = "标清";
                break;
            case -1:
                desc = "清晰度";
                break;
        }


        return desc;
    }
}
