package com.dravibex.hk_v2.entityV2;

/**
 * SDK-free copy of a resource tree node; isOnline 1 means online.
 */
public class SubResourceNodeBean {
    private String name;
    private int isOnline;

    public String getName() {
        return name;
    }

    /**
     * Compare with 1, not with non-zero.
     */
    public int getIsOnline() {
        return isOnline;
    }
}
