/*
 * Keeps every script sent to a WebView, and simulates page loads without running any JavaScript. A
 * javascript: URL is recorded and stops there. For any other URL, onPageStarted is posted to the
 * main looper, and a new thread fetches the page from disk or over HTTP. That thread then posts
 * the outcome back: a history entry and the title, or an error, followed by onPageFinished in
 * every case.
 */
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's web engine: keeps every script the app sends to its page (Robolectric's own shadow keeps
 * only the last), and loads a page as a WebView would: the client hears that it started, the page is
 * fetched, then the client hears its title, or that it failed, and that it finished. No JavaScript runs.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    /**
     * Shared by all WebViews and threads. It is written only through record, which locks on the
     * list itself.
     */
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
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url.startsWith("javascript:")) {
            // The prefix "javascript:" is 11 characters long, so only the script text is kept.
            record(url.substring(11));
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // This is posted before the fetch thread starts. Because both posts use the same
        // main-looper handler, onPageStarted runs before the result callback.
        main.post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageStarted(mReal, url, null);
            }
        });
        new Thread(() -> {
            int code;
            String page = "";
            try {
                if (url.startsWith("file://")) {
                    File f = new File(url.substring(7).replaceAll("[?#].*", ""));
                    code = f.isFile() ? 200 : 404;
                    page = code == 200 ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
                } else {
                    HttpURLConnection c = (HttpURLConnection) new URL(ascii(url)).openConnection();
                    code = c.getResponseCode();
                    if (code < 400) {
                        try (InputStream in = c.getInputStream()) {
                            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    }
                    c.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL, is reported as status -1.
                code = -1;
            }
            int status = code;
            // The match is non-greedy, so the first <title> wins. The dot does not cross line
            // breaks.
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
            main.post(() -> {
                // Only statuses 200 to 399 count as a load. Anything else, including -1, reaches
                // onReceivedError with the status in its description.
                if (status >= 200 && status < 400) {
                    pushEntryToHistory(url);
                    if (getWebChromeClient() != null && title.find()) {
                        getWebChromeClient().onReceivedTitle(mReal, title.group(1));
                    }
                } else if (getWebViewClient() != null) {
                    getWebViewClient().onReceivedError(mReal, -2, "net::ERR_FAILED " + status, url);
                }
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageFinished(mReal, url);
                }
            });
        }).start();
    }

    /** The URL as a WebView sends it: non-ASCII characters percent-encoded in UTF-8. */
    private static String ascii(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed, so ASCII bytes stay as they are, while every byte of a
            // multi-byte character is encoded. For example, "é" is C3 A9 in UTF-8 and becomes
            // "%C3%A9".
            sb.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static void record(String script) {
        // The lock is needed because the fetch thread and the main thread may both add scripts.
        synchronized (sScripts) {
            sScripts.add(script);
        }
    }
}
