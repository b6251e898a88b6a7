/*
 * Wraps each request body so that bytes passing to the network are counted during upload. The
 * wrapper passes content type and length through from the original body and counts only what
 * writeTo writes. Each whole-percent change is computed on the writing thread and posted to the
 * main thread as fraction, total and request id.
 */
package com.dravibex.networking.network;

import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.okhttp.callback.Callback;
import com.daldenix.okhttp.request.OtherRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * OtherRequest that reports the upload progress of its body to callback.inProgress on the main
 * thread.
 */
public class PutRequest extends OtherRequest {

    public PutRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                      Map<String, String> params, Map<String, String> headers, int id) {
        super(requestBody, content, method, url, tag, params, headers, id);
    }

    @Override
    protected RequestBody wrapRequestBody(final RequestBody requestBody, final Callback callback) {
        if (requestBody == null || callback == null) {
            return requestBody;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return requestBody.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // An unknown length is -1, so total <= 0 and no progress is posted for such
                // bodies.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long mWritten;
                    private long mPercent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        mWritten += byteCount;
                        // reported once per 1%
                        if (total <= 0 || mWritten * 100 / total == mPercent) {
                            return;
                        }
                        // Integer division floors the share: of 10,000 bytes, 2,500 written gives
                        // 25 and is posted, and a later total of 2,599 is still 25 and skipped;
                        // mPercent starting at -1 makes the first write post.
                        mPercent = mWritten * 100 / total;
                        final float progress = mWritten * 1.0f / total;
                        OkHttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress, total, id);
                            }
                        });
                    }
                });
                requestBody.writeTo(counting);
                // The flush sends the last buffered bytes through the counting sink, so the final
                // write and its 100 percent report happen before writeTo returns.
                counting.flush();
            }
        };
    }
}
