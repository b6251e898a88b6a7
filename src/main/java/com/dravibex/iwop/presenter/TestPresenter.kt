/*
 * Runs one-off calls against the login API and the Boxing image viewer, and logs what comes back
 * instead of reporting it to the view callback. Each network method follows the same path. It
 * reads the separator base URL from AppSettingManager, and if CommonUtils rejects that URL it
 * calls closeModServerInfo and reads the URL again. It then gets a LoginApi from RetrofitManager
 * and enqueues a call whose callback logs the body, status or failure. Only changeTenant writes
 * state back: it stores the chosen tenant id in UserManager after a status-200 response.
 */
package com.dravibex.iwop.presenter

import android.app.Activity
import android.content.Context
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.boxing.utils.ImageCompressor
import com.bilibili.boxing_impl.ui.BoxingViewActivity
import com.daldenix.utils.Logger
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.ResponseHandler
import com.dravibex.iwop.models.TenantBean
import com.dravibex.networking.network.ResHelper
import com.dravibex.iwop.net.StatusCallback
import com.dravibex.iwop.net.TagBox
import com.dravibex.iwop.net.api.LoginApi
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.networking.network.RetrofitManager
import com.dravibex.networking.network.SSLSocketClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The methods can be called in any order, because each network method resolves its own base URL
 * and service object on every call.
 */
class TestPresenter(private val mCallback: TestViewCallback) {

    fun getType() {
        Logger.i(1, "getType")

        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        // After closeModServerInfo the URL is read again, so the request goes to whatever URL the
        // settings hold after that reset, not to the rejected one.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl =AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }

        // createReq's result is cast with as, which throws ClassCastException if the object is not
        // a LoginApi.
        val m = (RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())).createReq(LoginApi::class.java)

