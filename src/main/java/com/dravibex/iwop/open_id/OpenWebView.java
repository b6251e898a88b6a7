package com.dravibex.iwop.open_id;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.dravibex.iwop.plugins.AuthWebCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Web view of the OpenID login page: the page hands its auth result to native code through the
 * JS object "command" (getVersion(), setAuthResult(state, code)).
 */
public class OpenWebView extends WebView {
    private AuthWebCallback mAuthWebCallback;

    public OpenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new Object() {
            // Runs on the thread the page's call arrives on, not the UI thread, so the callback's
            // getVersion must allow that.
            @JavascriptInterface
            public String getVersion() {
                // With no callback set yet, the page gets null.
                return mAuthWebCallback == null ? null : mAuthWebCallback.getVersion();
            }

            @JavascriptInterface
            public void setAuthResult(String state, String code) {
                // the callback shows dialogs, so it runs on the UI thread
                post(() -> {
                    // Checked inside the runnable, so a callback cleared before it runs is not
                    // called.
                    if (mAuthWebCallback != null) {
                        mAuthWebCallback.setAuthResult(state, code);
                    }
                });
            }
        }, "command");
    }

    /**
     * Can be set after the page loads. Until then, results from the page are dropped.
     */
    public void setAuthWebCallback(AuthWebCallback callback) {
        mAuthWebCallback = callback;
    }
}
