/*
 * Builds a debug screen of titled sections, each holding tappable rows that start one test action,
 * such as opening a page, sharing to WeChat, launching the camera with watermarks, writing logs or
 * running third-party authorization. initVar creates the three presenters, each with its own
 * ViewCallback instance, and those fields are lateinit, so initVar must have run before any row
 * that uses them is tapped. initView groups SettingItemHolder arrays (a label plus a lambda), and
 * addItem turns each array into a section whose rows call the lambda on click. Presenter results
 * come back through ViewCallback, where only the unbind outcomes do anything, while audio and
 * picker results are only logged.
 */
package com.dravibex.iwop.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.BaseMedia
import com.daldenix.utils.DifViewUtils
import com.daldenix.utils.DifWorker
import com.daldenix.utils.Logger
import com.google.gson.Gson
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.Camera.CameraActivity
import com.dravibex.iwop.CommonDefine
import com.dravibex.iwop.R
import com.dravibex.iwop.fragment.AudioRecordFragmentListener
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.handler.LocationHandler
import com.dravibex.iwop.handler.LogCreator
import com.dravibex.iwop.handler.LogManager
import com.dravibex.iwop.handler.UploadTaskContainer
import com.dravibex.iwop.models.CameraParamsBean
import com.dravibex.iwop.models.UserBean
import com.dravibex.iwop.models.WebCallbackBean
import com.dravibex.networking.network.ResHelper
import com.dravibex.iwop.net.api.LoginApi
import com.dravibex.iwop.open_id.OpenIdPageActivity
import com.dravibex.iwop.presenter.AuthPresenter
import com.dravibex.iwop.presenter.PagePresenter
import com.dravibex.iwop.presenter.PageViewCallbackKt
import com.dravibex.iwop.presenter.TestPresenter
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.networking.network.RetrofitManager
import com.tencent.map.geolocation.TencentLocation

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class TestActivity : AppBaseActivity(), AudioRecordFragmentListener {

    private lateinit var mPresenter: PagePresenter
    private lateinit var mPresenterTest : TestPresenter
    private lateinit var mPresenterAuth : AuthPresenter

    override fun initVar() {
        // Each presenter gets a separate ViewCallback; because ViewCallback is an inner class, its
        // methods can call toastGo on this activity.
        mPresenterTest = TestPresenter.create(ViewCallback())
        mPresenter = PagePresenter.create(ViewCallback())
        mPresenterAuth = AuthPresenter.create(ViewCallback())
    }

    /**
     * Sections appear in the order of the addItem calls at the end, and rows within a section in
     * array order.
     */
    override fun initView() {
        setContentView(R.layout.activity_test2)
        initTitleSecondary("测试")

        //主布局
        val linearLayoutOuter = findViewById<LinearLayoutCompat>(R.id.l_layout_btn_box)
        //web测试
        val itemList_web = arrayOf(
                SettingItemHolder("web测试页") {
                    //跳转测试页
                    TestPageActivity.actionStart(mContext)
                },
                SettingItemHolder("接口示例") {
                    // Opens a bundled asset page under the app id "app-itask-offline2", the same
                    // id set as the current app at the end of initView.
                    PageActivity.actionStart(mContext, null,
                            "file:///android_asset/www/IWOP/example/index.html",
                            "app-itask-offline2", null)
                }
        )

        //通用测试
        val itemList_common = arrayOf(
                SettingItemHolder("测试1") {
                    Logger.i(1, "share to wechat")

                    // If getPlatform returns null, the ?. calls below skip both the listener and
                    // the share, so the tap does nothing beyond the first log line.
                    val plat = ShareSDK.getPlatform(Wechat.NAME)
                    val shareParams = Platform.ShareParams()
                    shareParams.shareType = Platform.SHARE_WEBPAGE
                    shareParams.title = "title"
                    shareParams.imageUrl = "https://images.example/share/9.png"
                    shareParams.url = "https://portal.example"

                    // The listener is assigned before share is called so the outcome reaches it;
                    // success, cancel and error are only logged.
                    plat?.platformActionListener = object : PlatformActionListener {
                        override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                            Logger.i(1, "分享成功")
                        }

                        override fun onCancel(platform: Platform?, i: Int) {
                            Logger.i(1, "分享取消")
                        }

                        override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                            Logger.i(1, "分享失败", throwable?.toString())
                        }
                    }

                    plat?.share(shareParams)
                },
                SettingItemHolder("测试2") {

                    // getAsset returns the whole SVG as one string, with its line breaks removed.
                    var str = getAsset("watermark1.svg")

                    var list = ArrayList<CameraParamsBean.WatermarkBean>()

                    // The four watermark entries use the same SVG and differ only in their id.
                    list.add(CameraParamsBean.WatermarkBean(ResHelper.create().put("id", 123123).put("svg", str).JSON()))
                    list.add(CameraParamsBean.WatermarkBean(ResHelper.create().put("id", 112223).put("svg", str).JSON()))
                    list.add(CameraParamsBean.WatermarkBean(ResHelper.create().put("id", 112224).put("svg", str).JSON()))
                    list.add(CameraParamsBean.WatermarkBean(ResHelper.create().put("id", 112225).put("svg", str).JSON()))

                    // The list is serialized under the "watermarks" key and passed as a JSON
                    // string, together with a fixed callback id and "main", to the camera screen.
                    var params = ResHelper.create().putList("watermarks", list).JsonStr()
                    CameraActivity.actionStart(
                            mContext as Activity?, "callbackId123", params, "main")
                },
                SettingItemHolder("测试3") {
                    // Asks for one location in the "gcj02" coordinate type; a successful result is
                    // only logged.
                    LocationHandler.create(mContext, "gcj02")
                            .getLocation(object: LocationHandler.OnLocationGetListener{
                                override fun onLocationGet(tencentLocation: TencentLocation?) {
                                    Logger.i(1, "123123")
                                }

                                override fun onLocationGetFailure(error: Int, reason: String?) {
                                    TODO("Not yet implemented")
                                }

                            })
                },
                SettingItemHolder("通知页") {
                    NotifyGroupActivity.actionStart(mContext)
                },
                SettingItemHolder("版本号减1") {
                    // Each tap raises MINOR_VERSION_LEVEL by one and toasts the new value after a
                    // minus sign, so three taps show "版本号-3".
                    CommonDefine.MINOR_VERSION_LEVEL++
                    toastGo("版本号-${CommonDefine.MINOR_VERSION_LEVEL}")
                },
                SettingItemHolder("版本号还原") {
                    // Sets the level back to zero, which undoes any number of taps on the row
                    // above.
                    CommonDefine.MINOR_VERSION_LEVEL = 0
                },
                SettingItemHolder("忽略/恢复应用市场渠道更新") {
                    // Flips the flag, and the toast is built from the new value, so it reports the
                    // state now in effect.
                    CommonDefine.IS_IGNORE_MARKET = !CommonDefine.IS_IGNORE_MARKET
                    toastGo("已${if (CommonDefine.IS_IGNORE_MARKET) "忽略" else "恢复"}应用市场")
                },
                SettingItemHolder("推送跳转web页") {
                    AlertActivity.actionStart(mContext)
                },
                SettingItemHolder("更改租户") {
                    mPresenterTest.changeTenant(mContext)
                },
                SettingItemHolder("清除session") {
                    mPresenterTest.clearSession()
                },
                SettingItemHolder("检查浏览器内核") {
                    PageActivity.actionStart(mContext, null,
                            "http://soft.imtt.qq.com/browser/tes/feedback.html",
                            "333111", null)
                }
        )

        //蓝牙测试
        val itemList_ble = arrayOf(
                SettingItemHolder("打开蓝牙") {

                }
        )

        //log测试
        val itemList_log = arrayOf(
                SettingItemHolder("上传log") {
                    // Sends the stored logs through LogManager's upload call; the result isn't
                    // handled here.
                    LogManager.getInstance().upLogToSLS()
                },
                SettingItemHolder("清除log") {
                    LogManager.getInstance().clearOldLog()
                },
                SettingItemHolder("主线程添加20条log") {
                    // Writes 20 entries numbered 0 to 19 directly in the click handler, which runs
                    // on the main thread.
                    val length = 20
                    for (i in 0 until length) {
                        LogCreator.log("test log", i.toString()).tag(LogCreator.TYPE.normal).I().save()
                    }
                },
                SettingItemHolder("子线程添加20条log") {
                    // Runs the same 20-entry loop directly in the click handler, with no worker
                    // involved.
                    val length = 20
                    for (i in 0 until length) {
                        LogCreator.log("test log", i.toString()).tag(LogCreator.TYPE.normal).I().save()
                    }
                },
                SettingItemHolder("两线程同时添加100条log") {
                    // One batch of 100 entries goes to DifWorker.executeTask, and the click
                    // handler then writes a second batch of 100 itself, for 200 save calls in all.
                    DifWorker.getInstance().executeTask {
                        val length = 100
                        for (i in 0 until length) {
                            LogCreator.log("test log", i.toString()).tag(LogCreator.TYPE.normal).I().save()
                        }
                    }

                    val length = 100
                    for (i in 0 until length) {
                        LogCreator.log("test log", i.toString()).tag(LogCreator.TYPE.normal).I().save()
                    }
                }

        )

        //应用更新
        val itemList_update = arrayOf(
                SettingItemHolder("应用更新页") {
                    // Inside these lambdas this is the activity, so it serves as the Context for
                    // the start call.
                    UpdateActivity.actionStart(this)
                },
                SettingItemHolder("清除应用提醒记录") {
                    // Resets the stored update-notice time to 0, which clears the record of when
                    // an update reminder was last shown.
                    AppSettingManager.getInstance().saveUpdateNoticeTime(0)
                }
        )

        //后台上传
        val itemList_upload = arrayOf(
                SettingItemHolder("添加任务") {

                },
                SettingItemHolder("清除所有任务") {
                    // Clears every upload task in UploadTaskContainer, passing true to
                    // clearUploadTask.
                    UploadTaskContainer.getInstance().clearUploadTask(true)
                },
                SettingItemHolder("任务管理页") {
                    UploadActivity.actionStart(mContext)
                }
        )

        //第三方授权测试
        val itemList_auth = arrayOf(
                SettingItemHolder("微信授权") {
                    authWechatIn()
                },
                SettingItemHolder("取消绑定") {
                    // The server's reply comes back through ViewCallback.onUnBindSuccess or
                    // onUnBindFail.
                    mPresenterAuth.unBindWx()
                },
                SettingItemHolder("帐号绑定页") {
                    BindAccountActivity.actionStart(mContext, null)
                }
        )

        addItem("web", itemList_web, linearLayoutOuter)
        addItem("通用", itemList_common, linearLayoutOuter)
        addItem("蓝牙", itemList_ble, linearLayoutOuter)
        addItem("LOG", itemList_log, linearLayoutOuter)
        addItem("更新", itemList_update, linearLayoutOuter)
        addItem("后台任务", itemList_upload, linearLayoutOuter)
        addItem("第三方授权", itemList_auth, linearLayoutOuter)
        // Marks "app-itask-offline2" as the current app each time the view is built, matching the
        // id used by the sample page row.
        AppSettingManager.getInstance().setCurrentApp("app-itask-offline2")
    }

    /**
     * Reads an asset line by line and appends each line with no separator, so a file of "<svg" and
     * "/>" on two lines yields "<svg/>". If the asset is missing, assets.open throws IOException
     * and the exception goes to the caller.
     */
    private fun getAsset(fileName: String): String {
        var assetManager = assets
        var inputStream = assetManager.open(fileName)
        var input = BufferedReader(InputStreamReader(inputStream))

        var str = ""
        var linePre: String? = null
        while (true) {
            linePre = input.readLine()
            if (linePre == null) {
                break
            }
            str += linePre //收集读到的信息,并进行拼接
        }
        return str
    }

    /**
     * Reads baseURL_SERPARATOR, and if CommonUtils.isBaseUrlValid rejects it, closes the modified
     * server info and reads the URL again before building the request. The request fetches authUrl
     * through LoginApi, and the plain-text body is opened in OpenIdPageActivity.
     */
    private fun common3() {

        var url: String? = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        if (!CommonUtils.isBaseUrlValid(url)) {
            AppSettingManager.getInstance().closeModServerInfo()
            url = AppSettingManager.getInstance().urlInfo.baseURL_SERPARATOR
        }

        val callGetBind = RetrofitManager.getInstance(url, ApplicationIWOP.getContext())
                .createReq(LoginApi::class.java)
                .authUrl
        // enqueue runs the call asynchronously, so common3 returns before any response arrives.
        callGetBind.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody = response.body()
                if (responseBody != null) {
                    try {
                        // ResponseBody.string() reads the body once, and an IOException while
                        // reading is only printed. A null body or a network failure leaves the
                        // screen unchanged.
                        val url = responseBody.string()
                        if (url == null) {
                            return
                        }
                        Logger.i(1, "url:$url")
                        OpenIdPageActivity.actionStart(mContext, url)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    }


    /**
     * Requests WeChat user info by calling showUser(null), and the listener assigned afterward
     * serializes the returned map to JSON with Gson and logs it. Errors are logged, and cancel
     * does nothing.
     */
    private fun authWechatIn() {

        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.showUser(null)
        wechat.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {

                Logger.i(1, "ss:" + Gson().toJson(hashMap))

            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                Logger.i(throwable.toString())
            }

            override fun onCancel(platform: Platform, i: Int) {

            }
        }
    }

    override fun loadData() {

    }

    override fun initListener() {

    }


    /**
     * Returning false means this screen opts out of the base class's input dispatch.
     */
    override fun isDispatchForInput(): Boolean {
        return false
    }

    override fun handleMessage(msg: Message) {
    }

    /**
     * Audio recording results are only logged, with the path and thumbnail path, and the callback
     * id is ignored.
     */
    override fun onAudioPathGet(callbackId: String, path: String, thumbnailPath: String) {
        Logger.i(1, "path", path, "thumbnail", thumbnailPath)
    }

    override fun onAudioCancel(callbackId: String, msg: String?) {
        Logger.i(1, "audioCancel", msg)
    }

    /**
     * Every result is passed to Boxing.getResult regardless of request or result code. When media
     * came back, only the first item is examined, and its file size and decoded bitmap dimensions
     * are logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val medias = Boxing.getResult(data)
        if (medias != null) {
            Logger.i(1, "medias:$medias")
            if (medias.size > 0) {
                val media = medias[0] as BaseMedia
                val mediaStr = media.path
                val file = File(mediaStr)
                val bitmap = BitmapFactory.decodeFile(mediaStr)
                Logger.i(1, "file:" + file.length(), bitmap.width, bitmap.height)
            }
        }
    }

    /**
     * Inflates the section layout without attaching it (false), so it is added to the outer
     * container exactly once, after all its rows. Each holder becomes a 60dp tall full-width row
     * with 16dp left padding and 17sp text, and tapping the row calls the holder's lambda. For
     * example, an array of two holders gives a title plus two rows.
     */
    private fun addItem(title: String, itemList:Array<SettingItemHolder>, linearLayoutOuter: ViewGroup) {
        //创建标题
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_test_item, linearLayoutOuter, false) as ViewGroup

        val t = view.findViewById<View>(R.id.tv_test_item_title) as TextView
        t.text = title

        //创建按钮
        for (i in itemList.indices) {
            val itemView = itemList[i]

            val textViewItem = TextView(mContext)
            // dp2px converts density-independent values to pixels, so rows keep the same physical
            // height across screen densities.
            textViewItem.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DifViewUtils.dp2px(mContext, 60f))
            textViewItem.setPadding(DifViewUtils.dp2px(mContext, 16f), 0, 0, 0)
            textViewItem.text = itemView.title
            textViewItem.textSize = 17f
            textViewItem.gravity = Gravity.CENTER_VERTICAL
            // The drawable is loaded once per row, so each row gets its own background.
            textViewItem.background = ContextCompat.getDrawable(mContext, R.drawable.selector_item_divider1)
            textViewItem.setOnClickListener { itemView.method() }

            view.addView(textViewItem)
        }

        linearLayoutOuter.addView(view)
    }

    /**
     * Implements the callbacks of all three presenters in one class. Every method here is empty
     * except the unbind handlers, so bind results and web-trigger results are dropped.
     */
    private inner class ViewCallback : TestPresenter.TestViewCallback, PageViewCallbackKt, AuthPresenter.AuthViewCallback {

        override fun onBoxingResultCompressed(callbackId: String, medias: List<BaseMedia>) {

        }

        override fun triggerEvent(cmdName: String, msg: String) {

        }

        override fun triggerSuccess(callbackId: String, resStr: String?) {

        }

        override fun triggerSuccess(callbackId: String, res: JSONObject?) {

        }

        override fun triggerFail(callbackId: String, callbackBean: WebCallbackBean?) {

        }

        override fun triggerFail(callbackId: String, errorKey: String?, errorDetail: String?) {

        }

        /**
         * After the server confirms the unbind, removeAccount(true) also clears the local WeChat
         * authorization, and then a toast confirms it.
         */
        override fun onUnBindSuccess(platform: String, msg: String) {
            //微信取消授权
            val wechat = ShareSDK.getPlatform(Wechat.NAME)
            wechat.removeAccount(true)

            toastGo("解绑成功")
        }

        override fun onUnBindFail(msg: String) {
            // The failure message from the presenter is shown to the user as is.
            toastGo("解绑失败:$msg")
        }

        override fun onBindSuccess(platform: String, id: String, headUrl: String, bindInfo: List<UserBean.BindInfo>?) {

        }

        override fun onBindFail(msg: String) {
        }

    }

    interface shareCallback {
        fun onShareSuccess()
        fun onShareFailur()
    }

    /**
     * Pairs a row label with the action to run; addItem uses title as the row text and calls
     * method from the row's click listener.
     */
    inner class SettingItemHolder(val title: String, val method: () -> Unit)
}
