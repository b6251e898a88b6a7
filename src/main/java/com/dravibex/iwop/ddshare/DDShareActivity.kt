/*
 * Handles DingTalk share and auth callbacks. onCreate builds the share API and passes it the
 * launching intent with this activity as the handler, so results arrive in onReq or onResp. onResp
 * logs the result code and message. A successful auth response also posts a sticky EventMsgDDCall
 * carrying the auth code and current time. Every onResp call then sets result 1003 and finishes
 * the activity.
 */
package com.dravibex.iwop.ddshare

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.BaseReq
import com.android.dingtalk.share.ddsharemodule.message.BaseResp
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import com.daldenix.utils.Logger
import com.dravibex.iwop.general.EventMsgDDCall

import org.greenrobot.eventbus.EventBus

class DDShareActivity : Activity(), IDDAPIEventHandler {

    /**
     * Assigned only in onCreate, and stays uninitialized if createDDShareApi throws.
     */
    private lateinit var mIDDShareApi: IDDShareApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            mIDDShareApi =
                DDShareApiFactory.createDDShareApi(
                    this,
                    "YOUR_DINGTALK_APP_ID",
                    false
                )
            mIDDShareApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.i(1, "error")
        }
    }

    override fun onReq(req: BaseReq) {
        Logger.i(1, "onReq")
    }

    override fun onResp(baseResp: BaseResp?) {
            Logger.i(1, "onResp")
            val errCode = baseResp?.mErrCode
            Logger.d("DDShare","errorCode==========>"+errCode)
            Logger.d("DDShare","errMsg==========>"+baseResp?.mErrStr)
            // type 100 together with SendAuth.Resp marks an auth response
            if (baseResp != null && baseResp.type == 100 && baseResp is SendAuth.Resp) {
                val resp = baseResp as SendAuth.Resp
                // A code of 0 is logged as success, -2 as cancelled, and anything else, including
                // a null code, as an error with mErrStr.
                if (errCode != null && errCode == 0) {
                    Logger.i(1, "授权成功，授权码为:" + resp.code, 0)
                    // Sticky posting keeps the event, so a subscriber that registers after this
                    // activity finishes still receives the auth code.
                    EventBus.getDefault().postSticky(EventMsgDDCall(1,
                        resp.code,System.currentTimeMillis()));
                } else if (errCode != null && errCode == -2) {
                    Logger.i(1, "授权取消", 0)
                } else {
                    Logger.i(1, "授权异常" + baseResp.mErrStr, 0)
                }
            }else{
                // Every response that is not an auth response is treated as a share result, with
                // the same code mapping.
                if (errCode != null && errCode == 0) {
                    Logger.i(1, "分享成功", 0)
                } else if (errCode != null && errCode == -2) {
                    Logger.i(1, "分享取消", 0)
                } else {
                    Logger.i(1, "分享失败"+baseResp!!.mErrStr, 0)
                }
            }
            // This runs after both branches, so each response closes the activity. onReq does not
            // close it.
            setResult(1003, Intent())
            finish()
    }
}
