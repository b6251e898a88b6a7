/*
 * Button listener of the notice dialog: it opens NoticeDetailsActivity with the title and text,
 * using the fragment's view context reached through MVCallBack. A null text makes the click do
 * nothing.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

import com.dravibex.iwop.activity.NoticeDetailsActivity

class NoticeDialogClickListener constructor(private val callback: NewMainFragment.MVCallBack,
                                            private val content: String?,
                                            private val title: String?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (content != null) {
            NoticeDetailsActivity.actionStart(callback.fragment.mView.context,
                    title, content)
        }
    }
}
