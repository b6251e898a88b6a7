package com.dravibex.iwop.Camera;

/**
 * 由加速度传感器的 x/y 判断手机方向
 */
public class AngleUtil {
    /**
     * @return 0 竖直, 90 左横, 180 倒立, 270 右横
     */
    public static int getSensorAngle(float x, float y) {
        // The larger axis decides; a tie falls to y, so x=5, y=5 gives 0.
        if (Math.abs(x) > Math.abs(y)) {
            return x > 0 ? 90 : 270;
        }
        return y >= 0 ? 0 : 180;
    }
}
