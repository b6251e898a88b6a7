/*
 * Builders that accept request parameters, either as a whole map or one key and value at a time.
 * Both methods return the builder, so calls can be chained.
 */
package com.daldenix.okhttp.builder;

import java.util.Map;

public interface HasParamsable {
    public abstract OkHttpRequestBuilder params(Map<String, String> params);

    public abstract OkHttpRequestBuilder addParams(String key, String val);
}
