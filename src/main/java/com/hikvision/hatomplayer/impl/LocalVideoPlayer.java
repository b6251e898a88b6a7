/*
 * Plays a local recording on a port of the native Player singleton, drawing to whichever of a
 * SurfaceTexture or SurfaceHolder was set last. playVideo registers the file-ref, file-end and
 * display callbacks, opens the file, applies the private-data overlay settings from the config and
 * starts rendering. If any step fails, it frees the port and returns the native error code; on
 * success it returns 1. When the file ends, the end callback reports FINISH and calls stopVideo,
 * which stops playback, closes the file and frees the port. setConfig must be called before
 * playVideo, because playVideo reads fields of config.
 */
package com.hikvision.hatomplayer.impl;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.util.PlayerLogger;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

class LocalVideoPlayer implements PlayerCallBack.PlayerFileRefCB {
  private SurfaceTexture surfaceTexture = null;
  private SurfaceHolder surfaceHolder = null;
  private PlayConfig config;
  private PlayCallback.PlayStatusCallback statusCallback;

  /**
   * The texture is checked first. Because each setter clears the other field, at most one render
   * target is held at a time.
   */
  private boolean startPlay(int port) {
    if (surfaceTexture != null) {
      return Player.getInstance().playEx(port, surfaceTexture);
    }
    if (surfaceHolder != null) {
      return Player.getInstance().play(port, surfaceHolder);
    }
    return false;
  }

  /**
   * Required by setFileRefCB. It does nothing when indexing completes.
   */
  @Override public void onFileRefDone(int i) {
  }

  public long getTotalTime(int port) {
    // Returns -1 both when no port is held and when getFileTime fails, so callers cannot tell
    // these two cases apart.
    if (-1 == port) {
      PlayerLogger.info("Current PlayerPort is -1, getTotalTime invalid!");
      return -1;
    }
    long value = Player.getInstance().getFileTime(port);
    if (-1 == value) {
      StringBuilder builder = new StringBuilder();
      builder.append("MediaPlayer getTotalTime fail! playerPort=")
          .append(port)
          .append("getFileTime() ErrorCode=")
          .append(Player.getInstance().getLastError(port));
      PlayerLogger.error(builder.toString());
    }
    return value;
  }

  /**
   * Always returns 1. A failed step is only logged, and the following steps still run, so the port
   * is freed even if stop or closeFile fails.
   */
  public int stopVideo(int port) {
    if (-1 == port) {
      PlayerLogger.info("Current PlayerPort is -1, stopVideo invalid!");
      return 1;
    }

    if (!Player.getInstance().stop(port)) {
      PlayerLogger.error("MediaPlayer stop() failed! 播放库端口号是"
          + port
          + ",mErrorCode is "
          + Player.getInstance().getLastError(port));
    }
    if (!Player.getInstance().closeFile(port)) {
      PlayerLogger.error("MediaPlayer closeFile() failed! 播放库端口号是"
          + port
          + ",mErrorCode is "
          + Player.getInstance().getLastError(port));
    }
    if (!Player.getInstance().freePort(port)) {
      PlayerLogger.error("MediaPlayer freePort() failed! 播放库端口号是"
          + port
          + ",mErrorCode is "
          + Player.getInstance().getLastError(port));
    }

    PlayerLogger.info("播放库端口号：" + port + "，释放成功");
    return 1;
  }

