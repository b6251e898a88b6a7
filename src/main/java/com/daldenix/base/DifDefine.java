/*
 * Static switches for debug mode and logging to a file, plus the directory used for logs.
 */
package com.daldenix.base;

import android.os.Environment;

public class DifDefine {
  public static boolean mIsDebug = true;
  public static final boolean mIsLogToFile = false;//是否存储log日志到本地
  /**
   * Resolved once, when the class loads, to the absolute path of the external storage root.
   */
  public static String mPathLog = Environment.getExternalStorageDirectory().getAbsolutePath();
}
