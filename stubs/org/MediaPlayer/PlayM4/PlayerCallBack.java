// Stand-in for Hikvision's PlayM4 player: its callbacks.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {
    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    public interface PlayerIVSDrawFunCB {
        void onIVSDrawFun(int port, int type, int x, int y, int width, int height, int type1, int channel, int reserved, byte[] data);
    }

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int length, int width, int height, int stamp, int type, int reserved);
    }
}
