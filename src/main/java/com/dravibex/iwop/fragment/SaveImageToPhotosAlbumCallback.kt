/*
 * Handles the storage permission result for saving url to the album under a web call id. A granted
 * status runs the presenter's save. A restricted status shows a settings prompt for the whole
 * storage permission group. Any other status reports failure with a null code and message.
 */
package com.dravibex.iwop.fragment

import com.daldenix.utils.Logger
import com.hjq.permissions.Permission
import com.dravibex.iwop.utils.PermissionCallBack

class SaveImageToPhotosAlbumCallback(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String,
    private val url: String
) : PermissionCallBack {

    override fun AuthorizedCallBack(status: PermissionCallBack.IWAVAuthorizationStatus) {
        if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusAuthorized) {
            callback.fragment.mPresenter.saveImageToAlbum(id, callback.fragment.mView.context, url)
        } else if (status == PermissionCallBack.IWAVAuthorizationStatus.IWAVAuthorizationStatusRestriced) {
            Logger.i(1, "保存到本地永久禁止了")
            callback.fragment.mPopupHelper
                .showPermissionModal(
                    id,
                    "提示",
                    "是否前往设置允许笑悟使用相册",
                    "否",
                    "是",
                    Permission.Group.STORAGE
                )
        } else {
            // Failure here covers every status other than granted and restricted.
            callback.fragment.triggerWebFail(id, null, null)
            Logger.i(1, "失败")
        }
    }
}
