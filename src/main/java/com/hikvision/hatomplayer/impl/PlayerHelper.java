/*
 * Static helpers around the native Player for a single port. They capture the current frame into a
 * JPEGData, configure how private overlay data is drawn, and install a display callback that
 * reports when playback first shows a frame. LocalVideoPlayer uses the last two during playVideo.
 * Failures are logged with the decoded error message, and capture returns null on any failure.
 */
package com.hikvision.hatomplayer.impl;

import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.util.PlayerLogger;

import java.io.File;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class PlayerHelper {
  /**
   * Sizes the capture buffer in one of two ways. By default it uses width × height × 4 + 54; for
   * example, 1920×1080 gives 8294400 + 54 = 8294454 bytes. When getDecoderType returns 1, the size
   * reported by the library replaces that estimate.
   */
  public static JPEGData getPictureData(int port) {
    JPEGData data = new JPEGData();
    Player.MPInteger width = new Player.MPInteger();
    Player.MPInteger height = new Player.MPInteger();
    if (!Player.getInstance().getPictureSize(port, width, height)) {
      PlayerLogger.error("Player getPictureSize fail! playerPort="
          + port
          + " errorCode is "
          + ErrorCodes.getErrorMessage(Player.getInstance().getLastError(port)));
      return null;
    }
    data.mOriginalWidth = width.value;
    data.mOriginalHeight = height.value;
    // 每像素4字节，另加54字节BMP文件头
    int nSize = width.value * height.value * 4 + 54;

    Player.MPInteger jpegSize = new Player.MPInteger();
    if (Player.getInstance().getDecoderType(port) == 1) {
      // Calling with a null buffer and length 0 only asks for the size needed, written into
      // jpegSize. A failure here is logged but not returned; nSize still takes jpegSize's value,
      // and the check below catches a result of zero or less.
      if (!Player.getInstance().getBmpEx(port, null, 0, jpegSize)) {
        PlayerLogger.error("Player getJPEG fail! playerPort="
            + port
            + " errorCode is "
            + ErrorCodes.getErrorMessage(Player.getInstance().getLastError(port)));
      }
      nSize = jpegSize.value;
    }
    if (nSize <= 0) {
      PlayerLogger.error("Player getJPEG size <= 0 ! playerPort="
          + port
          + " errorCode is "
          + ErrorCodes.getErrorMessage(Player.getInstance().getLastError(port)));
      return null;
    }
    byte[] jpeg = new byte[nSize];
    // This second call fills the buffer, and jpegSize then holds the number of bytes actually
    // written. That count can be smaller than the buffer, so JPEGData keeps both the buffer and
    // the count.
    if (!Player.getInstance().getBmpEx(port, jpeg, nSize, jpegSize)) {
      PlayerLogger.error("Player getBMP() fail! playerPort="
          + port
          + " errorCode is "
          + ErrorCodes.getErrorMessage(Player.getInstance().getLastError(port)));
      return null;
    }
    if (jpegSize.value <= 0) {
      PlayerLogger.error("Player  jpegSize.value <= 0 ! playerPort="
          + port
          + " errorCode is "
          + ErrorCodes.getErrorMessage(Player.getInstance().getLastError(port)));
      return null;
    }

    data.mJpegBuffer = jpeg;
    data.mJpegSize = jpegSize.value;

    PlayerLogger.info("Player getJPEGData success! playerPort=" + port);
    return data;
  }

  public static void renderPrivateData2(int port, boolean openPrivate, boolean isHikChip,
      final PlayCallback.PrivateDataCallback callback) {
    // Prefers a font file under the app's external files directory, and otherwise falls back to a
    // font in the system fonts directory.
    String fontpath = PathUtils.getExternalAppFilesPath() + "/font/songti.ttf";
    if (!FileUtils.isFileExists(fontpath)) {
      fontpath = Environment.getRootDirectory().getAbsolutePath()
          + File.separator
          + "fonts"
          + File.separator
          + "Roboto-Black.ttf";
    }
    // Only when the flag is true is setPrivateFatio called with 1 for this port.
    if (isHikChip) {
      Player.getInstance().setPrivateFatio(port, 1);
    }
    // Applies the chosen font path to the overlay settings on every call, whether private data is
    // on or off.
    Player.getInstance()
        .setOverlayPriInfoFlag(port, 32, 1, fontpath);
    if (!openPrivate) {
      // With private data off, every listed type is set to 0 except type 4, which stays 1.
      Player.getInstance().renderPrivateData(port, 1, 0);
      Player.getInstance().renderPrivateData(port, 2, 0);
      Player.getInstance().renderPrivateData(port, 4, 1);
      Player.getInstance().renderPrivateData(port, 8, 0);
      Player.getInstance().renderPrivateData(port, 16, 0);
      Player.getInstance()
          .renderPrivateData(port, 32, 0);
    } else {
      // With private data on, every type is set to 1, and sub-types of 16 and 32 are also turned
      // on through renderPrivateDataEx.
      Player.getInstance().renderPrivateData(port, 1, 1);
      Player.getInstance().renderPrivateData(port, 2, 1);
      Player.getInstance().renderPrivateData(port, 4, 1);
      Player.getInstance().renderPrivateData(port, 8, 1);
      Player.getInstance().renderPrivateData(port, 16, 1);
      Player.getInstance().renderPrivateDataEx(port, 16, 1, 1);
      Player.getInstance().renderPrivateDataEx(port, 16, 2, 1);
      Player.getInstance().renderPrivateDataEx(port, 16, 4, 1);
      Player.getInstance().renderPrivateDataEx(port, 16, 8, 1);

      Player.getInstance().renderPrivateData(port, 32, 1);

      Player.getInstance().renderPrivateDataEx(port, 32, 1, 1);
      Player.getInstance().renderPrivateDataEx(port, 32, 2, 1);
      Player.getInstance().renderPrivateDataEx(port, 32, 4, 1);
      // The drawing callback is installed only in this branch and only for a non-null callback. It
      // passes every argument through except the port.
      if (callback != null) {
        Player.getInstance()
            .setIVSDrawFunCallback(port, new PlayerCallBack.PlayerIVSDrawFunCB() {
              @Override
              public void onIVSDrawFun(int playerPort, int type, int x, int y, int width,
                  int height, int type1, int channel, int reserved, byte[] data) {
                callback.onPrivateData(type, x, y, width, height, type1, channel, reserved, data);
              }
            });
      }
    }
  }

  public static boolean setDisplayCallback(final int port,
      final PlayCallback.PlayStatusCallback statusCallback) {
    // A one-element array lets the anonymous callback change the flag. SUCCESS is then reported
    // once per registration, on the first frame displayed for this port.
    final boolean[] statusChanged = { false };
    // Returns whether the library accepted the callback. LocalVideoPlayer treats false as a
    // failure and releases the port.
    return Player.getInstance().setDisplayCB(port, new PlayerCallBack.PlayerDisplayCB() {
      @Override
      public void onDisplay(int playerPort, byte[] data, int length, int width, int height,
          int stamp, int type, int reserved) {
        // Frames for other ports are ignored, so they never trigger the SUCCESS report.
        if (port != playerPort) {
          return;
        }
        if (null != statusCallback && !statusChanged[0]) {
          statusChanged[0] = true;
          statusCallback.onPlayerStatus(PlayCallback.Status.SUCCESS, "-1");
          PlayerLogger.info("PlayerPort=" + port + "正在为您播放本地视频中···········");
        }
      }
    });
  }
}
