/*
 * Grabs the first frame of a video file as a bitmap, releasing the retriever in every case.
 */
package com.lordelin.recordlib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 视频工具
 */
public class RecordVideoUtils {
    /**
     * 视频第一帧，取不到时为 null
     */
    public static Bitmap getVideoFristImage(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Time 0 is in microseconds; the single-argument form returns the closest sync frame.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
