/*
 * Wraps the DD share API for third-party login. sendAuthRequest sends an auth request with the
 * sns_login scope and a random state, and isInstallDD reports whether the DD app is present. Each
 * method creates its own IDDShareApi with the same app id, so no state is kept between calls.
 */
package com.dravibex.iwop.presenter

import android.content.Context
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.SendAuth
import java.util.UUID

class ThirdLoginPresenter(val mViewCallback: ThirdLoginViewCallback) {

    fun sendAuthRequest(context: Context) {
        /**
         * 初始化IDDShareApi
         */
        val mIDDShareApi: IDDShareApi = DDShareApiFactory.createDDShareApi(context, "YOUR_DINGTALK_APP_ID", false)
        /**
         * 发起请求, 使用 sns_login（登录权限）
         */
        val req:SendAuth.Req =  SendAuth.Req()
        req.scope = "sns_login"
        /**
         * state 授权请求后原样带回
         */
        req.state = UUID.randomUUID().toString()
        // The result of sendReq is not checked, so callers learn nothing about whether the request
        // was sent.
        mIDDShareApi.sendReq(req)
    }

    /**
     * 判断钉钉是否安装
     */
    fun isInstallDD(context: Context):Boolean {
        val mIDDShareApi: IDDShareApi = DDShareApiFactory.createDDShareApi(context, "YOUR_DINGTALK_APP_ID", false)
        val isDDInstalled: Boolean = mIDDShareApi.isDDAppInstalled
        return isDDInstalled
    }
    /**
     * 回调函数 返回给Acitvity
     */
    interface ThirdLoginViewCallback {
        fun onLogin()
    }
}
