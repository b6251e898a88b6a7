/*
 * Defers an image-info request: run() hands id, src, width, height and the fragment view's context
 * to the presenter.
 */
package com.dravibex.iwop.fragment

class GetImageInfoRunnable(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String,
    private val src: String,
    private val width: Int,
    private val height: Int
) : Runnable {

    override fun run() {
        callback.fragment.mPresenter.getImageInfo(id, callback.fragment.mView.context, src, width, height)
    }

}
