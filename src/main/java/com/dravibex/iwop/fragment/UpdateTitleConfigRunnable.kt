/*
 * When run, applies config to the title bar together with whether the web view can go back.
 */
package com.dravibex.iwop.fragment

import com.dravibex.iwop.widget.TitlePageConfig

class UpdateTitleConfigRunnable(
    private val callback: NewPageFragment.PluginCallback,
    private val config: TitlePageConfig
) : Runnable {

    override fun run() {
        // Stays false when mWebView is null, so the title bar is then told it cannot go back.
        var canGoBack = false
        if (callback.fragment.mWebView != null) {
            canGoBack = callback.fragment.mWebView.canGoBack()
            canGoBack = callback.fragment.mWebView.canGoBack()
        }
        callback.fragment.mTitleBar.updateConfig(config, canGoBack)
    }
}
