/*
 * Static helpers that post navigation, result and progress events on the default EventBus, so web
 * callbacks and page moves reach whichever subscribers are registered. A sticky post also keeps
 * the latest event of its class in EventBus, so a subscriber registered later still receives it;
 * non-sticky posts reach only current subscribers.
 */
package com.dravibex.iwop.handler;

import com.dravibex.iwop.general.EventMsgWebGo;
import com.dravibex.iwop.general.EventProgress;
import com.dravibex.iwop.general.EventWebCall;

import org.greenrobot.eventbus.EventBus;

public class EventHanlder {

    public static void postWebGo(int type) {
        // The short form sends a navigation event with null path and data.
        EventBus.getDefault().post(new EventMsgWebGo(type, null, null));
    }

    public static void postWebGo(int type, String path, String data) {
        EventBus.getDefault().post(new EventMsgWebGo(type, path, data));
    }

    /**
     * The boolean in EventWebCall is true here and false in callbackFaile, which is how
     * subscribers tell success from failure for the same callback id.
     */
    public static void callbackSuccess(String callback, String result, boolean isSticky) {
        if (isSticky) {
            //函数被移除后，就没什么作用了
            EventBus.getDefault().postSticky(new EventWebCall(callback, result, true));
        } else {
            EventBus.getDefault().post(new EventWebCall(callback, result, true));
        }
    }

    public static void callbackSuccess(String callback, String result) {
        callbackSuccess(callback, result, false);
    }

    public static void callbackFaile(String callback, String result, boolean isSticky) {
        if (isSticky) {
            //函数被移除后，就没什么作用了
            EventBus.getDefault().postSticky(new EventWebCall(callback, result, false));
        } else {
            EventBus.getDefault().post(new EventWebCall(callback, result, false));
        }
    }

    public static void callbackFaile(String callback, String result) {
        callbackFaile(callback, result, false);
    }

    /**
     * This overload always posts non-sticky.
     */
    public static void callbackProgress(String callback, float portion, long type) {
        EventBus.getDefault().post(new EventProgress(callback, portion, type));
    }
    public static void callbackProgress(String callback, float portion, long type,boolean isSticky) {
        if (isSticky) {
            //函数被移除后，就没什么作用了
            EventBus.getDefault().postSticky(new EventProgress(callback, portion, type));
        } else {
            EventBus.getDefault().post(new EventProgress(callback, portion, type));
        }
    }
}
