/*
 * Handles the result of a location permission request for one web call id. A granted status starts
 * the presenter's location lookup. A restricted status shows a settings prompt for
 * ACCESS_FINE_LOCATION. Any other status reports failure back to the web side.
 */
package com.dravibex.iwop.fragment

import android.Manifest
import com.daldenix.utils.Logger
import com.dravibex.iwop.utils.PermissionCallBack

class GetLocationCallback(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String,
    private val type: String
) : PermissionCallBack {

    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
        if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {

            // Uses the fragment view's context, so mView must be set when the status arrives.
            callback.fragment.mPresenter.getLocation(callback.fragment.mView.context, id, type);
        } else if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
            Logger.i(1, "定位永久禁止了")
            callback.fragment.mPopupHelper.showPermissionModal(
                id,
                "提示",
                "是否前往设置允许笑悟使用定位",
                "否",
                "是",
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)
            )
        } else {
            callback.fragment.triggerWebFail(id, null, null);
            Logger.i(1, "失败");
        }
    }
}
