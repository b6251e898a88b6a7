/*
 * Event holding an int status, usually one of the MSG_ constants here, and an optional string,
 * with a JSON-style text form from toString.
 */
package com.dravibex.iwop.general;

public class EventMsgSimple {

    public static final int MSG_REFRESH = 5;

    public static final int MSG_OFFLINE = 11;

    public static final int MSG_CONNECTED = 10;
    /**
     * 消息已读 更新小红点
     */
    public static final int MSG_SHOULD_CHECK_DOT =13;

    /**
     * 需要登录的
     */
    public static final int MSG_SHOULD_LOGIN = 12;

    /**
     * MSG_RESULT_OK (1) and MSG_RESULT_FAILE (-1) are separate from the web callback codes 200 and
     * 202 below.
     */
    public static final int MSG_RESULT_OK = 1;

    public static final int MSG_RESULT_FAILE = -1;

    // 与web的交互过程 回调返回
    public static final int MSG_CALL_WEB_SUCCESS = 200;
    public static final int MSG_CALL_WEB_FAIL = 202;

    public static final int MSG_TENANT_LIST=301;

    public static final int MSG_TENANT_SELECTED=302;

    public final int status;
    public final String msg;

    public EventMsgSimple(int status) {
        this.status = status;
        msg = null;
    }

    public EventMsgSimple(int status, String params) {
        this.status = status;
        this.msg = params;
    }

    @Override
    public String toString() {
        // Text is built by plain concatenation. Status 5 with a null msg gives {"status":5,
        // "params":"null"}, with null printed as text inside the quotes.
        String result = "{\"status\":" + status +
                ", " + "\"params\":\"" + msg + "\"}";

        return result;
    }
}
