/*
 * A settings screen that lets the user choose between the default server and a custom server
 * address, edit or scan that address, and save it. loadPreference fills the two switches and the
 * address field from AppSettingManager. refreshPrivateCloudServerVisibility runs whenever the
 * first switch changes, enabling or greying out the address controls. mAddress is shared state: it
 * holds the last custom address while the field is blanked. Saving goes through checkDebugMode,
 * then checkService, which validates the address and probes it over Retrofit, then savePreference,
 * which persists the address, checks the login mode and finishes. A scanned QR code comes back
 * through onActivityResult and PageActivityResultHandler.
 */
package com.dravibex.iwop.activity.newLogin

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.bilibili.boxing.model.entity.BaseMedia
import com.daldenix.utils.Logger
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.handler.LoginModeCheckHandler
import com.dravibex.iwop.handler.PageActivityResultHandler
import com.dravibex.iwop.net.api.LoginApi
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.iwop.utils.gone
import com.dravibex.networking.network.RetrofitManager
import com.dravibex.zxing_library.activity.CaptureActivity

import okhttp3.HttpUrl

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.ArrayList

class NewModServerActivity : AppBaseActivity() {

    /**
     * Its checked state is the inverse of the stored mIsModServer flag. While it is checked, the
     * address field, the HTTPS switch and the scan button are disabled.
     */
    lateinit var swcUsePrivateCloud: SwitchCompat
    private lateinit var mLLayoutServer: LinearLayout
    private lateinit var mInputAddress: TextView
    var mEdtAddress: EditText? = null
    private lateinit var mLayoutScanEdit: Button
    private lateinit var mLayoutSave: View
    lateinit var swcUseHttps: SwitchCompat
    /**
     * Holds the custom address, scheme included, so that it can be put back into the field after
     * the first switch has blanked it. savePreference reads the address from here, not from the
     * field.
     */
    private lateinit var mAddress: String
    private lateinit var mViewShadow: View
    private lateinit var mClickCheck: View.OnClickListener
    private lateinit var mActivityResultHandler: PageActivityResultHandler

    override fun initVar() {

        mActivityResultHandler = PageActivityResultHandler.create()
        mAddress = ""
    }

