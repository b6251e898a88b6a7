/*
 * Contract for reporting a recorded audio file's path and duration, or its cancellation.
 */
package com.dravibex.iwop.fragment;

public interface AudioRecordFragmentListener {
    void onAudioPathGet(String uuid, String path, String duration);
    void onAudioCancel(String uuid, String path);
}
