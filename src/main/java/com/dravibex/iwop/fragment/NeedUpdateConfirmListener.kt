/*
 * Built by ViewCallback.onNeedUpdate; it reaches the update presenter and the view context through
 * that callback's fragment property.
 */
package com.dravibex.iwop.fragment

import android.app.Activity
import android.content.DialogInterface

import com.dravibex.iwop.activity.UpdateActivity

/**
 * 用户确认升级，尝试从市场更新，无法跳转市场时，打开更新页面
 */
class NeedUpdateConfirmListener constructor(private val callback: NewMainFragment.ViewCallback,
                                            private val marketPkg: String?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // A true result from goMarketByChannel ends the click; a null package or a false result
        // leads to UpdateActivity.
        if (marketPkg != null && callback.fragment.mPresenterUpdate!!
                        .goMarketByChannel(callback.fragment.mView.context, marketPkg)) {
            return
        }
        // The cast requires the fragment's view context to be an Activity.
        UpdateActivity.actionStart(callback.fragment.mView.context as Activity)
    }
}
