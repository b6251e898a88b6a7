/*
 * Handles the microphone step of a permission chain that CheckPermissionCallback starts once the
 * camera is authorized. When the microphone is authorized it moves on to the photo check and
 * reports Authorized to `parent.call` only when that also passes. A restricted result at either
 * step opens a settings prompt keyed by `parent.callbackId`. Any other result reports a web
 * failure for that id. The fragment, flags, id and final callback all come from `parent`.
 */
package com.dravibex.iwop.fragment

import com.daldenix.utils.Logger
import com.hjq.permissions.Permission
import com.dravibex.iwop.utils.PermissionCallBack
import com.dravibex.iwop.utils.PermissionsGo

internal class AudioPermissionCallBack(private val parent: CheckPermissionCallback) :
    PermissionCallBack {

    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
        if (status === PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
            // `parent.ignorePhoto` is passed through unchanged, so how the photo check treats it
            // is left to `PermissionsGo`.
            PermissionsGo.permissionSystemPhotoAuthorized(
                parent.fragment.mView.context,
                parent.ignorePhoto,
                object : PermissionCallBack {
                    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                        if (status === PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
                            // This is the one path that reaches the caller's callback, so it fires
                            // only after the camera, microphone and photo steps all report
                            // Authorized.
                            parent.call.AuthorizedCallBack(PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized)

                        } else if (status === PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
                            Logger.i(1, "照片永久禁止了")
                            // The prompt names the `STORAGE` group, so its settings step covers
                            // photo access rather than the microphone.
                            parent.fragment.mPopupHelper.showPermissionModal(
                                parent.callbackId, "提示",
                                "是否前往设置允许笑话使用相册", "否", "是", Permission.Group.STORAGE
                            )
                        } else {
                            // Denied or any other non-restricted status ends the chain here, and
                            // `parent.call` is never invoked.
                            parent.fragment.triggerWebFail(parent.callbackId, null, null)
                            Logger.i(1, "照片失败")
                        }
                    }
                })
        } else if (status === PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
            Logger.i(1, "录音永久禁止了")
            parent.fragment.mPopupHelper.showPermissionModal(
                parent.callbackId, "提示",
                "是否前往设置允许笑话使用麦克风", "否", "是", Permission.RECORD_AUDIO
            )
        } else {
            parent.fragment.triggerWebFail(parent.callbackId, null, null)
            Logger.i(1, "声音失败")
        }
    }
}
