package com.dravibex.iwop.general;

/**
 * 蓝牙小票打印机 ESC/POS 指令
 */
public class BlePrintCommands {
    /** ESC @ 初始化打印机 */
    public static final byte[] RESET = {0x1B, 0x40};
    /** ESC 2 默认行间距 */
    public static final byte[] LINE_SPACING_DEFAULT = {0x1B, 0x32};
    /** ESC a 1 居中 */
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    /** GS ! 0 正常字号 */
    public static final byte[] NORMAL = {0x1D, 0x21, 0x00};
}
