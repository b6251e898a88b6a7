/*
 * OkHttp interceptor that reads each request's tag, then forwards the same request unchanged down
 * the chain.
 */
package com.dravibex.iwop.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor
{

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        getRetrofitMethod(request);

        return chain.proceed(request);
    }

    private Object getRetrofitMethod(Request request)
    {
        // OkHttp's tag() returns the tag stored under the Object key, or null when none was set.
        Object result = request.tag();
        return result;
    }
}
