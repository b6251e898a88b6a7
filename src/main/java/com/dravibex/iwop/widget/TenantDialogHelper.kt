/*
 * Lets the user pick a tenant from the list held by AppSettingManager, with the current tenant
 * pre-checked, and passes the choice to an OnDialogItemSelected callback. A missing list shows an
 * info dialog instead. No dialog appears when the only tenant is already the current one. The
 * shown dialog is held in mDialog so that dismiss() can close it.
 */
package com.dravibex.iwop.widget

import android.content.Context
import android.support.v7.app.AlertDialog
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.models.TenantBean

class TenantDialogHelper {
    private var tempTenant: Int = 0
    /**
     * Set only when createDialog builds a dialog, so dismiss() must come after a createDialog call
     * that showed one.
     */
    private lateinit var mDialog: AlertDialog

    companion object {
        fun create(): TenantDialogHelper {
            return TenantDialogHelper()
        }
    }

    interface OnDialogItemSelected {
        fun onItemSelected(tenantBean: TenantBean?)
    }

    fun createDialog(context: Context, current: String?, callback: OnDialogItemSelected) {
        val tenantList = AppSettingManager.getInstance().getTenantList(context)
        if (tenantList == null) {
            mDialog = AlertDialog.Builder(context)
                .setTitle("没有租户")
                .setMessage("没有获取到租户信息,请重新登录或联系管理员")
                .setPositiveButton("知道了", null)
                .create()
            return mDialog.show()
        } else if (tenantList.size == 1 && current != null) {
            val item = tenantList[0]
            if ((item is TenantBean && current == item.name)) {
                return
            }
        }

        // Stays -1 when no name matches current, and -1 leaves every row unchecked.
        var currentIndex = -1
        val items = arrayOfNulls<CharSequence>(tenantList.size)
        val tempList: MutableList<TenantBean> = arrayListOf()
        for (i in 0 until tenantList.size) {
            // Every list element is cast to TenantBean, so each one must be of that type.
            val itemTemp = tenantList[i] as TenantBean
            tempList.add(itemTemp)
            items[i] = itemTemp.name
            if (itemTemp.name != null && itemTemp.name == current) {
                currentIndex = i
            }
        }
        val finalCurrentIndex = currentIndex
        mDialog = AlertDialog.Builder(context)
            .setTitle("选择租户")
            .setSingleChoiceItems(items, currentIndex) { _, which ->
                tempTenant = which
                // Tapping the already-current row reports null, while any other row reports its
                // bean; for example, with current at index 2, tapping row 2 gives null and tapping
                // row 0 gives tempList[0]. The dialog stays open after a tap until dismiss() is
                // called.
                when (finalCurrentIndex) {
                    tempTenant -> callback.onItemSelected(null)
                    else -> callback.onItemSelected(tempList[tempTenant])
                }
            }
            .create()
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }
}
