package com.dravibex.iwop.host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The device's sound: its media player plays what a server serves and the local files it can read
 * (as long as their frames last), and its microphone hears a 440 Hz tone, giving its samples at their rate.
 */
final class HostAudio {
    /**
     * Indexed by the 4-bit bitrate field of a frame header; index 0 (free format) and 15 never
     * reach these tables.
     */
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Indexed by the 2-bit sample-rate field; MPEG-2 and MPEG-2.5 take these rates halved or
     * quartered.
     */
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private HostAudio() {
    }

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(HostAudio::media);
        // asked for the source at each read: one per recording, its clock started at the first
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        // computeIfAbsent gives each recording a single source, so its sample count and clock
        // carry across reads; weak keys let finished recordings be collected.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, HostAudio::microphone));
    }

    /** A served URL plays for an hour; a local MP3 for the length of its frames; a missing file fails as Android's player does. */
    private static ShadowMediaPlayer.MediaInfo media(DataSource ds) {
        String source = ReflectionHelpers.getField(ds, "dataSource");
        if (source.startsWith("http://") || source.startsWith("https://")) {
            // 3600000 ms is the hour; anything but a 200 reply, or no reply, yields null.
            return served(source) ? new ShadowMediaPlayer.MediaInfo(3600000, 0) : null;
        }
        File file = new File(source.startsWith("file://") ? source.substring(7) : source);
        // Android's setDataSource opens the file, and throws what opening it throws
        try (FileInputStream in = new FileInputStream(file)) {
            long ms = mp3Millis(in.readAllBytes());
            return ms > 0 ? new ShadowMediaPlayer.MediaInfo((int) ms, 0) : null;
        } catch (IOException e) {
            // Rethrows the IOException itself, unwrapped and undeclared, so a missing file
            // surfaces as FileNotFoundException.
            throw HostAudio.<RuntimeException>raise(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E raise(Exception e) throws E {
        throw (E) e;
    }

    private static boolean served(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                return c.getResponseCode() == 200;
            } finally {
                c.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The length of the MPEG audio layer III frames in b (after an ID3v2 tag), in ms; 0 with none. */
    private static long mp3Millis(byte[] b) {
        // The ID3v2 size is four 7-bit bytes after a 10-byte header: 00 00 02 01 gives 2<<7|1 =
        // 257, so frames start at 267.
        int i = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3'
                ? 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F)) : 0;
        double seconds = 0;
        // 0xFF plus the mask 0xE6 against 0xE2 checks the 11 sync bits and layer bits 01, layer
        // III; scanning stops at the first non-frame.
        while (i + 4 <= b.length && (b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE6) == 0xE2) {
            int version = b[i + 1] >> 3 & 3, bitrate = b[i + 2] >> 4 & 15, rate = b[i + 2] >> 2 & 3;
            // Version 1 and rate index 3 are reserved; bitrate 0 and 15 have no fixed frame
            // length.
            if (version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                break;
            }
            boolean mpeg1 = version == 3;
            int hz = MPEG1_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int kbps = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
            // The frame length in bytes plus the padding bit: 128 kbps at 44100 Hz gives
            // 144*128000/44100 = 417, or 418 padded.
            i += (mpeg1 ? 144 : 72) * kbps * 1000 / hz + (b[i + 2] >> 1 & 1);
            // Layer III frames hold 1152 samples in MPEG-1 and 576 otherwise: 1152/44100 is about
            // 26 ms.
            seconds += (mpeg1 ? 1152.0 : 576.0) / hz;
        }
        return Math.round(seconds * 1000);
    }

    /** A tone from the microphone, each read waiting until its samples have been heard. */
    private static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
        // Samples of all channels are interleaved, so the clock counts them together.
        int rate = record.getSampleRate() * record.getChannelCount();
        long start = System.nanoTime();
        return new ShadowAudioRecord.AudioRecordSource() {
            long mSample;

            @Override
            public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
                // Nanoseconds until the samples after this read would have been heard: at 16000 a
                // second, sample 1600 is due 100 ms after start.
                long due = start + (mSample + size) * 1000000000L / rate - System.nanoTime();
                if (due > 0) {
                    try {
                        Thread.sleep(due / 1000000, (int) (due % 1000000));
                    } catch (InterruptedException e) {
                        // The interrupt is kept for the caller; the read still returns its
                        // samples.
                        Thread.currentThread().interrupt();
                    }
                }
                for (int i = 0; i < size; i++, mSample++) {
                    // The phase comes from the running count, so the tone stays continuous across
                    // reads; 8000 stays well inside the short range.
                    pcm[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample / rate));
                }
                return size;
            }
        };
    }
}
