/*
 * Callbacks through which a shutter control reports photo taps, recording lifecycle, zoom, errors
 * and option choices.
 */
package com.dravibex.iwop.Camera;

public interface CaptureListener {
    void onTakePhoto();
    void onRecordVideo(long time);
    void onRecordTime(int time);
    void onRecordStart();
    void onRecordEnd(long time);
    void onRecordZoom(float zoom);
    void onRecordError();

    void onMediaTypeChange(int type);
    void onWatermarkChoose();
    void onLocationChoose();
}
