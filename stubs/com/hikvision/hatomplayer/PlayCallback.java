// Stand-in for the Hikvision HatomPlayer SDK: the player's callbacks.
package com.hikvision.hatomplayer;

public class PlayCallback {
    public enum Status { SUCCESS, FAILED, EXCEPTION, FINISH }

    public interface PlayStatusCallback {
        void onPlayerStatus(Status status, String errorCode);
    }

    public interface PrivateDataCallback {
        void onPrivateData(int type, int x, int y, int width, int height, int type1, int channel, int reserved, byte[] data);
    }

    public interface PreRecordCallback {
    }
}
