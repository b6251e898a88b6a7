/*
 * Asks the login server which login methods it supports and reports them to a callback as a bit
 * mask: 1 for bind, 2 for password and 4 for sms-code, or -1 on any failure. The base URL is
 * checked first. An invalid one makes the settings manager drop its modified server info, and the
 * URL is then read again. The request is queued with Retrofit's enqueue, so the callback runs
 * later from one of the ResponseCallback overrides.
 */
package com.dravibex.iwop.handler

import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.networking.network.ResponseCallback
import com.dravibex.iwop.net.api.LoginApi
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.networking.network.RetrofitManager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

/**
 *     desc   : handler
 */
class LoginModeCheckHandler {
    /**
     * 登录方式
     */
    fun checkLoginMode(callback: LoginModeCheckCallback) {
        val urlInfo = AppSettingManager.getInstance().urlInfo
        var baseUrl = urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo()
            // The URL read again after closeModServerInfo is used as it is, without a second
            // validity check.
            baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi::class.java).loginMode()
            .enqueue(object : ResponseCallback() {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback.onLoginModeCheck(-1)
                }

                override fun onDataError(
                    call: Call<ResponseBody>?,
                    status: Int, response: String?
                ) {
                    callback.onLoginModeCheck(-1)
                }

                override fun onResponseToJSON(
                    call: Call<ResponseBody>?,
                    response: JSONObject?
                ) {
                    if (response == null) {
                        callback.onLoginModeCheck(-1)
                        return
                    }
                    var mode = 0
                    // optJSONArray returns null when "data" is missing or not an array, and in
                    // that case -1 is reported.
                    val array = response.optJSONArray("data")
                    if (array == null) {
                        callback.onLoginModeCheck(-1)
                        return
                    }
                    // An empty array skips the loop and reports mode 0.
                    val length = array.length()
                    // Each known entry ORs its bit into mode, so ["password","sms-code"] gives 2|4
                    // = 6. Any other entry resets mode to 0, and later entries add bits again, so
                    // ["password","x","bind"] gives 1.
                    for (idx in 0..<length) {
                        when (array[idx]) {
                            "password" -> mode = mode or 2
                            "bind" -> mode = mode or 1
                            "sms-code" -> mode = mode or 4
                            else -> mode = 0
                        }
                    }
                    callback.onLoginModeCheck(mode)
                }

            })
    }

    /**
     * Receives -1 on failure; otherwise it gets a mix of bits 1, 2 and 4, which may be 0.
     */
    interface LoginModeCheckCallback {
        fun onLoginModeCheck(loginMode: Int)
    }
}
