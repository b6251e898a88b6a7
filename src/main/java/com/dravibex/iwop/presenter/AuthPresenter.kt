/*
 * Links and unlinks third-party accounts (WeChat, DingTalk and a code-based "crssg" integration)
 * for the signed-in user and reports every outcome through one AuthViewCallback. Each network
 * method first checks the configured base URL and falls back to the default server if it is
 * invalid. It then builds a LoginApi through RetrofitManager and enqueues an asynchronous request,
 * so results reach the view only after the request finishes. WeChat binding takes two steps:
 * bindWxAccount() gets platform authorization, and its result map becomes the JSON body for
 * bindWxAccount(String). The presenter keeps no state besides the view callback.
 */
package com.dravibex.iwop.presenter

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.wechat.friends.Wechat

import com.daldenix.utils.Logger
import com.google.gson.Gson
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.PlatformAuthHandler
import com.dravibex.iwop.handler.ResponseHandler
import com.dravibex.iwop.models.UserBean
import com.dravibex.networking.network.ResHelper
import com.dravibex.networking.network.ResponseCallback
import com.dravibex.iwop.net.StatusCallback
import com.dravibex.iwop.net.api.LoginApi
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.networking.network.RetrofitManager

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * The constructor is private, so instances come only from create(), and each one is tied to a
 * single view callback for its lifetime.
 */
@Suppress("DEPRECATION")
class AuthPresenter private constructor(private val mViewCallback: AuthViewCallback) {

    /**
     * The view implements these methods; the presenter calls exactly one of the success or fail
     * methods for each outcome it handles.
     */
    interface AuthViewCallback {
        /**
         * platform is "wechat", "dingtalk" or "crssg"; only the WeChat path fills id, headUrl and
         * bindInfo, and the others pass empty strings and null.
         */
        fun onBindSuccess(platform: String, id: String, headUrl: String, bindInfo: List<UserBean.BindInfo>?)
        fun onBindFail(msg: String)

        /**
         * msg is the raw response body text from the unbind request, or an empty string if the
         * body could not be read.
         */
        fun onUnBindSuccess(platform: String, msg: String)
        fun onUnBindFail(msg: String)
    }

    companion object {
        @JvmStatic
        fun create(viewCallback: AuthViewCallback): AuthPresenter {
            val presenter = AuthPresenter(viewCallback)
            return presenter
        }
    }

