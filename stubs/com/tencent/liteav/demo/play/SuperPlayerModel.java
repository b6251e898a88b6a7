// Stand-in for the Tencent LiteAV SuperPlayer UI module: what to play.
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    public String title;
    public String videoURL;
    public String placeholderImage;
}
