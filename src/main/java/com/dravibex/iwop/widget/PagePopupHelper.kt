/*
 * Shows the popups a page asks for (toasts, an inline loading box, an action sheet, an alert, a
 * confirm modal and a permission prompt) and reports each outcome to mViewCallback under the
 * request id. The alert, the modal and the action sheet are kept in fields, so a new request of
 * the same kind first dismisses the old one, and clearPopup closes all of them along with the
 * loading box. The loading box is not a dialog but a layout put into a caller-supplied ViewGroup,
 * so hideLoading must be given that same parent to remove it.
 */
package com.dravibex.iwop.widget

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.daldenix.utils.Logger
import com.hjq.permissions.XXPermissions
import com.dravibex.iwop.R
import com.dravibex.networking.network.ResHelper
import com.dravibex.iwop.presenter.PageViewCallbackKt
import com.dravibex.iwop.utils.toast

class PagePopupHelper(val mContext: Context, val mViewCallback: PageViewCallbackKt) {
    /**
     * The last dialog built by showAlert, dismissed before the next alert and by clearPopup.
     */
    private var mAlertDialog: AlertDialog? = null

    /**
     * Shared by showModal and both showPermissionModal overloads, so opening any one of them
     * closes whichever is showing.
     */
    private var mModal: AlertDialog? = null

    fun showToast(id: String, icon: String?, text: String, duration: Int) {
        // For example, a duration of 2 gives LENGTH_LONG, while 0 or 1 gives LENGTH_SHORT; success
        // is reported at once, not when the toast ends.
        val time = if (duration > 1) {
            Toast.LENGTH_LONG
        } else {
            Toast.LENGTH_SHORT
        }
        mContext.toast(text, time)
        mViewCallback.triggerSuccess(id, null as String?)
    }

    fun showLoading(id: String, parent: ViewGroup, inflater: LayoutInflater, text: String?, mask: Boolean) {
        // With attachToRoot set to true, inflate returns parent itself, so the lookup below
        // searches the children of parent.
        val view = inflater.inflate(R.layout.dialog_progress, parent, true)
        val tempView: TextView = view.findViewById(R.id.tv_dialog_content)
        tempView.text = (text ?: "加载中...")
        if (mask) {
            // swallow all touches so the content behind the loading box can't be used
            parent.setOnTouchListener { _, _ -> true }
        }
        mViewCallback.triggerSuccess(id, null as String?)
    }

    fun hideLoading(id: String, parent: ViewGroup?) {
        if (parent != null) {
            // Clearing the listener undoes the mask; removeAllViews empties the whole parent, not
            // just the loading layout, and a null parent still reports success.
            parent.setOnTouchListener(null)
            parent.removeAllViews()
        }
        mViewCallback.triggerSuccess(id, null as String?)
    }

    /**
     * Closes everything without calling triggerSuccess or triggerFail here.
     */
    fun clearPopup(prgBox: ViewGroup?) {
        if (prgBox != null) {
            prgBox.setOnTouchListener(null)
            prgBox.removeAllViews()
        }
        mAlertDialog?.dismiss()
        mModal?.dismiss()
        actionSheet?.dismiss()
    }

    /**
     * The sheet from the last showActionSheet call, replaced on every call.
     */
    private var actionSheet: ActionSheetWindow? = null

    fun showActionSheet(id: String?, cancelButton: String?, title: String?, itemList: Array<String>, callback: ((Int) -> Unit)?) {
        actionSheet?.dismiss()
        // Receives the tapped index; with an id it is sent as buttonIndex, and callback runs
        // whether or not id is null.
        val mActionSheet = ActionSheetWindow(mContext) {
            Logger.i(1, "index:$it")
            if (id != null) {
                val resHelper = ResHelper.create().put("buttonIndex", it)
                mViewCallback.triggerSuccess(id, resHelper.JSON())
            }
            callback?.invoke(it)
        }
        // A null or empty cancelButton falls back to the default label.
        mActionSheet.setItems(title, itemList, if (cancelButton.isNullOrEmpty()) "取消" else cancelButton)
        mActionSheet.show()
        actionSheet = mActionSheet
    }

