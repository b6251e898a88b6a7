/*
 * Hides the loading indicator tied to id.
 */
package com.dravibex.iwop.fragment

import android.view.View
import android.view.ViewGroup
import com.dravibex.iwop.R

class HideLoadingRunnable(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String
) : Runnable {

    override fun run() {
        // The cast is to a nullable ViewGroup, so a missing progress_box passes null on, while a
        // null mView throws.
        callback.fragment.mPopupHelper.hideLoading(
            id,
            callback.fragment.mView!!.findViewById<View>(R.id.progress_box) as ViewGroup?
        )
    }
}
