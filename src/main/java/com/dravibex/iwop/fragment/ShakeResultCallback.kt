/*
 * Loads the fragment's `mUrl` whether the handshake succeeds or fails; failure is only logged.
 * Both paths throw if `mUrl` is null.
 */
package com.dravibex.iwop.fragment

import com.daldenix.utils.Logger
import com.dravibex.iwop.presenter.HandShakeHandler

class ShakeResultCallback internal constructor(private val callback: NewPageFragment.ViewCallback) :
    HandShakeHandler.shakeResultCallback() {

    override fun onSuccess() {
        callback.fragment.loadWeb(callback.fragment.mUrl!!)
    }

    override fun onCheckFailed(isOffLine: Boolean, isNeedLogin: Boolean) {
        Logger.i(1, "onCheckFailed")
        callback.fragment.loadWeb(callback.fragment.mUrl!!)
    }
}