    /**
     * Step one of WeChat binding: authorization errors and cancellation go straight to onBindFail,
     * and only onComplete continues to the server request.
     */
    fun bindWxAccount() {
        PlatformAuthHandler.getAccount(Wechat.NAME, object : PlatformActionListener {
            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                var errorMsg = "获取微信授权失败:$throwable"
                // When the WeChat client is not usable, the install prompt replaces the generic
                // message that contains the throwable text.
                if (!platform.isClientValid) {
                    errorMsg = "请先安装微信"
                }
                mViewCallback.onBindFail(errorMsg)
            }

            override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
                // The platform's result map is serialized unchanged and becomes the whole request
                // body for the server bind call.
                val jsonStr = Gson().toJson(hashMap)
                bindWxAccount(jsonStr)
            }

            override fun onCancel(platform: Platform, action: Int) {
                Logger.i(0xD03)
                mViewCallback.onBindFail("取消绑定")
            }
        })
    }

    fun bindDDAccount(code: String) {
        // An empty code ends the method here, before any URL check or network request.
        if (code.isEmpty()) {
            mViewCallback.onBindFail("获取授权码失败")
            return
        }
        // For code "xyz" the body is {"agentId":"10002","code":"xyz"}.
        val jsonStr = JSONObject().put("agentId", "10002").put("code", code).toString()
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr)
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            // 需要判断config的baseUrl是否可用，不可用就重置成默认地址
            AppSettingManager.getInstance().closeModServerInfo()
            // The URL is read again after the reset, so the request goes to the restored default
            // address and not the rejected one.
            baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }
        val loginApi = RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi::class.java)
        // StatusCallback separates HTTP 200 from other statuses; a 200 here is treated as success
        // without reading the body.
        loginApi.bindDD(requestBody).enqueue(object : StatusCallback() {
            override fun onResponseStatus200(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                mViewCallback.onBindSuccess("dingtalk", "", "", null)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mViewCallback.onBindFail("网络错误")
            }

            override fun onResponseError(call: Call<ResponseBody>?, status: Int, response: Response<ResponseBody>?) {
                mViewCallback.onBindFail(ResponseHandler.getErrorDescription(response))
            }
        })
    }

    /**
     * Step two of WeChat binding. It is public, so it can also be called directly with JSON from
     * another source.
     */
    fun bindWxAccount(wxData: String?) {
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), wxData)
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            // 需要判断config的baseUrl是否可用，不可用就重置成默认地址
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }
        val loginApi = RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi::class.java)
        // ResponseCallback hands over the body already parsed as a JSONObject, or a status and raw
        // string when the server reports an error.
        loginApi.bindWechatAccount(requestBody).enqueue(object : ResponseCallback() {
            override fun onDataError(call: Call<ResponseBody>, status: Int, response: String) {
                mViewCallback.onBindFail(ResponseHandler.getErrorDescription(response))
            }

            override fun onResponseToJSON(call: Call<ResponseBody>, response: JSONObject) {
                Logger.i(0x01, "res:$response")
                // optString returns an empty string for a missing key, so a response without
                // userId or headImageUrl still reaches onBindSuccess.
                val userId = response.optString("userId")
                val headImageUrl = response.optString("headImageUrl")
                val array = response.optJSONArray("bindInfos")
                // bindInfo stays null when "bindInfos" is absent, and becomes an empty list when
                // the array exists but has no elements.
                var bindInfo: ArrayList<UserBean.BindInfo>? = null
                if (array != null) {
                    bindInfo = ArrayList()
                    for (i in 0 until array.length()) {
                        bindInfo.add(UserBean.BindInfo(array.optJSONObject(i)))
                    }
                }
                mViewCallback.onBindSuccess("wechat", userId, headImageUrl, bindInfo)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mViewCallback.onBindFail("网络错误")
            }
        })
    }

    fun unBindWx() {
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            // 需要判断config的baseUrl是否可用，不可用就重置成默认地址
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }
        val loginApi = RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi::class.java)
        // The unbind request carries no body; the server identifies the account to unlink without
        // any input from this method.
        loginApi.unbindWechatAccount().enqueue(object : StatusCallback() {
            override fun onResponseStatus200(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Logger.i(0x01, "res:$response")
                val res = response.body()
                if (res != null) {
                    var body: String? = null
                    // A failed read is logged and the success callback still runs, with an empty
                    // message.
                    try {
                        body = res.string()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    mViewCallback.onUnBindSuccess("wechat", body ?: "")
                    // The local WeChat authorization is cleared only after the server confirms the
                    // unbind, so a failed request keeps the user signed in to WeChat locally.
                    PlatformAuthHandler.removeAccount(Wechat.NAME)
                }
            }

            override fun onResponseError(call: Call<ResponseBody>, status: Int, response: Response<ResponseBody>) {
                mViewCallback.onUnBindFail(ResponseHandler.getErrorDescription(response))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mViewCallback.onUnBindFail("网络错误")
            }
        })
    }

    fun bindCrssgAccount(code: String) {
        // The body holds only the current user's id, taken from UserManager, so a user must be
        // loaded before this call.
        val jsonStr = ResHelper.create().put("userId", UserManager.getInstance().user.mId).requestBody()
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            // 需要判断config的baseUrl是否可用，不可用就重置成默认地址
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }
        val loginApi = RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi::class.java)
        // The code becomes part of the request path: code "abc" gives
        // "services/public/integration/abc".
        loginApi.bindCrssgCode("services/public/integration/$code",jsonStr).enqueue(object : StatusCallback() {
            override fun onResponseStatus200(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mViewCallback.onBindSuccess("crssg", "", "", null)
            }

            override fun onResponseError(call: Call<ResponseBody>, status: Int, response: Response<ResponseBody>) {
                mViewCallback.onBindFail(ResponseHandler.getErrorDescription(response))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The throwable's text goes to the view here, while the other methods send a fixed
                // network-error message.
                mViewCallback.onBindFail(t.toString())
            }
        })
    }

    fun invalidateUserInfo(id: String, isWxBind: Boolean) {}
}
