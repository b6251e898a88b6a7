/*
 * When run, syncs the title bar's back state with the web view's history, then reports success for
 * id with no payload.
 */
package com.dravibex.iwop.fragment

class HashChangeRunnable(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String
) : Runnable {

    override fun run() {
        callback.fragment.mTitleBar.hashChange(callback.fragment.mWebView.canGoBack())
        callback.fragment.triggerWebSuccess(id, null as String?);
    }
}