  public int playVideo(final int port, String fileName) {
    // All callbacks are registered before openFile. After any failure the port is freed, so the
    // caller must not reuse it.
    if (!Player.getInstance().setFileRefCB(port, this)) {
      int error = Player.getInstance().getLastError(port);
      PlayerLogger.error("playVideo failed! Port="
          + port
          + " ,setFileRefCB() ErrorCode is = "
          + error);
      Player.getInstance().freePort(port);
      return error;
    }

    if (!Player.getInstance().setFileEndCB(port, new PlayerCallBack.PlayerPlayEndCB() {
      public void onPlayEnd(int playerPort) {
        // The library reports the play end with a port number. Events for other ports are ignored.
        if (port == playerPort) {
          if (null != statusCallback) {
            statusCallback.onPlayerStatus(PlayCallback.Status.FINISH, "-1");
          }
          PlayerLogger.info("PlayerPort=" + port + "的本地视频播放结束！");
          // Frees this port. After playback ends, the port has to be allocated again before it can
          // be reused.
          stopVideo(playerPort);//释放资源
        }
      }
    })) {
      int error = Player.getInstance().getLastError(port);
      PlayerLogger.error("playVideo failed! Port="
          + port
          + " ,setFileEndCB() ErrorCode is = "
          + error);
      Player.getInstance().freePort(port);
      return error;
    }
    if (!Player.getInstance().openFile(port, fileName)) {
      int error = Player.getInstance().getLastError(port);
      PlayerLogger.error("playVideo failed! Port="
          + port
          + " ,openFile() ErrorCode is = "
          + error);
      Player.getInstance().freePort(port);
      return error;
    }

    // config must be non-null. Whether waterConfig is present is passed as the chip flag. The null
    // callback means no drawing callback is installed for private data.
    PlayerHelper.renderPrivateData2(port, config.privateData, config.waterConfig != null, null);

    // Installs the display callback, which reports SUCCESS when the first frame is shown.
    if (!PlayerHelper.setDisplayCallback(port, statusCallback)) {
      int error = Player.getInstance().getLastError(port);
      PlayerLogger.error("playVideo failed! Port="
          + port
          + " ,setDisplayCB() ErrorCode is = "
          + error);
      // At this point the file is open, so failure cleanup also calls closeStream before freeing
      // the port.
      Player.getInstance().closeStream(port);
      Player.getInstance().freePort(port);
      return error;
    }

    // Fails when neither a texture nor a holder has been set.
    if (!startPlay(port)) {
      int error = Player.getInstance().getLastError(port);
      PlayerLogger.error("playVideo failed! Port="
          + port
          + " ,play() ErrorCode is = "
          + error);
      Player.getInstance().closeStream(port);
      Player.getInstance().freePort(port);
      return error;
    }

    PlayerLogger.info("程序猿您好！接下来将由：PlayerPort=" + port + "给您播放本地录像视频");
    return 1;
  }

  public int setPlayTime(int port, double process) {
    if (-1 == port) {
      PlayerLogger.info("Current PlayerPort is -1, setPlayTime invalid!");
      return 0;
    }
    // process is treated as a fraction of the whole. For example, a total of 60000 and a process
    // of 0.25 give clickTime 15000. A process of 0 or less, or a failed getTotalTime (-1), makes
    // clickTime 0 or less, so the method returns 0 without seeking.
    long totalTime = getTotalTime(port);
    long clickTime = (long) (totalTime * process);
    if (clickTime <= 0) {
      return 0;
    }
    int totalFrames = Player.getInstance().getFileTotalFrames(port);
    // The seek itself uses frame numbers; clickTime only decides whether to seek. For example,
    // 1500 total frames at 0.25 gives frame 375. The fraction is truncated toward zero.
    int goToFrames = (int) (totalFrames * process);
    if (!Player.getInstance().setCurrentFrameNum(port, goToFrames)) {
      int error = Player.getInstance().getLastError(port);
      StringBuilder builder = new StringBuilder();
      builder.append("MediaPlayer setCurrentFrameNum fail! playerPort=")
          .append(port)
          .append("setCurrentFrameNum() ErrorCode=")
          .append(error);
      PlayerLogger.error(builder.toString());
      return error;
    }
    return 1;
  }

  public int getPlayedTime2(int port) {
    if (-1 == port) {
      PlayerLogger.info("Current PlayerPort is -1, getPlayedTime invalid!");
      return -1;
    }
    // Returns the library's value directly, without checking for errors.
    return Player.getInstance().getPlayedTime(port);
  }

  public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    // Clearing the holder makes the texture the only render target. setSurfaceHolder does the
    // reverse.
    this.surfaceHolder = null;
    this.surfaceTexture = surfaceTexture;
  }

  public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
    this.surfaceTexture = null;
    this.surfaceHolder = surfaceHolder;
  }

  public void setConfig(final PlayConfig config) {
    this.config = config;
  }

  public void setStatusCallback(PlayCallback.PlayStatusCallback statusCallback) {
    this.statusCallback = statusCallback;
  }
}
