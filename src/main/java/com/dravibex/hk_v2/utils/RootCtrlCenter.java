package com.dravibex.hk_v2.utils;

/**
 * SDK-free copy of the root control center bean.
 */
public class RootCtrlCenter {
    private String name;

    /**
     * Nothing in this class assigns name, so a plain instance returns null here.
     */
    public String getName() {
        return name;
    }
}
