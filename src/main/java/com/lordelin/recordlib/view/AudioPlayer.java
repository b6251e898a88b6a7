package com.lordelin.recordlib.view;

/**
 * 录音预览播放器的占位类型(录音界面只声明字段，未使用)
 */
public class AudioPlayer {
}
