/*
 * The tenant sheet calls this function object with the picked row position. It indexes the same
 * list the sheet was given and, for a tenant other than the current one, asks for confirmation
 * before TenantSwitchListener switches.
 */
package com.dravibex.iwop.fragment

import android.support.v7.app.AlertDialog

import com.dravibex.iwop.models.TenantBean

import java.util.ArrayList

class TenantPickHandler constructor(val fragment: NewMainFragment,
                                    private val list: ArrayList<TenantBean>) : (Int) -> Unit {

    @Suppress("ReplaceGetOrSet", "SameParameterValue")
    override fun invoke(position: Int) {
        // A position at or past the end is ignored, and picking the tenant whose name matches
        // mCurrentTenant shows no dialog.
        if (list.size > position) {
            val bean = list[position]
            if (bean.name != fragment.mCurrentTenant) {
                AlertDialog.Builder(fragment.mView.context)
                        .setTitle("确认切换工作空间")
                        .setPositiveButton("确认", TenantSwitchListener(this, bean))
                        .setNegativeButton("取消", null)
                        .create().show()
            }
        }
    }
}
