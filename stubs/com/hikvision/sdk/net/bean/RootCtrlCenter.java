// Stand-in for the Hikvision MSP SDK: the platform's root control centre.
package com.hikvision.sdk.net.bean;

public class RootCtrlCenter {
    public int getId() {
        return 0;
    }

    public String getName() {
        return "控制中心";
    }

    /** A number, as the callers parse it. */
    public String getNodeType() {
        return "0";
    }
}
