/*
 * Reuses the GET builder's url, tag, params, headers and id, and builds them into an OtherRequest
 * with method "HEAD".
 */
package com.daldenix.okhttp.builder;

import com.daldenix.okhttp.request.OtherRequest;
import com.daldenix.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        // The first two constructor arguments are passed as null.
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
