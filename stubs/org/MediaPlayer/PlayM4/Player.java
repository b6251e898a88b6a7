// Stand-in for Hikvision's PlayM4 player (a native Android library, not served). Its decoder is not
// here: every port operation fails and getLastError gives NO_DECODER.
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public class Player {
    private static final int NO_DECODER = -1;
    private static final Player sInstance = new Player();

    public static class MPInteger {
        public int value;
    }

    public static Player getInstance() {
        return sInstance;
    }

    /**
     * Ignores the port, so every port reports the same error; the PlayM4 library keeps a last
     * error for each port.
     */
    public int getLastError(int port) {
        return NO_DECODER;
    }

    public boolean playEx(int port, SurfaceTexture texture) {
        return false;
    }

    public boolean play(int port, SurfaceHolder holder) {
        return false;
    }

    public long getFileTime(int port) {
        return -1;
    }

    public boolean stop(int port) {
        return false;
    }

    public boolean closeFile(int port) {
        return false;
    }

    public boolean freePort(int port) {
        return false;
    }

    public boolean closeStream(int port) {
        return false;
    }

    public boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB cb) {
        return false;
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB cb) {
        return false;
    }

    public boolean openFile(int port, String fileName) {
        return false;
    }

    public int getFileTotalFrames(int port) {
        return 0;
    }

    public boolean setCurrentFrameNum(int port, int frame) {
        return false;
    }

    public int getPlayedTime(int port) {
        return -1;
    }

    /**
     * Leaves width and height as they were, whereas the PlayM4 library writes the picture size
     * into them.
     */
    public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        return false;
    }

    public int getDecoderType(int port) {
        return 0;
    }

    public boolean getBmpEx(int port, byte[] buffer, int size, MPInteger pictureSize) {
        return false;
    }

    public boolean setPrivateFatio(int port, int ratio) {
        return false;
    }

    public boolean setOverlayPriInfoFlag(int port, int type, int flag, String fontPath) {
        return false;
    }

    public boolean renderPrivateData(int port, int type, int enable) {
        return false;
    }

    public boolean renderPrivateDataEx(int port, int type, int subType, int enable) {
        return false;
    }

    public boolean setIVSDrawFunCallback(int port, PlayerCallBack.PlayerIVSDrawFunCB cb) {
        return false;
    }

    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
        return false;
    }
}
