/*
 * Collects process-wide settings and the fixed numeric and text codes for live view, playback and
 * control calls. The three static strings are mutable and shared. The nested interfaces hold only
 * constants, which Java makes public, static and final.
 */
package com.dravibex.hk_v2.utils;

public class SDKConstant {
    public final static double PLATFORM_VERSION_2_6 = 2.6;
    /**
     * Starts empty; any code can reassign it, and readers see the last value stored.
     */
    public static String SESSION_ID = "";

    /**
     * 设备所处服务器地址<br>
     */
    public static String LOGIN_ADDRESS = "";

    public static String VERSION = "2.6";

    private SDKConstant() {
    }

    /**
     * Resets VERSION to the text form of PLATFORM_VERSION_2_6, undoing any earlier reassignment.
     */
    public static void initPlatformVersion() {
        VERSION = "2.6";
    }

    /**
     * PTZ指令常量接口
     */
    public interface PTZCommandConstant {

        public static final String ACTION_START = "START";

        public static final String ACTION_STOP = "STOP";

        public static final int CUSTOM_CMD_AUTO = 29;

        public static final int CUSTOM_CMD_CLE_PRESET = 9;

        public static final int CUSTOM_CMD_DOWN = 22;

        public static final int CUSTOM_CMD_FOCUS_FAR = 14;

        public static final int CUSTOM_CMD_FOCUS_NEAR = 13;

        public static final int CUSTOM_CMD_IRIS_DOWN = 16;

        public static final int CUSTOM_CMD_IRIS_UP = 15;

        public static final int CUSTOM_CMD_LEFT = 23;

        public static final int CUSTOM_CMD_RIGHT = 24;

        public static final int CUSTOM_CMD_SET_PRESET = 8;

        public static final int CUSTOM_CMD_UP = 21;

        public static final int CUSTOM_CMD_ZOOM_IN = 11;

        public static final int CUSTOM_CMD_ZOOM_OUT = 12;

        public static final int CUSTOM_CMD_GOTO_PRESET = 39;

    }

    /**
     * Live SDK 常量
     */
    public interface LiveSDKConstant {
        /**
         * The codes below work out to 1004 through 1009. Some equal codes in PlayBackSDKConstant:
         * for example, CAPTURE_FAILED here is 1006, and
         * PlayBackSDKConstant.SD_CARD_SIZE_NOT_ENOUGH is also 1006. A handler must therefore know
         * which group a code came from.
         */
        int BASE = 1000;

        int SD_CARD_UN_USABLE = BASE + 4;

        int SD_CARD_SIZE_NOT_ENOUGH = BASE + 5;

        int CAPTURE_FAILED = BASE + 6;

        int CAPTURE_SUCCESS = BASE + 7;

        int RECORD_FAILED = BASE + 8;

        int RECORD_SUCCESS = BASE + 9;

        /**
         * The stream ints and the MAIN and SUB names are separate constants; SUB_STREAM has no
         * matching name here.
         */
        int MAIN_HIGH_STREAM = 1;

        String MAIN_STREAM_NAME = "MAIN";

        int SUB_STANDARD_STREAM = 2;

        String SUB_STREAM_NAME = "SUB";

        int SUB_STREAM = 3;
    }

    public interface PlayBackSDKConstant {
        /**
         * With this base, the codes below are 1005, 1006 and 1008 through 1011, while
         * MSG_REMOTELIST_UI_UPDATE is written as the literal 1007.
         */
        int ERR_BASE = 1000;

        int SD_CARD_UN_USABLE = ERR_BASE + 5;

        int SD_CARD_SIZE_NOT_ENOUGH = ERR_BASE + 6;

        /**
         * 设备存储
         */
        int RECORD_TYPE_NVT = 1;

        /**
         * Each record-type int from 1 to 4 is followed by its display label, and the two are
         * paired only by their names.
         */
        String RECORD_TYPE_NVT_STR = "设备存储";

        /**
         * PCNVR存储
         */
        int RECORD_TYPE_PU = 2;

        String RECORD_TYPE_PU_STR = "PCNVR存储";

        /**
         * CVR存储
         */
        int RECORD_TYPE_NVR = 3;

        String RECORD_TYPE_NVR_STR = "CVR存储";

        /**
         * CVM存储
         */
        int RECORD_TYPE_CVM = 4;

        String RECORD_TYPE_CVM_STR = "CVM存储";

        /**
         * 截图失败
         */
        int CAPTURE_FAILED = ERR_BASE + 8;

        /**
         * 截图成功
         */
        int CAPTURE_SUCCESS = ERR_BASE + 9;

        /**
         * 录像失败
         */
        int RECORD_FAILED = ERR_BASE + 10;

        /**
         * 录像成功
         */
        int RECORD_SUCCESS = ERR_BASE + 11;

        /**
         * UI更新
         */
        int MSG_REMOTELIST_UI_UPDATE = 1007;
    }


    /**
     * 设备类型
     */
    public interface NodeType {
        int TYPE_CAMERA_OR_DOOR = 3;
    }


    /**
     * 图标小类型定义
     */
    public interface SysType {
        /**
         * 监控点资源
         */
        int TYPE_VIDEO = 1;

    }


    /**
     * 能力集常量
     */
    public interface Capability {
        /**
         * 设备对讲
         */
        int DEVICE_TALK = 1;
    }

    /**
     * 级联标识定义
     */
    public interface CascadeFlag {
        /**
         * 不级联
         */
        int NOT_CASCADE = 0;

        /**
         * 级联
         */
        int CASCADE = 1;

    }

}
