/*
 * Turns a picker choice into an attachment action. Recording maps to "audio", taking a photo to
 * "camera" and the gallery to "album". If the fragment reports that type as already granted,
 * `executeAction` runs at once. Otherwise the permission alert is shown, and only its confirm
 * action starts `checkPermission`. The callback from that check then runs `executeAction` with the
 * same id, params and key. All three handlers follow this same path and differ only in the type
 * string.
 */
package com.dravibex.iwop.fragment

import com.dravibex.iwop.utils.PermissionCallBack
import com.dravibex.iwop.widget.ImgSelectorWindow

class ShowAttachmentsChannelListener internal constructor(
    private val fragment: NewPageFragment,
    private val callbackId: String,
    private val params: String,
    private val key: String
) : ImgSelectorWindow.OnChannelSelectedListener {

    override fun onRecord() {
        // The type string chooses both the permission that is checked and the action that is run,
        // so it must match what the fragment expects.
        val type = "audio"
        if (fragment.isPermissionGranted(type)) {
            fragment.executeAction(callbackId, type, params, key)
        } else {
            // The trailing lambda is deferred: nothing is requested unless the user confirms the
            // alert.
            fragment.showPermissionAlert(callbackId, type) {
                fragment.checkPermission(
                    callbackId,
                    type,
                    object : PermissionCallBack {
                        // The status is not inspected, so the action runs for any status this
                        // callback is given.
                        override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                            fragment.executeAction(
                                callbackId,
                                type,
                                params,
                                key
                            )
                        }
                    })
            }

        }
    }

    override fun onTakePhotoGo() {
        // Same flow as `onRecord`, using the "camera" type.
        val type = "camera"
        if (fragment.isPermissionGranted(type)) {
            fragment.executeAction(callbackId, type, params, key)
        } else {
            fragment.showPermissionAlert(callbackId, type) {
                fragment.checkPermission(
                    callbackId,
                    type,
                    object : PermissionCallBack {
                        override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                            fragment.executeAction(
                                callbackId,
                                type,
                                params,
                                key
                            )
                        }
                    })
            }
        }
    }

    override fun onGalleryGo() {
        // Same flow again, using the "album" type.
        val type = "album"
        if (fragment.isPermissionGranted(type)) {
            fragment.executeAction(callbackId, type, params, key)
        } else {
            fragment.showPermissionAlert(callbackId, type) {
                fragment.checkPermission(
                callbackId,
                type,
                object : PermissionCallBack {
                    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                        fragment.executeAction(
                            callbackId,
                            type,
                            params,
                            key
                        )
                    }
                })
            }
        }
    }
}
