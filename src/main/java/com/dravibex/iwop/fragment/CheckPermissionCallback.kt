/*
 * Receives the camera permission result and starts the camera, then microphone, then photo chain.
 * On authorization it hands itself to AudioPermissionCallBack, which reads these public fields to
 * reach the fragment, the ignore flags, the final callback and the callback id. A restricted
 * camera gets a settings prompt. Any other status reports a web failure.
 */
package com.dravibex.iwop.fragment

import com.daldenix.utils.Logger
import com.hjq.permissions.Permission
import com.dravibex.iwop.utils.PermissionCallBack
import com.dravibex.iwop.utils.PermissionsGo

internal class CheckPermissionCallback(
    val fragment: NewPageFragment,
    val ignoreAudio: Boolean,
    val ignorePhoto: Boolean,
    val call: PermissionCallBack,
    val callbackId: String
) : PermissionCallBack {

    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
        if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
            PermissionsGo.permissionSystemAudioAuthorized(
                fragment.mView.context,
                ignoreAudio, AudioPermissionCallBack(this)
            )
        } else if (status === PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
            Logger.i(1, "相机永久禁止了")
            fragment.mPopupHelper.showPermissionModal(
                callbackId, "提示",
                "是否前往设置允许笑话使用相机", "否", "是", Permission.CAMERA
            )
        } else {
            fragment.triggerWebFail(callbackId, null, null)
            Logger.i(1, "相机失败")
        }
    }
}
