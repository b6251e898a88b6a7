// Stand-in for the Hikvision MSP SDK: a resource node (nodeType 3 is a camera, isOnline 1 is online,
// sysCode is its stream key).
package com.hikvision.sdk.net.bean;

public class SubResourceNodeBean {
    private int mId;
    private String mName;
    private int mNodeType;
    private int mIsOnline;
    private String mSysCode;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getNodeType() {
        return mNodeType;
    }

    public int getIsOnline() {
        return mIsOnline;
    }

    public String getSysCode() {
        return mSysCode;
    }
}
