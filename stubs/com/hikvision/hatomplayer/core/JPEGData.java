// Stand-in for the Hikvision HatomPlayer SDK: a captured picture.
package com.hikvision.hatomplayer.core;

public class JPEGData {
    public int mOriginalWidth;
    public int mOriginalHeight;
    public int mJpegSize;
    public byte[] mJpegBuffer;
}
