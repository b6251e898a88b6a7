/*
 * Shares content through the ShareSDK platform chosen by a tag string: wechat, qq or dingding. The
 * parameters are chosen by priority. A non-empty url makes a webpage share that carries the title,
 * text and image. Otherwise a non-empty imageUrl makes an image share, and with neither the share
 * is plain text. The listener set on the platform only logs success, cancel or error, and nothing
 * is returned to the caller.
 */
package com.dravibex.iwop.handler

import android.content.Context
import cn.sharesdk.dingding.friends.Dingding
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.daldenix.utils.Logger

/**
 * 分享 handler;
 */
class ShareHandler(val mContext: Context) {
    /**
     * 分享普通文字类型信息
     * @param tag wechat,qq,dingding...
     * @param text
     * @param imageUrl 链接
     * @param url
     * */
    fun shareByTag(tag: String, title: String?, text: String?, imageUrl: String?, url: String?) {
        Logger.i(1, "share to $tag")
        var platform: Platform? = null
        // Any other tag leaves platform null, so the safe calls below skip both the listener and
        // the share, and nothing is sent.
        when (tag) {
            "wechat" -> platform = ShareSDK.getPlatform(Wechat.NAME)
            "qq" -> platform = ShareSDK.getPlatform(QQ.NAME)
            "dingding" -> platform = ShareSDK.getPlatform(Dingding.NAME)
        }
        val params = Platform.ShareParams()
        if (!url.isNullOrEmpty()) {
            // 分享url
            params.shareType = Platform.SHARE_WEBPAGE
            params.title = title//标题
            params.titleUrl = url  //标题的超链接
            // The site name and site link reuse the title and url.
            params.site = title
            params.siteUrl = url
            params.text = text//描述
            params.imageUrl = imageUrl  // image网络图片地址！！
            params.url = url
        } else {
            // With no url, an image wins over text: the text argument is dropped whenever imageUrl
            // is set.
            if (imageUrl.isNullOrEmpty()) {
                // 分享文字
                params.shareType = Platform.SHARE_TEXT
                params.text = text
            } else {
                // 分享图片
                params.shareType = Platform.SHARE_IMAGE
                params.imageUrl = imageUrl
            }
        }
        // The listener is attached before share is called, so it receives the outcome of this
        // share.
        platform?.platformActionListener = object : PlatformActionListener {
            override fun onComplete(
                platform: Platform?,
                action: Int,
                data: HashMap<String, Any?>?
            ) {
                Logger.i(1, "分享成功")
            }

            override fun onCancel(platform: Platform?, action: Int) {
                Logger.i(1, "分享取消")
            }

            override fun onError(
                platform: Platform?,
                action: Int,
                throwable: Throwable?
            ) {
                Logger.i(1, "分享失败", throwable?.toString())
            }
        }
        platform?.share(params)
    }
}
