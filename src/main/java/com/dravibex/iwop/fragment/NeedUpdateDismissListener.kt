/*
 * Negative button of the update dialog: declining reports onNoNeedUpdate to the update callback.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

class NeedUpdateDismissListener constructor(private val callback: NewMainFragment.ViewCallback) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        callback.onNoNeedUpdate()
    }
}
