// Stand-in for the bilibili boxing library: holds the picker's config and lists the device's media
// through MediaStore.
package com.bilibili.boxing.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxingManager {
    public static final int PAGE_SIZE = 1000;
    private static final BoxingManager INSTANCE = new BoxingManager();
    private BoxingConfig mConfig;

    public interface MediaCallback {
        void onMedias(List<BaseMedia> medias, int totalCount);
    }

    public static BoxingManager getInstance() {
        return INSTANCE;
    }

    public BoxingConfig getBoxingConfig() {
        return mConfig;
    }

    public void setBoxingConfig(BoxingConfig config) {
        mConfig = config;
    }

    /**
     * Lists, newest first, the images and/or videos the config's mode asks for (of one bucket when
     * albumId is set) off the main thread, and hands page `page` and the total to the callback on
     * the main thread.
     */
    public void loadMedia(final ContentResolver cr, final int page, final String albumId, final MediaCallback callback) {
        final BoxingConfig.Mode mode = mConfig.getMode();
        final boolean needGif = mConfig.isNeedGif();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BaseMedia> all = new ArrayList<>();
                final Map<BaseMedia, Long> dates = new HashMap<>();
                if (mode != BoxingConfig.Mode.VIDEO) {
                    query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, albumId, needGif, all, dates);
                }
                if (mode == BoxingConfig.Mode.VIDEO || mode == BoxingConfig.Mode.MIX) {
                    query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, albumId, needGif, all, dates);
                }
                Collections.sort(all, (a, b) -> Long.compare(dates.get(b), dates.get(a)));
                // This reads every match and then cuts out the page, while the library queries one
                // page at a time.
                int from = Math.min(page * PAGE_SIZE, all.size());
                final List<BaseMedia> medias = new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
                main.post(() -> callback.onMedias(medias, all.size()));
            }
        }).start();
    }

    private static void query(ContentResolver cr, Uri uri, boolean video, String albumId, boolean needGif,
                              List<BaseMedia> out, Map<BaseMedia, Long> dates) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED};
        String selection = albumId == null ? null : "bucket_id=?";
        String[] args = albumId == null ? null : new String[]{albumId};
        try (Cursor c = cr.query(uri, columns, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                String id = c.getString(0);
                String path = c.getString(1);
                String size = c.getString(2);
                String mime = c.getString(3);
                if (path == null || (!needGif && "image/gif".equals(mime))) {
                    continue;
                }
                BaseMedia media;
                if (video) {
                    media = new VideoMedia(id, path);
                    media.setSize(size);
                } else {
                    media = new ImageMedia.Builder(id, path).setMimeType(mime).setSize(size).build();
                }
                out.add(media);
                dates.put(media, c.getLong(4));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
