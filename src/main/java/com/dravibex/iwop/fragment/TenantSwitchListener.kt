/*
 * Confirm button of the tenant switch dialog: it asks the fragment's presenter to change to the
 * chosen tenant, then dismisses and hides the tenant sheet if one was opened.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

import com.dravibex.iwop.models.TenantBean

class TenantSwitchListener constructor(private val handler: TenantPickHandler,
                                       private val bean: TenantBean) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        handler.fragment.mPresenter.changeTenant(bean)
        handler.fragment.actionSheet?.dismiss()
        handler.fragment.actionSheet?.hideBottomSheet()
    }
}
