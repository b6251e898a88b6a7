/*
 * Turns a recorded audio file into a waveform thumbnail, and a video's first frame into a preview
 * image with a play icon on it, plus screen size and dp/px helpers. decodeLoop runs the file
 * through a MediaCodec decoder, reads the output bytes as 16-bit little-endian samples and
 * collects one peak per 300 samples through sendData. When the decoder signals end of stream, or
 * when more peaks arrive than the image is wide, it hands them to clip_drawWave. clip_drawWave
 * scales the peaks with resolveToWaveData, draws them on a 200dp square bitmap and writes it to
 * disk.
 */
package com.lordelin.recordlib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Utils {

    /**
     * Created lazily by getInstance; the class holds no other state, so every caller shares this
     * one helper.
     */
    private static Utils mInstance = null;

    public static Utils getInstance() {
        if (mInstance == null) {
            synchronized (Utils.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // building another instance after the first thread already did.
                if (null == mInstance) {
                    mInstance = new Utils();
                }
            }
        }
        return mInstance;
    }

    private Utils() {
    }

    /**
     * Return屏幕宽度
     *
     * @return 屏幕宽度
     */
    public int getWidthPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // In landscape, heightPixels is returned, so the result is the width as the device would
        // measure it in portrait; an undefined orientation gives 0.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return dm.heightPixels;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return dm.widthPixels;
        } else {
            return 0;
        }
    }


    /**
     * @return 屏幕高度
     */
    public int getHeightPixels(Context context) {
        // Mirrors getWidthPixels: in landscape, widthPixels is returned as the portrait height,
        // and an undefined orientation gives 0.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return dm.widthPixels;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return dm.heightPixels;
        } else {
            return 0;
        }
    }

    public int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; for example, 200dp at density 2.0
        // gives 400.5 and then 400.
        return (int) (dp * density + 0.5f);
    }

    public int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse; for example, 401px at density 2.0 gives 200.5 + 0.5 = 201.
        return (int) (px / density + 0.5f);
    }

    /**
     * Always false, so decodeLoop always takes the little-endian conversion.
     */
    private boolean isBigEnd() {
        return false;
    }

    private short[] byteArray2ShortArrayBig(final byte[] data, final int items) {
        short[] retVal = new short[items];
        // Each short takes data[2i] as the high byte; masking with 0xff keeps a negative byte from
        // sign-extending over the other byte.
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2 + 1] & 0xff) | (data[i * 2] & 0xff) << 8);

        return retVal;
    }

    private short[] byteArray2ShortArrayLittle(final byte[] data, final int items) {
        short[] retVal = new short[items];
        // Low byte first: bytes 0x34 then 0x12 give 0x1234.
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

        return retVal;
    }

    /**
     * Appends one value to data for every full block of 300 samples in wave; for example, 1152
     * samples give 3 values, and the trailing 252 samples are not used.
     */
    private void sendData(ArrayList<Short> data, short wave[], int size) {
        short dis = 300;
        if (data == null) return;
        ArrayList<Short> temp = data;
        short min, max = 0, segmentMax;
        // dis is 300, so len counts only whole segments.
        for (short i = 0, len = (short) (size / dis); i < len; i++) {
            segmentMax = 0;
            min = 1000;

            for (short k = (short) (i * dis); k < i * dis + dis; k++) {
                if (wave[k] > segmentMax) {
                    segmentMax = wave[k];
                    // the added peak keeps the last positive maximum found so far
                    max = segmentMax;
                } else if (wave[k] < min) min = wave[k];
            }
            // One entry per segment, so the list length grows by size / 300 per chunk.
            temp.add(max);
        }

    }

    /**
     * 各种频率左移后再右移得到的是不是完整的频率值,
     * 故用利用与0xff后获得的无符号值,不直接用有符号byte值计算,
     * 二进制左移8位,是拼装在一起 注意 高低字节顺序
     */
    public void decodeLoop(Context context, String strPath) {
        ArrayList<Short> arraylist = new ArrayList<>();
        MediaExtractor codecInputExtractor = new MediaExtractor();
        try {
            // A path the extractor cannot open ends the method here without drawing anything.
            codecInputExtractor.setDataSource(strPath);
        } catch (Exception e) {
            codecInputExtractor.release();
            return;
        }
        // Only track 0 is decoded; the mime check below just logs and carries on for a non-audio
        // track.
        MediaFormat oldMediaFormat = codecInputExtractor.getTrackFormat(0);
        String mime = oldMediaFormat.getString(MediaFormat.KEY_MIME);
        if (!mime.startsWith("audio/")) Log.e("MP3RadioStreamPlayer", "不是音频文件!");
        oldMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        oldMediaFormat.getLong(MediaFormat.KEY_DURATION);

        MediaCodec dec = null;
        try {
            dec = MediaCodec.createDecoderByType(mime);
            dec.configure(oldMediaFormat, null, null, 0);
            dec.start();
            ByteBuffer[] encInputBuffers = dec.getInputBuffers();
            ByteBuffer[] encOutputBuffers = dec.getOutputBuffers();

            oldMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codecInputExtractor.selectTrack(0);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean mediaFormatInfo = false;
            boolean eosExtractor = false;
            // Peaks beyond this count do not fit, since clip_drawWave draws one per dp2px(context,
            // 1) across a 200dp bitmap.
            int dataMax = dp2px(context, 200);
            int maxcode = 0;
            // maxcode is reset whenever output with data arrives, so the loop gives up after 50
            // iterations in a row without decoded bytes, each waiting up to 10 ms per dequeue.
            while (!mediaFormatInfo && maxcode < 50) {
                maxcode++;
                if (!eosExtractor) {
                    //获取可用的输入buffer
                    int inputBufferId = dec.dequeueInputBuffer(10000);
                    if (inputBufferId >= 0) {
                        //读取数据, 返回每次读到的字节长度
                        int sampleSize = codecInputExtractor.readSampleData(encInputBuffers[inputBufferId], 0);
                        long presentationTimeUs = 0;
                        //如果结束
                        if (sampleSize < 0) {
                            // A negative size means no samples are left; an empty buffer flagged
                            // END_OF_STREAM is queued so the decoder can flush.
                            eosExtractor = true;
                            sampleSize = 0;
                        } else presentationTimeUs = codecInputExtractor.getSampleTime();
                        dec.queueInputBuffer(
                                //buf的index
                                inputBufferId,
                                //偏移量
                                0,
                                //数据的大小
                                sampleSize,
                                //micro-seconds
                                presentationTimeUs,
                                eosExtractor ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        //秒==1000毫秒==1000*1000微妙
                        if (!eosExtractor)
                            //移动到下一个buf
                            codecInputExtractor.advance();
                    }
                }

                // Output is polled on every pass, even after input ends, until the end-of-stream
                // flag comes out.
                int res = dec.dequeueOutputBuffer(bufferInfo, 10000);
                if (res >= 0) {
                    if (bufferInfo.size > 0) maxcode = 0;
                    //获取到输出buffer
                    ByteBuffer outputBuf = encOutputBuffers[res];
                    // The copy uses bufferInfo.size bytes read from the buffer's current position.
                    byte[] chunk = new byte[bufferInfo.size];
                    outputBuf.get(chunk);
                    outputBuf.clear();
                    if (chunk.length > 0) {
                        short[] shortdata;
                        // Two bytes per sample, so an odd trailing byte is dropped by the integer
                        // division.
                        if (!isBigEnd()) shortdata = byteArray2ShortArrayLittle(chunk, chunk.length / 2);
                        else shortdata = byteArray2ShortArrayBig(chunk, chunk.length / 2);

                        sendData(arraylist, shortdata, shortdata.length);
                        // Once the list is longer than the bitmap width in pixels, the oldest peak
                        // is dropped and the picture is drawn from what was collected, ending
                        // decoding early.
                        if (arraylist.size() > dataMax) {
                            arraylist.remove(0);
                            clip_drawWave(context, arraylist, strPath);
                            return;
                        }
                    }
                    dec.releaseOutputBuffer(res, false);
                    // End of stream draws the full set of peaks and ends the loop.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        clip_drawWave(context, arraylist, strPath);
                        mediaFormatInfo = true;
                    }
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) encOutputBuffers = dec.getOutputBuffers();
                else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) oldMediaFormat = dec.getOutputFormat();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns inside the try, so the decoder and
            // extractor are released each time.
            if (dec != null) dec.release();
            codecInputExtractor.release();
        }
    }

    public void clip_drawWave(Context context,ArrayList<Short> data,String strPath)
    {
        Canvas c_wave, ctemp;
        Bitmap bwave, btemp;
        c_wave = new Canvas();
        ctemp = new Canvas();
        int i;
        int width,height,gap;
        short baseline;
        // Both bitmaps are 200dp square; the peaks are drawn centered on baseline, half of the
        // height.
        width = dp2px(context, 200);
        height = dp2px(context, 200);
        baseline = (short) (height / 2);
        bwave = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        btemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        c_wave.setBitmap(bwave);
        ctemp.setBitmap(btemp);


        Paint mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FADE2E22"));
        gap = dp2px(context, 1);
        // Divisor that makes the largest peak reach roughly the top edge; a ratio of 1 is used
        // when peaks already fit.
        int ratio = resolveToWaveData(data, baseline);
        int size = data.size();
        short y1, y2;

        c_wave.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c_wave.drawLine(0, baseline, width, baseline, mPaint);
        int x = 0;
        for (i = 0; i < size; i++) {
            if (data.get(i) != null) {
                // For example, with baseline 200, ratio 40 and a peak of 4000, the line runs from
                // y 100 to y 300, symmetric about the baseline.
                y1 = (short) (baseline - data.get(i) / ratio);
                y2 = (short) (baseline + data.get(i) / ratio);
                c_wave.drawLine(x, baseline, x, y1, mPaint);
                c_wave.drawLine(x, y2, x, baseline, mPaint);
            }
            x += gap;
        }

        // The wave bitmap stays transparent apart from its lines, so it is laid over a light grey
        // background before saving.
        ctemp.drawColor(Color.parseColor("#FFD7D7D7"));
        ctemp.drawBitmap(bwave, 0, 0, mPaint);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 100; the bytes are then written to a file named by appending
        // "-thumb.png" to the audio path.
        btemp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strPath+"-thumb.png");
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The height argument is the baseline, half the bitmap height; null entries are skipped.
     */
    private int resolveToWaveData(ArrayList<Short> array, int height) {
        short result = 0;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) != null) {
                if (array.get(i) > result) result = array.get(i);
            }
        }
        // For example, a peak of 8000 with height 200 gives 40; a quotient of 0 or 1 returns 1, so
        // the draw loop never divides by zero.
        result /= height;
        if (result > 1) {
            return result == 0 ? 1 : result;
        } else {
            return 1;
        }
    }

    /**
     * 利用缩略图上面覆盖播放的图标形成一张图片作为视频的第一帧图片
     *
     * @throws Exception
     */
    public void createVideoFirstImage(Context context, String videoPath, File fileImage) throws Exception {
        // Bitmap of the video's first frame; the Canvas below draws directly into it.
        Bitmap bitmap = RecordVideoUtils.getVideoFristImage(videoPath);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Canvas canvas = new Canvas(bitmap);
        Bitmap canvasBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.__record_video);
        int width = canvasBitmap.getWidth();
        int height = canvasBitmap.getHeight();
        Paint mpaint = new Paint();
        // Offsets center the icon; the integer halving can leave it one pixel toward the top left.
        canvas.drawBitmap(canvasBitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, mpaint);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        FileOutputStream fos = new FileOutputStream(fileImage);
        fos.write(baos.toByteArray());
        fos.close();

        // Tells the media scanner about the new image so that gallery apps can find it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(fileImage);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
