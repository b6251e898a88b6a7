/*
 * Listens to the share window. Picking a channel either rejects the QQ case or reports success and
 * then shares, and cancelling also reports success.
 */
package com.dravibex.iwop.fragment

import com.daldenix.utils.Logger
import com.dravibex.iwop.handler.ShareHandler
import com.dravibex.iwop.widget.ShareWindow

class ShowShareModalListener(
    private val callback: NewPageFragment.PluginCallback,
    private val url: String?,
    private val imageUrl: String?,
    private val id: String,
    private val title: String?,
    private val text: String?
) : ShareWindow.OnShareCommandListener {

    override fun onShareChannelSelected(tag: String) {
        // QQ cannot share plain text without a link or an image
        if ((url == null || url.length < 1) && (imageUrl == null || imageUrl.length < 1) && tag == "qq") {
            callback.fragment.triggerWebFail(id, "ERR_SYSTEM_ERROR", "暂不支持QQ文本分享");
        } else {
            // Success is reported before shareByTag runs, so the web side is not told how the
            // share itself ends.
            callback.fragment.triggerWebSuccess(id, null as String?);
            ShareHandler(callback.fragment.mView.context).shareByTag(tag, title, text, imageUrl, url)
        }
    }

    override fun onCancel() {
        callback.fragment.triggerWebSuccess(id, null as String?)
        Logger.i(1, "share cancel")
    }
}
