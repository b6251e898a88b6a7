/*
 * Shows a loading indicator for id inside the fragment's progress_box, passing optional text and a
 * mask flag to the popup helper.
 */
package com.dravibex.iwop.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravibex.iwop.R

class ShowLoadingRunnable(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String,
    private val text: String?,
    private val mask: Boolean
) : Runnable {

    override fun run() {
        // This cast is non-null, so a missing progress_box throws.
        callback.fragment.mPopupHelper.showLoading(
            id,
            callback.fragment.mView!!.findViewById<View>(R.id.progress_box) as ViewGroup,
            LayoutInflater.from(callback.fragment.mView.context), text,
            mask
        )
    }
}
