/*
 * Holds the one OkHttpClient that every RequestCall sends through, plus a main-looper Handler used
 * to deliver callbacks on the UI thread. initClient replaces the shared instance on each call, and
 * getInstance creates one with a default client when none exists. get() starts a GET builder, and
 * cancelTag stops matching calls through the client's dispatcher.
 */
package com.daldenix.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.daldenix.okhttp.builder.GetBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 请求入口：共用一个 OkHttpClient（由 initClient 传入，未传入时用默认的）；回调都在主线程。
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        // A null client falls back to a new default OkHttpClient.
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient okHttpClient) {
        mInstance = new OkHttpUtils(okHttpClient);
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            return initClient(null);
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** 在主线程执行 **/
    public static void runOnUiThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /** 取消 tag 相等（equals）的排队中和执行中的请求 **/
    public void cancelTag(Object tag) {
        // Checks waiting calls first, then calls already in flight; tag.equals is used, so tag
        // must not be null.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
