package com.dravibex.iwop.fragment

import com.dravibex.iwop.utils.PermissionCallBack
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

/**
 * Deferred action that checks permission for type and then runs it.
 */
internal class CheckAttachmentAction(
    private val fragment: NewPageFragment,
    private val callbackId: String,
    private val type: String,
    private val params: String,
    private val key: Ref.ObjectRef<out String?>
) : Function0<Unit> {

    override fun invoke() {
        fragment.checkPermission(
            callbackId,
            type,
            object : PermissionCallBack {
                // The status is ignored, so the action runs even when permission was not granted.
                override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                    // key is read only now, so a value set after this object was built is still
                    // used.
                    fragment.executeAction(callbackId, type, params, key.element)
                }
            })
    }
}
