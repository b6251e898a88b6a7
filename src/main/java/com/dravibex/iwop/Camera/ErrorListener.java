package com.dravibex.iwop.Camera;

/**
 * Errors reported while opening the camera or requesting audio permission.
 */
public interface ErrorListener {

    /**
     * open Camera Error
     */
    void onError();

    /**
     * audio permissions
     */
    void AudioPermissionError();

}
