package com.daldenix.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** 请求回调，除 parseNetworkResponse 外都在主线程调用 **/
public abstract class Callback<T> {

    /** progress 为 0~1 的比例 **/
    public void inProgress(float progress, long total, int id) {
    }

    /** 在子线程解析 2xx 的回复 **/
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * 失败时调用。response 为 null：没有收到 HTTP 回复（网络错误、取消）；否则为非 2xx 的回复或解析失败。
     * 默认转给 3 参数的 onError。
     */
    public void onError(Call call, Exception e, int id, Response response) {
        // Subclasses that need the error response override this four-argument version. The default
        // drops the response.
        onError(call, e, id);
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
