// Stand-in for the Aliyun SLS SDK's LOGClient: posts a log group as JSON to
// <endpoint>/<project>/logstores/<logstore>/shards/lb on its own thread, naming the access key id
// in "Authorization: LOG <id>"; any 2xx answer is success.
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.CredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LOGClient {
    private final String mEndPoint;
    private final CredentialProvider mCredentialProvider;

    public LOGClient(Context context, String endPoint, CredentialProvider credentialProvider) {
        mEndPoint = endPoint.contains("://") ? endPoint : "http://" + endPoint;
        mCredentialProvider = credentialProvider;
    }

    public void asyncPostLog(final PostLogRequest request,
                             final CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        final URL url;
        try {
            // The project goes into the path here; the SLS service takes it as the first label of
            // the host name (project.endpoint).
            url = new URL(mEndPoint + "/" + request.mProject + "/logstores/" + request.mLogStoreName + "/shards/lb");
        } catch (MalformedURLException e) {
            throw new LogException("bad endpoint: " + mEndPoint, e);
        }
        final byte[] body = request.mLogGroup.LogGroupToJsonString().getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json");
                // Only the key id is sent; the SLS service expects "LOG id:signature", signed with
                // the access key secret.
                conn.setRequestProperty("Authorization", "LOG " + mCredentialProvider.getAccessKeyId());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                callback.onSuccess(request, new PostLogResult());
            } catch (IOException e) {
                callback.onFailure(request, new LogException(e.getMessage(), e));
            }
        }, "LOGClient").start();
    }
}
