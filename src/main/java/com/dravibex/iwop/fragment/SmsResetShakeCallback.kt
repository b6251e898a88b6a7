/*
 * Receives the handshake started by ReLoginClickListener. On success it opens SmsForResetActivity
 * from the fragment's view context; on failure it shows a toast only when the cause was being
 * offline.
 */
package com.dravibex.iwop.fragment

import com.daldenix.utils.ToastUtils
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.activity.phone.SmsForResetActivity
import com.dravibex.iwop.presenter.HandShakeHandler

class SmsResetShakeCallback constructor(private val listener: ReLoginClickListener) : HandShakeHandler.shakeResultCallback() {
    override fun onSuccess() {
        SmsForResetActivity.actionStart(listener.fragment.mView.context)
    }

    override fun onCheckFailed(isOffLine: Boolean, isNeedLogin: Boolean) {
        // A failure that only needs login, or has neither flag, shows nothing.
        if (isOffLine) {
            ToastUtils.showToast(ApplicationIWOP.getContext(), "网络不畅,请稍后重试")
        }
    }
}
