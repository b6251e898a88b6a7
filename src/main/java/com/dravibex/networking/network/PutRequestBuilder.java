/*
 * Request builder that takes the HTTP method at construction and stores a string or RequestBody
 * payload. build passes these, with the inherited url, tag, params, headers and id, to a new
 * PutRequest.
 */
package com.dravibex.networking.network;

import com.daldenix.okhttp.builder.OtherRequestBuilder;
import com.daldenix.okhttp.request.RequestCall;

import okhttp3.RequestBody;

public class PutRequestBuilder extends OtherRequestBuilder {
    private String content;
    private RequestBody requestBody;
    private String method;

    public PutRequestBuilder(String method) {
        super(method);

        // Kept so build can pass the method on to PutRequest.
        this.method = method;
    }

    @Override
    public PutRequestBuilder requestBody(String content) {
        this.content = content;
        return this;
    }

    @Override
    public PutRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // Each call builds a new PutRequest from the current builder state.
        return new PutRequest(requestBody, content, method, url, tag, params, headers, id).build();
    }
}
