package com.dravibex.iwop.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's web engine: keeps every script the app sends to its page (Robolectric's own shadow keeps
 * only the last), and loads a page as a WebView would: the page is fetched, then the client hears that
 * it finished, or that it failed. No JavaScript runs.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    static final List<String> sScripts = new ArrayList<>();

    @RealObject
    private WebView mReal;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        record(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            record(url.substring(11));
            return;
        }
        new Thread(() -> {
            int code;
            try {
                if (url.startsWith("file://")) {
                    code = new File(url.substring(7).replaceAll("[?#].*", "")).isFile() ? 200 : 404;
                } else {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    code = c.getResponseCode();
                    c.disconnect();
                }
            } catch (Exception e) {
                code = -1;
            }
            int status = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (status >= 200 && status < 400) {
                    performSuccessfulPageLoadClientCallbacks();
                } else if (getWebViewClient() != null) {
                    getWebViewClient().onReceivedError(mReal, -2, "net::ERR_FAILED " + status, url);
                }
            });
        }).start();
    }

    private static void record(String script) {
        synchronized (sScripts) {
            sScripts.add(script);
        }
    }
}