    override fun initView() {

        setContentView(R.layout.activity_sections_login_private_cloud_new)
        initTitleSecondary("登录设置")
        swcUsePrivateCloud = findViewById(R.id.switch_is_mod_server)
        val drawable0 = getDrawable(R.drawable.ic_login_defaultset)
        // setCompoundDrawables draws each drawable with the bounds it already has, so every icon
        // needs explicit 50x50 bounds before it is attached.
        drawable0?.setBounds(0, 0, 50, 50)
        swcUsePrivateCloud.setCompoundDrawables(drawable0, null, null, null)
        mLLayoutServer = findViewById(R.id.private_cloud_server)
        mInputAddress = findViewById(R.id.input_server)
        val drawable1 = getDrawable(R.drawable.ic_login_loginset)
        drawable1?.setBounds(0, 0, 50, 50)
        mInputAddress.setCompoundDrawables(drawable1, null, null, null)
        mEdtAddress = findViewById(R.id.input_server_text)
        mLayoutScanEdit = findViewById(R.id.btn_scan_edit_mod_server)
        val drawable2 = getDrawable(R.drawable.ic_login_scan)
        drawable2?.setBounds(0, 0, 50, 50)
        mLayoutScanEdit.setCompoundDrawables(drawable2, null, null, null)
        // The scan request uses REQUEST_CODE_SCAN, and the handler stores the callback id
        // "editPrivate". PageActivityResultHandler can then route the result to onScanCodeResult
        // in onActivityResult.
        mLayoutScanEdit.setOnClickListener {
            val startBundle = Bundle()
            startBundle.putString("callback", "editPrivate")
            startActivityForResult(
                    Intent(mContext, CaptureActivity::class.java),
                    PageActivityResultHandler.REQUEST_CODE_SCAN,
                    startBundle
            )
            mActivityResultHandler.callbackIdScan = "editPrivate"
        }
        mLayoutSave = findViewById(R.id.btn_save_mod_server)
        // When the field reads exactly "debug", nothing is validated or saved.
        mLayoutSave.setOnClickListener {
            val isDebugMode = checkDebugMode()
            if (!isDebugMode) {
                checkService()
            }
        }

        swcUseHttps = findViewById(R.id.switch_is_https)
        val drawable3 = getDrawable(R.drawable.ic_login_https)
        drawable3?.setBounds(0, 0, 50, 50)
        swcUseHttps.setCompoundDrawables(drawable3, null, null, null)

        swcUseHttps.setOnCheckedChangeListener { _, isChecked ->
            var address = mEdtAddress?.text.toString()
            if (!swcUsePrivateCloud.isChecked) {
                if (isChecked) {
                    if (address.length < "https://".length) {
                        mEdtAddress?.setText("https://")
                    } else {
                        address = address.replace("http://", "https://")
                        mEdtAddress?.setText(address)
                    }
                } else {
                    if (address.length < 9) {
                        mEdtAddress?.setText("http://")
                    } else {
                        address = address.replace("https://", "http://")
                        mEdtAddress?.setText(address)
                    }
                }
                mAddress = mEdtAddress?.text.toString()
            }

        }
        // When the switch is turned off, the shadow view loses its click listener and is hidden.
        swcUsePrivateCloud.setOnCheckedChangeListener { _, isChecked ->
            refreshPrivateCloudServerVisibility()
            if (!isChecked) {
                mViewShadow.setOnClickListener(null)
                mViewShadow.gone()
            }
        }

        val mrootView = findViewById<ConstraintLayout>(R.id.root)
        // The global layout callback fires on every layout pass, including when the keyboard opens
        // or closes. textFieldDidEndEditing sorts out which case it is.
        mrootView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                textFieldDidEndEditing()
            }
        })
        mViewShadow = findViewById(R.id.view_shadow)
        mViewShadow.setOnClickListener {
            if (null != mClickCheck) {
                mClickCheck
            }
        }

        // Counts clicks only while the field reads "debug". The first click records the time. On
        // the fifth click, debug mode is entered (field cleared, toast shown) if less than 800 ms
        // have passed since the first click. For example, clicks at 0 and 700 ms qualify. The
        // counter resets after the fifth click either way.
        this.mClickCheck = object : View.OnClickListener {
            var count = 0
            var time: Long = 0

            override fun onClick(v: View) {
                val currentString = mEdtAddress?.text?.toString()
                if (currentString != "debug")
                    return
                count++
                if (count <= 1) {
                    time = System.currentTimeMillis()
                } else if (count >= 5) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - time < 800) {
                        mEdtAddress?.setText(null)
                        toastGo("已进入调试模式")
                    }
                    count = 0
                    time = 0
                }
            }
        }
        // Runs last because setting the switches fires their listeners. Those listeners use
        // mViewShadow and mEdtAddress, which must already be assigned.
        loadPreference()
    }

    override fun initListener() {
    }

    override fun loadData() {
    }

    override fun handleMessage(msg: Message) {}

    /**
     * A touch that reaches the activity hides the soft keyboard whenever a view has focus. The
     * result of the hide call is returned instead of the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return inputMethodManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

    override fun isAutoSetGio(): Boolean {
        return false
    }



    /**
     * Of the callbacks, only onScanCodeResult does anything. The others ignore their results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mActivityResultHandler.result(requestCode, resultCode, data,
                object : PageActivityResultHandler.PageResultCallback {
                    override fun onMediaSelected(id: String?, medias: ArrayList<BaseMedia>?, isCompress: Boolean) {

                    }

                    override fun onSignUpResult(id: String?, result: String?) {

                    }

                    override fun onCancel(id: String?) {

                    }

                    override fun onPreviewEnd(id: String?) {

                    }

                    override fun onCameraTaken(id: String?, medias: List<BaseMedia>?) {

                    }

                    override fun onScanCodeResult(id: String, result: String) {
                        // The scan result must be a JSON object with a "code" field; otherwise
                        // JSONObject throws. The server address is read from the "from" query
                        // parameter of that code.
                        val resultJob = JSONObject(result)
                        // 扫码内容中的 from 参数为服务器地址
                        val codeScaner = Uri.parse(resultJob.get("code").toString())
                        var hostAddress: String = ""

                        // A non-hierarchical URI has no query to read, so it gives an empty string
                        // and ends at the toast below.
                        hostAddress = (if (codeScaner.isHierarchical) codeScaner.getQueryParameter("from") else null) ?: ""
                        if (!hostAddress.startsWith("https://") && !hostAddress.startsWith("http://")) {
                            toastGo("二维码中未识别到有效的服务器地址")
                            return
                        }

                        val uri = Uri.parse(hostAddress)
                        val isHttps = if (uri.scheme == "https") true else false
                        val showMessage = if (isHttps) "https://" + uri?.authority.toString() else "http://" + uri?.authority.toString()

                        // On confirm, the first switch is turned off first. Its listener restores
                        // mAddress into the field, so the scanned address has to be written after
                        // it. The HTTPS switch is set last, and its listener only rewrites the
                        // prefix if its state actually changes.
                        AlertDialog.Builder(mContext)
                                .setTitle("确认设置连接服务器")
                                .setMessage(showMessage)
                                .setNegativeButton("取消", { di, i -> Logger.i("扫码返回的数据取消" + isHttps + showMessage) })
                                .setPositiveButton("确定", { di, i ->
                                    swcUsePrivateCloud.isChecked = false
                                    mEdtAddress?.setText(uri?.scheme.toString() + "://" + uri?.authority.toString())
                                    swcUseHttps.isChecked = isHttps
                                })
                                .setCancelable(false)
                                .create().show()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 用户编辑完成，键盘收起，才走此方法，判断是否需要修改https
     */
    private fun textFieldDidEndEditing() {
        // Treats the keyboard as open when the hidden part of the window exceeds a third of the
        // root height. For a root of 1920 with the visible bottom at 1100, 820 > 640 counts as
        // open.
        val r = Rect()
        //获取当前界面可视部分
        this.window.decorView.getWindowVisibleDisplayFrame(r)
        //获取屏幕的高度
        val screenHeight = this.window.decorView.rootView.height
        //此处就是用来获取键盘的高度的，
        // 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        val heightDifference = screenHeight - r.bottom
        if (heightDifference > screenHeight / 3) {
            Logger.i("弹出来")
        } else {
            if (!swcUsePrivateCloud.isChecked) {
                var addressStr = mEdtAddress?.text.toString().toLowerCase()
                if (compareStr(addressStr, "https://")) {
                    swcUseHttps.isChecked = true
                } else if (compareStr(addressStr, "http://")) {
                    swcUseHttps.isChecked = false
                } else {
                    if (swcUseHttps.isChecked) {
                        mEdtAddress?.setText("https://" + addressStr)
                    } else {
                        mEdtAddress?.setText("http://" + addressStr)
                    }
                }
            }
        }
    }

    private fun checkUrl(url: String?): Boolean {
        return HttpUrl.parse("https://" + url + "/") != null
    }

    private fun compareStr(s1: String?, s2: String?): Boolean {
        if (s1 != null && s2 != null) {
            return if (s1.length > s2.length) {
                s1.startsWith(s2)
            } else {
                s2.startsWith(s1)
            }
        }
        return false
    }

    /**
     * 检测输入的是否为调试模式的
     */
    private fun checkDebugMode(): Boolean {
        val currentString = mEdtAddress?.text?.toString()
        if (currentString == null || currentString != "debug") {
            return false
        }
        return true
    }
    private fun checkService() {
        // The field text, trimmed and with its scheme, is what gets probed. mAddress is refreshed
        // from it only in custom mode.
        var url:String? = mEdtAddress?.text?.toString()?.trim()
        var url_no_https:String? = null

        if (!swcUsePrivateCloud.isChecked) {
            mAddress = url.toString()
        }

        url_no_https = url?.replace("http://", "")
        url_no_https = url_no_https?.replace("https://", "")

        // In default mode, the probe is skipped and the settings are saved directly.
        if (swcUsePrivateCloud.isChecked ) {
            savePreference()
        } else if (swcUsePrivateCloud.isChecked || checkUrl(url_no_https)) {
            showProgressDialog("测试连接中...")
            // The probe goes through the currently configured base URL. If that URL is invalid,
            // the mod-server info is cleared and the base URL is read again.
            var baseUrl =  AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR
            if (!CommonUtils.isBaseUrlValid(baseUrl)) {
                AppSettingManager.getInstance().closeModServerInfo()
                baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR
            }
            RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                    .createReq(LoginApi::class.java)
                    .checkServive(url)
                    .enqueue(object : Callback<Void> {
                        // Retrofit calls onResponse for any HTTP reply, including error status
                        // codes, so any answer from the server lets the address be saved. Only a
                        // transport failure reaches onFailure.
                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            savePreference()
                            closeProgressDialog()
                        }

                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            closeProgressDialog()
                            AlertDialog.Builder(mContext)
                                    .setTitle("测试连接失败,无法设置为该服务器地址")
                                    .setMessage(url)
                                    .setPositiveButton("确定", { di, i -> })
                                    .setCancelable(false)
                                    .create().show()
                        }
                    })

        } else {
            // An address that fails checkUrl is flagged on the label view, and no request is sent.
            mInputAddress.error = "url格式错误"
        }

    }
    private fun loadPreference() {
        val settingManger = AppSettingManager.getInstance()
        val modServerInfo = settingManger.modServerInfo
        swcUsePrivateCloud.isChecked = !modServerInfo.mIsModServer
        val host = modServerInfo.mDomain
        // The HTTPS switch is set before the text, so the prefix below follows the stored flag.
        // The stored domain has no scheme, so one is added here.
        swcUseHttps.isChecked = modServerInfo.mIsHttps

        if (host != null && host.isNotEmpty()) {
            if (swcUseHttps.isChecked ) {
                mEdtAddress?.setText("https://" + host)
            } else {
                mEdtAddress?.setText("http://" + host)
            }

            mAddress = mEdtAddress?.text.toString()
        }

        refreshPrivateCloudServerVisibility()
    }

    /**
     * Strips the scheme and skips the format check in default mode. An empty address clears the
     * mod-server info. Otherwise the bare host is saved with the inverted private-cloud flag and
     * the HTTPS flag. After updateUrls, the login mode is saved only when it is not negative, and
     * the activity finishes in every case.
     */
    private fun savePreference() {
        var address: String? = mAddress

        address = address!!.replace("http://", "")
        address = address.replace("https://", "")

        if (swcUsePrivateCloud.isChecked) {
        } else if (!checkUrl(address)){
            toastGo("url格式错误")
            mInputAddress.error = "url格式错误"
            return
        }

        val settingManger = AppSettingManager.getInstance()
        if (address == null || address.isEmpty()) {
            settingManger.closeModServerInfo()
        } else {
            val isissPublic = !swcUsePrivateCloud.isChecked
            settingManger.saveModServerInfo(isissPublic, swcUseHttps.isChecked, address)
        }
        settingManger.updateUrls()
        //进入检查登陆方式的逻辑
        val checkHandler = LoginModeCheckHandler()
        checkHandler.checkLoginMode(object : LoginModeCheckHandler.LoginModeCheckCallback {
            override fun onLoginModeCheck(loginMode: Int) {
                if (loginMode >= 0) {
                    val settingM = AppSettingManager.getInstance()
                    settingM.saveLoginMode(loginMode)
                }
                finish()
            }
        })

    }

    /**
     * In custom mode, this restores mAddress into the field and enables the controls at full
     * opacity. In default mode, it stores the field's text into mAddress before clearing it, then
     * disables the controls at half opacity.
     */
    private fun refreshPrivateCloudServerVisibility() {
        if (!swcUsePrivateCloud.isChecked) {
            mLLayoutServer.alpha = 1.0f
            mEdtAddress?.setText(mAddress)
            mEdtAddress?.isEnabled = true
            swcUseHttps.isEnabled = true
            mLayoutScanEdit.isEnabled = true
        } else {
            mLLayoutServer.alpha = 0.5f
            mAddress = mEdtAddress?.text.toString()
            mEdtAddress?.setText(null)
            mEdtAddress?.isEnabled = false
            swcUseHttps.isEnabled = false
            mLayoutScanEdit.isEnabled = false
        }
    }
}