    fun showAlert(id: String, message: String?, title: String?, buttonName: String?) {
        mAlertDialog?.dismiss()

        // The button and a cancel (back or outside tap) both report success, so the caller cannot
        // tell the two apart.
        mAlertDialog = AlertDialog.Builder(mContext)
            .setTitle(title)
            .setMessage(message ?: "")
            .setPositiveButton(if (buttonName.isNullOrEmpty()) "知道了" else buttonName){ _,_ ->
                mViewCallback.triggerSuccess(id, null as String?)
            }
            .setOnCancelListener {
                mViewCallback.triggerSuccess(id, null as String?)
            }.create()
        mAlertDialog?.show()
    }

    fun showModal(id: String, title: String?, content: String?, cancelText: String?, confirmText: String?) {
        // An empty confirmText or cancelText falls back to the default label, as Plugins passes "".
        val buttonName: String = if (confirmText.isNullOrEmpty()) "知道了" else confirmText
        mModal?.dismiss()
        // Cancel reports buttonIndex -1 and confirm reports 0.
        mModal = AlertDialog.Builder(mContext)
            .setTitle(title)
            .setMessage(content)
            .setNegativeButton(if (cancelText.isNullOrEmpty()) "取消" else cancelText){ _,_ ->
                val resHelper = ResHelper.create().put("buttonIndex", -1)
                mViewCallback.triggerSuccess(id, resHelper.JSON())
            }
            .setPositiveButton(buttonName) { _, _ ->
                val resHelper = ResHelper.create().put("buttonIndex", 0)
                mViewCallback.triggerSuccess(id, resHelper.JSON())
            }
            .setCancelable(false)
            .create()

        mModal?.setTitle(title)
        mModal?.setMessage(content)
        mModal?.setOnCancelListener {
            mViewCallback.triggerFail(id, null, null)
        }
        mModal?.show()
    }

    fun showPermissionModal(
        id: String,
        title: String?,
        content: String?,
        cancelText: String?,
        confirmText: String?,
        perm: Array<String>
    ) {
        // Same layout as showModal, but the default confirm label is different.
        val buttonName: String = if (confirmText.isNullOrEmpty()) "前往授权" else confirmText
        mModal?.dismiss()
        mModal = AlertDialog.Builder(mContext)
            .setTitle(title)
            .setMessage(content)
            .setNegativeButton(if (cancelText.isNullOrEmpty()) "取消" else cancelText) { _, _ ->
                mViewCallback.triggerFail(id, null, null)
            }
            .setPositiveButton(buttonName) { _, _ ->
                XXPermissions.startPermissionActivity(mContext, perm)
            }
            .setCancelable(false)
            .create()
        mModal?.setTitle(title)
        mModal?.setMessage(content)
        mModal?.setOnCancelListener {
            mViewCallback.triggerFail(id, null, null)
        }
        mModal?.show()
    }

    /**
     * Overload for a single permission; otherwise the same as the array version.
     */
    fun showPermissionModal(
        id: String,
        title: String?,
        content: String?,
        cancelText: String?,
        confirmText: String?,
        perm: String
    ) {
        val buttonName: String = if (confirmText.isNullOrEmpty()) "前往授权" else confirmText
        mModal?.dismiss()
        mModal = AlertDialog.Builder(mContext)
            .setTitle(title)
            .setMessage(content)
            .setNegativeButton(if (cancelText.isNullOrEmpty()) "取消" else cancelText) { _, _ ->
                mViewCallback.triggerFail(id, null, null)
            }
            .setPositiveButton(buttonName) { _, _ ->
                XXPermissions.startPermissionActivity(mContext, perm)
            }
            .setCancelable(false)
            .create()
        mModal?.setTitle(title)
        mModal?.setMessage(content)
        mModal?.setOnCancelListener {
            mViewCallback.triggerFail(id, null, null)
        }
        mModal?.show()
    }
}
