/*
 * Classifies a file extension as video, audio or other against two fixed lists. It also fetches a
 * video's first frame on a DifWorker task, scales it when a size is given and hands the result to
 * a listener on the main thread. Once the task runs, it ends in one listener call, with null when
 * no frame could be read.
 */
package com.dravibex.iwop.image_selector.impl;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;

import com.daldenix.utils.DifWorker;

import java.util.Arrays;
import java.util.List;

/**
 * 媒体缩略图：按扩展名区分视频/音频，异步取视频首帧
 */
public class MediaThumbnailLoader {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "m4v", "rmvb", "webm");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "wav", "aac", "amr", "m4a", "ogg", "flac", "wma");

    public interface onThumbnailGetListener {
        void onThumbnailGet(Bitmap thumbnail);
    }

    public static MediaThumbnailLoader create() {
        return new MediaThumbnailLoader();
    }

    public int getViewType(String ext) {
        if (ext == null) return TYPE_OTHER;
        // Matching ignores case but needs the extension without its dot: "MP4" is video, while
        // ".mp4" is other.
        String e = ext.toLowerCase();
        if (VIDEO_EXT.contains(e)) return TYPE_VIDEO;
        if (AUDIO_EXT.contains(e)) return TYPE_AUDIO;
        return TYPE_OTHER;
    }

    /**
     * 在工作线程取视频首帧并缩放到 width x height，主线程回调(取不到时为 null)
     */
    public void getThumbnailAsync(String path, int width, int height, onThumbnailGetListener listener) {
        // Posting through a main-looper handler lets the listener touch views, whatever thread
        // called this.
        Handler handler = new Handler(Looper.getMainLooper());
        DifWorker.getInstance().executeTask(() -> {
            Bitmap thumbnail = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    // A width or height of zero or less returns the frame at full size. Otherwise
                    // extractThumbnail crops and scales the frame to the size and recycles the
                    // full frame.
                    thumbnail = width > 0 && height > 0
                            ? ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT) : frame;
                }
            } catch (RuntimeException e) {
                thumbnail = null;
            } finally {
                try {
                    // Releasing in finally frees the retriever on both paths, and errors from the
                    // release itself are ignored.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // A final copy is needed because the posted lambda can capture only effectively final
            // locals.
            Bitmap result = thumbnail;
            handler.post(() -> listener.onThumbnailGet(result));
        });
    }
}
