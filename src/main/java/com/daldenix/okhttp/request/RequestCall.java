/*
 * Runs one prepared request on the shared client, either blocking through execute() or queued
 * through execute(Callback). In the queued form, parsing happens on OkHttp's worker thread and
 * onResponse and onError are posted to the main thread. This code closes each Response once,
 * either right after handling it or after onError has seen it.
 */
package com.daldenix.okhttp.request;

import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 一次请求。execute(Callback) 异步执行，结果在主线程回调：2xx 时 parseNetworkResponse 的结果交给
 * onResponse；否则调 4 参数的 onError，response 为 null 表示没有收到 HTTP 回复（网络错误或已取消）。
 */
public class RequestCall {
    private final OkHttpRequest mOkHttpRequest;

    public RequestCall(OkHttpRequest okHttpRequest) {
        mOkHttpRequest = okHttpRequest;
    }

    private Call newCall(Callback callback) {
        return OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(mOkHttpRequest.generateRequest(callback));
    }

    /** 同步执行，须在子线程调用 **/
    public Response execute() throws IOException {
        // Passes a null callback, so wrapRequestBody receives null; the caller must close the
        // returned Response.
        return newCall(null).execute();
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        final int id = mOkHttpRequest.getId();
        newCall(callback).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e, id, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // True while this thread still owns the response; it turns false whenever the
                // response is handed to sendError, which closes it after onError.
                boolean closeHere = true;
                try {
                    // A call canceled after its response arrived is reported like a network
                    // failure, with a null response.
                    if (call.isCanceled()) {
                        sendError(callback, call, new IOException("Canceled"), id, null);
                    } else if (!response.isSuccessful()) {
                        closeHere = false;
                        sendError(callback, call, new IOException("response code: " + response.code()), id, response);
                    } else {
                        // Runs here on the worker thread, so blocking reads such as FileCallBack's
                        // download stay off the main thread.
                        final Object result = callback.parseNetworkResponse(response, id);
                        OkHttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, id);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse failures pass the response along as well, so onError can still inspect
                    // it.
                    closeHere = false;
                    sendError(callback, call, e, id, response);
                } finally {
                    if (closeHere) {
                        response.close();
                    }
                }
            }
        });
    }

    private static void sendError(final Callback callback, final Call call, final Exception e,
                                  final int id, final Response response) {
        OkHttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally closes the response even if onError throws.
                    callback.onError(call, e, id, response);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }
}
