/*
 * When run, broadcasts action "action.changeTemplate" with the imgUrl and outlineImgUrl extras
 * through the fragment view's context. Any receiver registered for that action can pick up the new
 * images.
 */
package com.dravibex.iwop.fragment

import android.content.Intent
import com.daldenix.utils.Logger

class SetCameraTemplateRunnable(
    private val callback: NewPageFragment.PluginCallback,
    private val imgUrl: String, private val outlineImgUrl: String
) : Runnable {

    override fun run() {
        val intent = Intent()
        intent.setAction("action.changeTemplate")
        intent.putExtra("imgUrl", imgUrl)
        intent.putExtra("outlineImgUrl", outlineImgUrl)
        callback.fragment.mView.context.sendBroadcast(intent)
        Logger.i(1, "走起来" + imgUrl)
    }
}
