/*
 * Runnable that forwards an event name and message to the fragment's web view through
 * `triggerEvent`.
 */
package com.dravibex.iwop.fragment

internal class TriggerEventTask(
    private val callback: NewPageFragment.ViewCallback,
    private val cmdName: String,
    private val msg: String
) : Runnable {

    override fun run() {
        callback.fragment.mWebView.triggerEvent(cmdName, msg)
    }
}
