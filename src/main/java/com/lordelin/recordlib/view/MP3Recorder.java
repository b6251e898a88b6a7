/*
 * Records 44.1 kHz mono 16-bit PCM from the microphone and encodes it to an MP3 file on a
 * background thread. start opens the file and the AudioRecord on the calling thread, then starts a
 * thread that reads PCM, pushes peak levels into an optional shared list, encodes and writes. stop
 * clears the volatile recording flag and waits briefly for that thread to flush and close the
 * file; setPause makes the loop read and drop audio. Failures are reported through the optional
 * Handler.
 */
package com.lordelin.recordlib.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 麦克风录音并编码为 MP3(jump3r/LAME)，同时把振幅推给波形视图；麦克风不可用时向 errorHandler 发送 22
 */
public class MP3Recorder {
    private static final int ERROR_TYPE = 22;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 32;

    private final File mFile;
    /**
     * Shared with a drawing view; locked on itself and trimmed to mMaxSize entries, where 0 or
     * less means no limit.
     */
    private ArrayList<Short> mDataList;
    private int mMaxSize;
    private Handler mErrorHandler;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mIsRecording;
    private volatile boolean mPause;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        mDataList = dataList;
        mMaxSize = maxSize;
    }

    public void setErrorHandler(Handler errorHandler) {
        mErrorHandler = errorHandler;
    }

    public void start() throws IOException {
        if (mIsRecording) return;
        File dir = mFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // The file is created before the microphone is tried; on failure the stream is closed and
        // the empty file stays.
        final FileOutputStream out = new FileOutputStream(mFile);
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least a tenth of a second: 44100 / 10 * 2 = 8820 bytes of 16-bit samples.
        int bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2);
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An unavailable microphone shows up as state values rather than exceptions, so both
            // checks throw into the failure path.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("no mic");
            mAudioRecord.startRecording();
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) throw new IllegalStateException("no mic");
        } catch (RuntimeException e) {
            out.close();
            releaseRecord();
            sendError();
            return;
        }
        mIsRecording = true;
        final short[] pcm = new short[bufferSize / 2];
        mThread = new Thread(() -> encodeLoop(out, pcm), "MP3Recorder");
        mThread.start();
    }

    private void encodeLoop(FileOutputStream out, short[] pcm) {
        // 44100 Hz, 16 bits, mono, signed and little-endian, matching the byte order built below.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        try {
            while (mIsRecording) {
                int read = mAudioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    sendError();
                    break;
                }
                // Paused audio is still read, so the recorder keeps running, but it is left out of
                // the file and the wave.
                if (mPause || read == 0) continue;
                pushAmplitude(pcm, read);
                // Little-endian packing: sample 0x1234 becomes bytes 0x34 then 0x12.
                byte[] bytes = new byte[read * 2];
                for (int i = 0; i < read; i++) {
                    bytes[i * 2] = (byte) pcm[i];
                    bytes[i * 2 + 1] = (byte) (pcm[i] >> 8);
                }
                // Each encode call takes at most getPCMBufferSize bytes, so the data is fed in
                // chunks and the last chunk may be shorter.
                for (int off = 0; off < bytes.length; off += chunk) {
                    int n = encoder.encodeBuffer(bytes, off, Math.min(chunk, bytes.length - off), mp3);
                    if (n > 0) out.write(mp3, 0, n);
                }
            }
            // Flushes frames still held by the encoder; this is reached after stop or a read
            // error, but not after a write failure.
            int n = encoder.encodeFinish(mp3);
            if (n > 0) out.write(mp3, 0, n);
        } catch (IOException e) {
            sendError();
        } finally {
            encoder.close();
            try {
                out.close();
            } catch (IOException ignored) {
            }
            // The finally block resets the flag and frees the microphone on every exit from the
            // loop.
            mIsRecording = false;
            releaseRecord();
        }
    }

    private void pushAmplitude(short[] pcm, int read) {
        if (mDataList == null) return;
        // 每 1/20 秒取一个峰值，缩到 0..100 以内
        int step = SAMPLE_RATE / 20;
        // Blocks of 2205 samples last 50 ms each at 44.1 kHz; a peak of 16384 gives 16384 * 100 /
        // 32768 = 50.
        for (int start = 0; start < read; start += step) {
            int max = 0;
            for (int i = start; i < Math.min(read, start + step); i++) max = Math.max(max, Math.abs(pcm[i]));
            // Locks the same object AudioWaveView locks, so drawing never sees the list
            // mid-change; the oldest values go first once the size passes mMaxSize.
            synchronized (mDataList) {
                mDataList.add((short) (max * 100 / 32768));
                while (mMaxSize > 0 && mDataList.size() > mMaxSize) mDataList.remove(0);
            }
        }
    }

    /**
     * The flag is cleared first so the encoding loop stops; only the what code reaches the
     * handler, with no details.
     */
    private void sendError() {
        mIsRecording = false;
        if (mErrorHandler != null) mErrorHandler.sendEmptyMessage(ERROR_TYPE);
    }

    /**
     * Synchronized and null-checked so a second call does nothing; a stop error from a recorder
     * that never started is ignored.
     */
    private synchronized void releaseRecord() {
        if (mAudioRecord == null) return;
        try {
            mAudioRecord.stop();
        } catch (IllegalStateException ignored) {
        }
        mAudioRecord.release();
        mAudioRecord = null;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * 停止并等编码线程写完文件
     */
    public void stop() {
        mIsRecording = false;
        Thread thread = mThread;
        // A thread joining itself would just wait out the timeout, so in that case stop only
        // clears the flag.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // After 3 seconds stop returns even if the encoder is still writing the file.
                thread.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }
}
