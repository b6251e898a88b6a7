/*
 * When run, sets the fragment's title bar text to title.
 */
package com.dravibex.iwop.fragment

class SetTitleRunnable(
    private val callback: NewPageFragment.PluginCallback,
    val title: String
) : Runnable {

    override fun run() {
        callback.fragment.mTitleBar.setTitle(title)
    }
}
