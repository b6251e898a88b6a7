/*
 * Adapts a no-argument confirm action to a dialog button listener.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

/**
 * 弹出的权限请求提示
 */
internal class PermissionAlertClickListener(private val onConfirm: (() -> Unit)) : DialogInterface.OnClickListener {

    /**
     * Runs the action whatever dialog or button index it receives.
     */
    override fun onClick(di: DialogInterface?, i: Int) {
        onConfirm.invoke()
    }
}