        val observable = (m as LoginApi).fileType
        (observable).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    if (response.body() != null) {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once. An IOException while reading is printed, and the callback
                        // ends without logging.
                        Logger.i(1, "onResponse:" + response.body()!!.string())
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Logger.i(1, "faile")
            }
        })
    }

    fun copy(context: Context) {
        // Builds a media entry with id "1" for a fixed local file and compresses it through an
        // ImageCompressor made for that same entry.
        val imageMedia2 = ImageMedia("1", "/storage/emulated/0/Backdrops/Wallpapers/5X Aqua.png")
        imageMedia2.compress(ImageCompressor(context, imageMedia2), true)
    }

    fun preview(context: Context) {
        // Three entries go to the viewer, and two of them share id "2". Nothing here checks for
        // duplicate ids.
        val medias = ArrayList<ImageMedia>()
        medias.add(ImageMedia("1", "/data/user/0/com.dravibex.iwopcccc/files/picture/picture-3159aa92d0e929d4042af7a815fbe741.jpg"))
        medias.add(ImageMedia("2", "/storage/emulated/0/Backdrops/Wallpapers/5X Aqua.png"))
        medias.add(ImageMedia("2", "http://weixin.qq.com/zh_CN/htmledition/images/weixin/letter/mmsgletter_2_avatar_01.png"))
        val boxing = Boxing.get().withIntent(context, BoxingViewActivity::class.java, medias)
        boxing.intent
        // The context must be an Activity or the cast throws. 9086 is the request code passed to
        // start, which the Activity can match when the result comes back.
        boxing.start(context as Activity, 9086)
    }

    fun initRetrofit() {
        // One value in seconds is used for the connect, read and write timeouts, so each phase may
        // take up to 10 s.
        val request_timeout = 10

        //Retrofit的相关操作
        val _okHttpClient = OkHttpClient.Builder()
        _okHttpClient.connectTimeout(request_timeout.toLong(), TimeUnit.SECONDS)
        _okHttpClient.readTimeout(request_timeout.toLong(), TimeUnit.SECONDS)
        _okHttpClient.writeTimeout(request_timeout.toLong(), TimeUnit.SECONDS)
        _okHttpClient.retryOnConnectionFailure(true)
        // mOkHttpClient must be assigned here, before the Retrofit builder below dereferences it
        // with !!.
        mOkHttpClient = _okHttpClient.build()

        // set on the builder after the client was built, so the client above does not use them
        _okHttpClient.sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
        _okHttpClient.hostnameVerifier(SSLSocketClient.getHostnameVerifier())
        mRetrofit = Retrofit.Builder()
                .baseUrl("http://apicloud.mob.com/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkHttpClient!!)
                .callFactory(object : okhttp3.Call.Factory {
                    // On Retrofit.Builder, client() and callFactory() set the same thing, so this
                    // later factory is the one used. Every call copies its request with a new
                    // TagBox tag and runs it on mOkHttpClient. The field is read when each call is
                    // made, not when the factory is built.
                    override fun newCall(request: Request): okhttp3.Call {
                        val newRequest: Request = request.newBuilder()
                                .tag(TagBox())
                                .build()
                        return mOkHttpClient!!.newCall(newRequest)
                    }
                })
                .build()
    }

    /**
     * Both fields are null until initRetrofit runs, and only initRetrofit writes them.
     */
    private var mOkHttpClient: OkHttpClient? = null
    private var mRetrofit: Retrofit? = null
    fun changeTenant(context: Context) {
        // Stays 10000 if the list is empty or every TenantBean has the user's current tenant id.
        // Otherwise the first TenantBean with a different id wins: for ids [5, 7] with current 5,
        // the result is 7.
        var tenantId: Long = 10000
        for (o in AppSettingManager.getInstance().getTenantList(context)) {
            // Null entries and items that are not TenantBean are skipped. The is check smart-casts
            // o so its id can be read.
            if (o != null && o is TenantBean) {
                if (o.id != UserManager.getInstance().user.mTenantId) {
                    tenantId = o.id
                    break
                }
            }
        }
        val body: RequestBody = ResHelper.create()
                .put("tenantId", tenantId)
                .requestBody()


        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl =AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }

        val m = (RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())).createReq(LoginApi::class.java)

        // The callback uses this val copy, so it logs and stores exactly the id that was sent in
        // the body.
        val finalId = tenantId
        (m as LoginApi).changeTenants2(body).enqueue(object : StatusCallback() {
            override fun onResponseStatus200(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Logger.i(1, "更改成功:$finalId")
                // The stored tenant id changes only on a status-200 response. An error or a
                // failure leaves the old id in place.
                UserManager.getInstance().update().tenantId(finalId).apply()
            }

            override fun onResponseError(call: Call<ResponseBody>, status: Int, response: Response<ResponseBody>) {
                Logger.i(1, "tenant error:$status-->${response.body()}")
                ResponseHandler.getErrorDescription(response) ?: response.message()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    }

    /**
     * Calls the logout endpoint and only logs the outcome. No local user data is changed here.
     */
    fun clearSession() {
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl =AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }

        val m = (RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())).createReq(LoginApi::class.java)

        (m as LoginApi).logout().enqueue(object : StatusCallback() {
            override fun onResponseStatus200(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Logger.i(1, "退出成功")
            }

            override fun onResponseError(call: Call<ResponseBody>, status: Int, response: Response<ResponseBody>) {
                Logger.i(1, "退出 error:$status-->${response.body()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })

    }

    fun getHistoryMsgGroup() {
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl =AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }

        val m = (RetrofitManager.getInstance(baseUrl,  ApplicationIWOP.getContext())).createReq(LoginApi::class.java)

        (m as LoginApi).historyMsgGroup.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Retrofit sets errorBody only for an unsuccessful response. In that case it is
                // logged and the method returns before the trailing "c:" log. A success with a
                // null body still reaches "c:".
                if (response.errorBody() != null) {
                    try {
                        Logger.i(1, "error:" + response.errorBody()!!.string())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    return
                } else {
                    if (response.body() != null) {
                        try {
                            val responsebody = response.body()
                            Logger.i(1, "body:" + responsebody!!.string())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                Logger.i(1, "c:")
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Logger.i(1, "d")
            }
        })
    }

    fun getHistorymsg() {
        var baseUrl = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo()
            baseUrl =AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }

        val m = (RetrofitManager.getInstance(baseUrl,  ApplicationIWOP.getContext())).createReq(LoginApi::class.java)

        (m as LoginApi).getHistoryMsgs(1201, 0, null).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.errorBody() != null) {
                    try {
                        Logger.i(1, "error:" + response.errorBody()!!.string())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    return
                } else {
                    if (response.body() != null) {
                        try {
                            val responsebody = response.body()
                            Logger.i(1, "body:" + responsebody!!.string())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                Logger.i(1, "c:")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.i(1, "d")
            }
        })
    }
    /**
     * The interface has no members, so any object can implement it.
     */
    interface TestViewCallback
    fun testRe() {}

    companion object {
        val APPKEY = "YOUR_APP_KEY"
        /**
         * Gives the same result as calling the constructor directly.
         */
        fun create(callback: TestViewCallback): TestPresenter {
            return TestPresenter(callback)
        }
    }
}
