/*
 * Handles the camera permission result for a scan request. When granted, it starts CaptureActivity
 * for a result with REQUEST_CODE_SCAN and keeps id on the fragment's activity result handler. When
 * restricted, it shows a settings prompt for the camera permission. Otherwise it reports failure
 * for id.
 */
package com.dravibex.iwop.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.daldenix.utils.Logger
import com.dravibex.iwop.handler.PageActivityResultHandler
import com.dravibex.iwop.utils.PermissionCallBack
import com.dravibex.zxing_library.activity.CaptureActivity

class ScanCodeCallback(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String
) : PermissionCallBack {

    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
        if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
            val bundle = Bundle()
            bundle.putString("callback", id)
            // Request code REQUEST_CODE_SCAN marks the scan result when it comes back to the fragment, and the
            // bundle carries the id as the "callback" start option.
            callback.fragment.startActivityForResult(
                Intent(
                    callback.fragment.mView.context,
                    CaptureActivity::class.java
                ),
                PageActivityResultHandler.REQUEST_CODE_SCAN,
                bundle
            )
            // Assigned after the launch. The handler holds a single scan id, so a second scan
            // started before the first result returns overwrites it.
            callback.fragment.mActivityResultHandler.callbackIdScan = id
        } else if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
            Logger.i(1, "摄像头永久禁止了")
            callback.fragment.mPopupHelper
                .showPermissionModal(
                    id,
                    "提示",
                    "是否前往设置允许笑悟使用摄像头",
                    "否",
                    "是",
                    Manifest.permission.CAMERA
                )
        } else {
            // Statuses other than granted and restricted end here, with a null error code and
            // message.
            callback.fragment.triggerWebFail(id, null, null);
            Logger.i(1, "失败");
        }
    }
}
