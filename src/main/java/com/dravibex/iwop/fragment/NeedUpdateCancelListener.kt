/*
 * Cancelling the update dialog reports onNoNeedUpdate, the same outcome as declining it.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

class NeedUpdateCancelListener constructor(private val callback: NewMainFragment.ViewCallback) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        callback.onNoNeedUpdate()
    }
}
