/*
 * Base type for player implementations. It holds the native port, the play config and three
 * callback slots, and declares the controls a concrete player must provide: open files, play,
 * pause, seek, capture, record, control audio and zoom, and feed raw stream data. The setters only
 * store references, and subclasses read them when playback starts. Most controls return an int
 * status code chosen by the implementation.
 */
package com.hikvision.hatomplayer.impl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.StreamType;

public abstract class AbstractPlayer {
  /**
   * Starts at -1. The local video player code uses -1 to mean that no port is held.
   */
  protected int port = -1;
  protected PlayConfig config;
  /**
   * Callback slots start as null until the matching setter is called.
   */
  protected PlayCallback.PrivateDataCallback privateDataCallback;
  protected PlayCallback.PlayStatusCallback statusCallback;
  protected PlayCallback.PreRecordCallback preRecordCallback;

  public void setConfig(PlayConfig config) {
    this.config = config;
  }

  public void setPrivateDataCallback(PlayCallback.PrivateDataCallback privateDataCallback) {
    this.privateDataCallback = privateDataCallback;
  }

  public void setStatusCallback(PlayCallback.PlayStatusCallback statusCallback) {
    this.statusCallback = statusCallback;
  }

  public void setPreRecordCallback(PlayCallback.PreRecordCallback preRecordCallback) {
    this.preRecordCallback = preRecordCallback;
  }

  public abstract int startPlay();

  public abstract int getPlayStatus();

  public abstract long getCurrentTime();

  public abstract long getTotalTime();

  public abstract long getFileSize();

  public abstract int getVideoWidth();

  public abstract int getVideoHeight();

  public abstract int getFrameRate();

  public abstract int getCacheSize();

  public abstract int getErrorCode();

  /**
   * Takes two rectangles: one for the video area and one for the display area.
   */
  public abstract int setDisplayRegion(Rect rcVideoRegion, Rect rcDisplayRegion);

  public abstract int setWindowSize(int nWidth, int nHeight);

  public abstract int seekByProgress(double dSeekProgress);

  /**
   * Texture and holder each come as a set/clear pair. Which one is active depends on the
   * implementation.
   */
  public abstract int setSurfaceTexture(SurfaceTexture surface);

  public abstract int clearSurfaceTexture(SurfaceTexture surface);

  public abstract int setSurfaceHolder(SurfaceHolder surface);

  public abstract int clearSurfaceHolder(SurfaceHolder surface);

  public abstract int openFile(String videoStr);

  /**
   * Like openFile, but also takes a key for the encrypted file.
   */
  public abstract int openEncryptedFile(String videoStr, String secretKey);

  public abstract JPEGData capturePicture();

  public abstract int pausePlay();

  public abstract int getPlayerState();

  public abstract int startRecord(String fileName);

  public abstract int setAudioEnabled(boolean enabled);

  public abstract int setMute(boolean enabled);

  /**
   * Takes an on/off switch, two scale values and a top-left point.
   */
  public abstract int setZoom(boolean enabled, float dScale, float topX, float topY, float scale);

  public abstract int getPort();

  public abstract void setPanOffset(float xOffset, float yOffset, int maxX, int maxY);

  /**
   * Takes a buffer plus a separate length, so the array can be larger than the valid data. The
   * stream type tells the implementation how to read it.
   */
  public abstract int inputStreamData(byte[] data, int length, StreamType streamType);

  public abstract int inputBufferedData(byte[] data, int length, StreamType streamType);
}
