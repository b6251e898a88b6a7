/*
 * Shows the URL passed in the "url" extra in the imported WebView with JavaScript enabled. The
 * title bar starts empty and takes the page's title once it arrives. Back first walks the web
 * history and leaves the screen only when the history is exhausted. The WebView is destroyed
 * before the activity itself.
 */
package com.dravibex.iwop.activity

import android.content.Context
import android.content.Intent
import android.os.Message
import android.view.View

import com.dravibex.iwop.R
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * A plain web page for a URL (e.g. the privacy policy), titled by the page, without the bridge.
 */
class CommonPageActivity : AppBaseActivity() {
    private lateinit var mWebView: WebView

    override fun initView() {
        setContentView(R.layout.activity_common_page)
        // The title stays empty until onReceivedTitle supplies the page's title.
        val titleBar = initTitleSecondary("")
        mWebView = findViewById<View>(R.id.web_view) as WebView
        mWebView.settings.javaScriptEnabled = true
        // A default client is set so that links load inside this WebView.
        mWebView.webViewClient = WebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleBar.setTitle(title)
            }
        }
        // Reads the extra that actionStart stores under the same "url" key.
        mWebView.loadUrl(intent.getStringExtra("url"))
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        mWebView.destroy()
        super.onDestroy()
    }

    override fun initVar() {
    }

    override fun initListener() {
    }

    override fun loadData() {
    }

    override fun handleMessage(msg: Message) {
    }

    companion object {
        /**
         * The entry point; it puts the URL under the key that initView reads.
         */
        fun actionStart(context: Context, url: String) {
            val intent = Intent(context, CommonPageActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
