/*
 * Shows a customer-service screen whose one wired button opens a WeChat customer-service chat
 * through the WeChat OpenSDK. The chat URL is read once from the "feedback_url" extra. The request
 * is sent only when mContext is set and the installed WeChat reports an API level at or above the
 * checked threshold. In every other case the tap does nothing.
 */
package com.dravibex.iwop.activity.newMain

import android.os.Message
import android.view.View

import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class NewFeedbackActivity : AppBaseActivity() {
    override fun initView() {
        setContentView(R.layout.activity_new_feedback)
        initTitleSecondary("客户服务")
        // This is null when the extra is missing, and it is passed to the request unchanged.
        val feedbackUrl = intent.getStringExtra("feedback_url")
        findViewById<View>(R.id.btn_contact_wechat).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(mContext != null){
                    // A fresh API object is created on each tap, using the app id stored in
                    // resources.
                    val api = WXAPIFactory.createWXAPI(mContext, mContext!!.getString(R.string.wechat_app_id))
                    val wxSdkVersion = api.wxAppSupportAPI
                    if (wxSdkVersion >= 0x2800073A) {
                        val req = WXOpenCustomerServiceChat.Req()
                        req.corpId ="YOUR_CORP_ID"//企业ID
                        req.url = feedbackUrl   //客服URL
                        api.sendReq(req)
                    }
                }
            }
        })
    }

    override fun initVar() {

    }

    override fun loadData() {
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun initListener() {
    }

    override fun handleMessage(msg: Message?) {
    }
}
