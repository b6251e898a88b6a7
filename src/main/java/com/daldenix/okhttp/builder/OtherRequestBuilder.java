/*
 * Builder for a request whose method name comes from the constructor, carrying a ready RequestBody
 * or plain text; OtherRequest prefers a non-null requestBody over the text.
 */
package com.daldenix.okhttp.builder;

import com.daldenix.okhttp.request.OtherRequest;
import com.daldenix.okhttp.request.RequestCall;

import okhttp3.RequestBody;

/** 任意方法（PUT、DELETE、PATCH、HEAD…）的请求 **/
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private RequestBody requestBody;
    private String method;
    private String content;

    /**
     * The method string is passed to OkHttp unchanged.
     */
    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /** 文本内容，没有 requestBody 时作为请求体 **/
    public OtherRequestBuilder requestBody(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        return new OtherRequest(requestBody, content, method, url, tag, params, headers, id).build();
    }
}
