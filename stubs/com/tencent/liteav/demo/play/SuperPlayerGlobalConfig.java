// Stand-in for the Tencent LiteAV SuperPlayer UI module: its global settings (the stand-in has no
// floating window).
package com.tencent.liteav.demo.play;

public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig sInstance = new SuperPlayerGlobalConfig();

    public boolean enableFloatWindow = true;

    public static SuperPlayerGlobalConfig getInstance() {
        return sInstance;
    }
}
