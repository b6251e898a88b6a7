/*
 * Handles the microphone permission result before stopping a recording under id. A granted status
 * calls the presenter's stopRecord, a restricted status shows the same RECORD_AUDIO settings
 * prompt as the start path, and any other status reports failure with a null code and message.
 */
package com.dravibex.iwop.fragment

import android.Manifest
import com.daldenix.utils.Logger
import com.dravibex.iwop.utils.PermissionCallBack

class StopRecordCallback(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String
) : PermissionCallBack {

    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
        if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
            callback.fragment.mPresenter.stopRecord(id)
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
            // Reached for any status other than granted and restricted, so stopRecord is called
            // only after a granted status.
            callback.fragment.triggerWebFail(id, null, null);
            Logger.i(1, "失败");
        }
    }
}
