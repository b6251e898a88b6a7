/*
 * Saves camera bitmaps as JPEG files, writes a video's first frame plus a copy with a centred play
 * icon, and plays a shutter click. Bitmap saving runs either on the calling thread or as a task
 * handed to DifWorker, so the asynchronous entry points return before the file exists. The only
 * state kept between calls is the MediaPlayer, which shootSound creates on first use and then
 * reuses.
 */
package com.dravibex.iwop.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.utils.FileHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPresenter {
    private MediaPlayer mMediaPlayer;
    public static CameraPresenter create() {
        return new CameraPresenter();
    }
    /**
     * Returns jpegName at once, while the write is still queued on the DifWorker task, so a caller
     * reading the file straight away may find it missing or partly written.
     */
    public String saveBitmap(Context context, final String jpegName, final Bitmap bitmap, final int pictureQuality){
        FileHandler.getPicDirPath(context);
        DifWorker.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(jpegName);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    // Quality is passed straight to Bitmap.compress, which accepts 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, pictureQuality, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return jpegName;
    }

    public interface imageSaveCallback{
        void onSaved();
    }
    /**
     * On the worker thread this writes the file, then calls the callback, then recycles the
     * bitmap. The callback runs even when savePic returned null, so it cannot assume the save
     * worked. The caller must not touch the bitmap after handing it over, and the callback must
     * finish with it before returning.
     */
    public void savePicAsync(final Bitmap bitmap, final String path, final String fileName, final int quality, final imageSaveCallback callback){
        DifWorker.getInstance().executeTask(() -> {
            savePic(bitmap, path, fileName, quality);
            callback.onSaved();
            bitmap.recycle();
        });
    }

    /**
     * 保存图片
     *
     * @param bitmap 需要保存的图片
     * @return 保存的路径
     */
    private String savePic(Bitmap bitmap, String path, String fileName, int quality) {
        // Returns the absolute path of the written file, or null if the folder can't be made or
        // the write throws. The whole JPEG is built in memory first and then written to disk in
        // one call.
        File dirFile = new File(path);
        String imagePath = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        // Because of the short-circuit, mkdirs only runs when the folder is missing.
        if (dirFile.exists() || dirFile.mkdirs()) {
            File file = new File(dirFile, fileName);

            try {
                fos = new FileOutputStream(file);
                baos = null;
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  // quality：0-100
                fos.write(baos.toByteArray());
                fos.flush();
                // Set only after write and flush succeed, so an IOException leaves the result
                // null.
                imagePath = file.getAbsolutePath();
                Logger.i(1, "imagePath:" + imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (baos != null)
                        baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.w("feng", "分享 创建文件夹失败");
        }
        return imagePath;
    }

    /**
     * Writes imgPath + ".png" with the plain frame and imgPath + "-thumb.png" with the play icon
     * drawn on it. Both files are JPEG data despite the suffix, and any IO error goes to the
     * caller.
     */
    public void createVideoFirstImage(Context context, String imgPath, Bitmap bitmap, int quality) throws Exception {
        // Canvas needs a mutable bitmap, and drawing on this copy keeps the original frame
        // unmarked for the first file.
        Bitmap srcBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // 保存视频首帧的little图
        {
            String file_name = imgPath + ".png";
            File file = new File(file_name);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
        }
        // 保存视频首帧的缩略图
        {
            String file_name = imgPath + "-thumb.png";
            File file = new File(file_name);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Canvas canvas = new Canvas(srcBitmap);
            Bitmap playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.__record_video);
            int playWidth = playBitmap.getWidth();
            int playHeight = playBitmap.getHeight();
            Paint paint = new Paint();
            // Centres the icon, e.g. a 720 px wide frame with a 96 px icon gives left = (720 - 96)
            // / 2 = 312.
            canvas.drawBitmap(playBitmap, (srcBitmap.getWidth() - playWidth) / 2, (srcBitmap.getHeight() - playHeight) / 2, paint);
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
        }
    }

    /**
     * Plays only when the notification stream volume is nonzero; a null AudioManager leaves volume
     * at 0, so no sound plays. If MediaPlayer.create returns null, creation is tried again on the
     * next call.
     */
    public void shootSound(Context context) {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = 0;
        if (audioMgr != null) {
            volume = audioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
        if (volume != 0) {
            if (mMediaPlayer == null)
                mMediaPlayer = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }
}
