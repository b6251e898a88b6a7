/*
 * Confirm button of the reset-password prompt: it runs a login handshake and hands itself to
 * SmsResetShakeCallback, which reaches the fragment through the fragment field.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

import com.dravibex.iwop.presenter.HandShakeHandler

class ReLoginClickListener constructor(fg: NewMainFragment) : DialogInterface.OnClickListener {
    val fragment: NewMainFragment = fg

    override fun onClick(di: DialogInterface, i: Int) {
        val handler = HandShakeHandler.getInstance()
        handler.handShakeWithLogin(SmsResetShakeCallback(this))
    }
}
