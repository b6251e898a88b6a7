/*
 * Event for calls to and from a web page. It holds a status code from the MSG_ constants, the
 * page's callback id and optional params as JSON text. toString turns it into the JSON reply, with
 * params nested as an object.
 */
package com.dravibex.iwop.general;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMsgWebGo {

    public static final int MSG_REFRESH = 1;

    /**
     *  出现图片选择框
     */
    public static final int MSG_SHOW_IMG_SEL_WINDOW = 21;
    /**
     *  获得二维码信息
     */
    public static final int MSG_GET_IMG_INFO = 22;

    /**
     *  预览图片
     */
    public static final int MSG_PREVIEW_IMG = 23;

    /**
     *  下载图片
     */
    public static final int MSG_SAVE_IMG = 24;

    /**
     *  上传单个图片
     */
    public static final int MSG_UPLOAD_FILE = 25;

    /**
     *  下载文件
     */
    public static final int MSG_DOWNLOAD_FILE = 26;

    /**
     *  请求页面get,post请求
     */
    public static final int MSG_REQUEST = 27;

    // 与web的交互过程 回调返回
    public static final int MSG_CALL_WEB_SUCCESS = 200;
    public static final int MSG_CALL_WEB_FAIL = 202;

    public final int status;
    /**
     * Identifies which web-side callback this event answers.
     */
    public final String callbackId;
    public final String params;

    public EventMsgWebGo(int status, String callId) {
        this.status = status;
        this.callbackId = callId;
        params = null;
    }

    public EventMsgWebGo(int status, String callId, String params) {
        this.status = status;
        this.callbackId = callId;
        this.params = params;
    }

    @Override
    public String toString() {
        // Builds the base JSON text first, parses it, then adds params as a nested object. Status
        // 200, callback "cb1" and params "{\"a\":1}" give an object with status 200, callbackId
        // "cb1" and params {"a":1}. If params is not JSON-object text, the exception is caught and
        // the base text without params is returned.
        String result = "{\"status\":" + status +
                ", \"callbackId\":" + "\"" + callbackId + "\"}";
        try {
            JSONObject object = new JSONObject(result);
            if (this.params != null) {
                object.put("params", new JSONObject(this.params));
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }
}
