/*
 * Builds GET requests: params are URL-encoded into the query string, and the request goes out as
 * an OtherRequest with no body.
 */
package com.daldenix.okhttp.builder;

import com.daldenix.okhttp.request.OtherRequest;
import com.daldenix.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    /** params 拼到 url 的查询参数里 **/
    @Override
    public RequestCall build() {
        String fullUrl = url;
        // With null or empty params the url is used unchanged; otherwise any existing query is
        // kept and each entry is appended in map order.
        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
            fullUrl = builder.build().toString();
        }
        return new OtherRequest(null, null, "GET", fullUrl, tag, params, headers, id).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        // Keeps the caller's map object itself, so later addParams calls write into that map.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
