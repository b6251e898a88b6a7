/*
 * Base for one request description. The constructor writes url, tag and headers into a
 * Request.Builder, and generateRequest runs buildRequestBody, then wrapRequestBody, then
 * buildRequest to produce the OkHttp Request. RequestCall calls generateRequest each time it
 * creates a Call, passing its callback through to the wrap step.
 */
package com.daldenix.okhttp.request;

import com.daldenix.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params,
                            Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        // This tag is what OkHttpUtils.cancelTag compares against; header replaces any earlier
        // value for the same name.
        builder.url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    /** 子类可包装请求体，如上传进度 **/
    protected RequestBody wrapRequestBody(RequestBody requestBody, Callback callback) {
        return requestBody;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest(Callback callback) {
        return buildRequest(wrapRequestBody(buildRequestBody(), callback));
    }

    public int getId() {
        return id;
    }
}
