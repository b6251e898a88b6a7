// Stand-in for the Tencent LiteAV SDK (native, not served): the on-demand player the code declares
// but never creates.
package com.tencent.rtmp;

public class TXVodPlayer {
    public int stopPlay(boolean clearLastFrame) {
        return 0;
    }
}
