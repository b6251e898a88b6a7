/*
 * A no-argument action that requests microphone permission and then starts recording for id. It
 * goes through PermissionsGo with the fragment view's context and an inline callback. A granted
 * status calls the presenter's startRecord, a restricted status shows a settings prompt for
 * RECORD_AUDIO, and any other status reports failure.
 */
package com.dravibex.iwop.fragment

import android.Manifest
import com.daldenix.utils.Logger
import com.dravibex.iwop.utils.PermissionCallBack
import com.dravibex.iwop.utils.PermissionsGo

class StartRecordAlertAction(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String
) : () -> Unit {

    override fun invoke() {
        // Recording starts only from inside the callback, so nothing is recorded until a status
        // comes back.
        PermissionsGo.permissionSystemAudioAuthorized(
            callback.fragment.mView.context, false,
            object : PermissionCallBack {
                override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
                    if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
                        callback.fragment.mPresenter.startRecord(id)
                    } else if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
                        Logger.i(1, "录音永久禁止了")
                        callback.fragment.mPopupHelper.showPermissionModal(
                            id,
                            "提示",
                            "是否前往设置允许笑悟使用麦克风",
                            "否",
                            "是",
                            Manifest.permission.RECORD_AUDIO
                        )
                    } else {
                        // A null code and message leave the failure details to triggerWebFail.
                        callback.fragment.triggerWebFail(id, null, null)
                        Logger.i(1, "失败")
                    }
                }

            })
    }

}
