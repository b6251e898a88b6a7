/*
 * Works as a no-argument function: it runs `checkPermission` for `type`, then `executeAction` with
 * the same id, type, params and key.
 */
package com.dravibex.iwop.fragment

import com.dravibex.iwop.utils.PermissionCallBack

internal class ShowAttachmentsAction(
    private val fragment: NewPageFragment,
    private val callbackId: String,
    private val type: String,
    private val params: String,
    private val key: String
) : () -> Unit {

    override fun invoke() {
        fragment.checkPermission(
            callbackId,
            type,
            object : PermissionCallBack {
                // The status is ignored, so `executeAction` runs for any status this callback
                // receives.
                override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                    fragment.executeAction(callbackId, type, params, key)
                }
            })
    }
}
