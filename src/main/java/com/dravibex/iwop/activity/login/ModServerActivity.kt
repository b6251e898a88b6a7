/*
 * Lets the user view, edit and save the server address used for login, or switch back to the
 * built-in service with the private-cloud switch, while an HTTPS switch keeps the scheme prefix in
 * step with the address. An address comes from stored settings in loadPreference, from typing, or
 * from a scanned QR code whose "from" query parameter the user confirms in a dialog. Saving runs
 * checkDebugMode, then checkService, which sends a test request through LoginApi before
 * savePreference writes AppSettingManager, updates URLs, checks the login mode and finishes. A
 * global layout listener fixes the prefix each time the keyboard is closed.
 */
package com.dravibex.iwop.activity.login

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.SwitchCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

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

class ModServerActivity : AppBaseActivity() {


    lateinit var swcUseHttps:SwitchCompat
    /**
     * When checked, the server block is hidden and the setting is saved with the mod-server flag
     * false; loadPreference sets it to the opposite of the stored flag.
     */
    lateinit var swcUsePrivateCloud:SwitchCompat
    private lateinit var mLLayoutServer: LinearLayout
    private lateinit var mInputAddress: TextInputLayout
    /**
     * Nullable because TextInputLayout.editText can be null, so every read and write goes through
     * a safe call.
     */
    var mEdtAddress: EditText? =null
    private lateinit var mLayoutSave: View
    private lateinit var mLayoutScanEdit: View
    private lateinit var mViewShadow: View
    /**
     * Assigned further down in initView than the shadow listener that calls it, which works
     * because that listener only reads it at click time.
     */
    private lateinit var mClickCheck: View.OnClickListener

    private lateinit var mActivityResultHandler: PageActivityResultHandler

    override fun initVar() {
        mActivityResultHandler = PageActivityResultHandler.create()
    }

    override fun initView() {
        setContentView(R.layout.activity_sections_login_private_cloud)
        initTitleSecondary("登录设置")
        swcUsePrivateCloud = findViewById(R.id.switch_is_mod_server) as SwitchCompat
        mLLayoutServer = findViewById(R.id.private_cloud_server) as LinearLayout
        mInputAddress = findViewById(R.id.input_server) as TextInputLayout
        mEdtAddress = mInputAddress.editText

        mLayoutScanEdit = findViewById<View>(R.id.btn_scan_edit_mod_server)
        mLayoutScanEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("callback", CALLBACK_EDIT_PRIVATE)
                // Request code REQUEST_CODE_SCAN is handled by mActivityResultHandler. The scan callback id is
                // set on it so the result is routed to onScanCodeResult.
                startActivityForResult(Intent(mContext, CaptureActivity::class.java), PageActivityResultHandler.REQUEST_CODE_SCAN, bundle)
                // The id is set after the launch, which is enough because the result only arrives
                // later in onActivityResult.
                mActivityResultHandler.callbackIdScan = CALLBACK_EDIT_PRIVATE
            }
        })

        mLayoutSave = findViewById<View>(R.id.btn_save_mod_server)
        mLayoutSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An address of "debug" makes Save do nothing, so the tap counter below can use
                // that text.
                if (!checkDebugMode()){
                    checkService()

                }
            }
        })

        swcUseHttps = findViewById(R.id.switch_is_https) as SwitchCompat
        swcUseHttps.setOnCheckedChangeListener { buttonView, isChecked ->
            var url = mEdtAddress?.text.toString()
            if (isChecked) {
                if (url.length < 8) {
                    mEdtAddress?.setText("https://")
                } else {
                    mEdtAddress?.setText(url.replace("http://", "https://"))
                }
            } else {
                if (url.length < 9) {
                    mEdtAddress?.setText("http://")
                } else {
                    mEdtAddress?.setText(url.replace("https://", "http://"))
                }

            }
        }

        // Turning private cloud off also detaches and hides the shadow view.
        swcUsePrivateCloud.setOnCheckedChangeListener { buttonView, isChecked ->
            refreshPrivateCloudServerVisibility()
            if (!isChecked) {
                mViewShadow.setOnClickListener(null)
                gone(mViewShadow)
            }
        }

        val rootView = findViewById(R.id.root) as ConstraintLayout
        val viewTreeObserver = rootView.getViewTreeObserver()
        viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        textFieldDidEndEditing()
                    }
                })

        mViewShadow = findViewById(R.id.view_shadow)
        mViewShadow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mClickCheck.onClick(view)
            }
        })
        // Five quick taps while the address reads "debug" enter debug mode
        mClickCheck = object : View.OnClickListener {
            // count and time stay in this object across taps.
            var count = 0
            var time: Long = 0
            override fun onClick(v: View) {
                val mnum = mEdtAddress?.text?.toString()
                if (mnum == "debug") {
                    count++
                    if (count <= 1) {
                        time = System.currentTimeMillis()
                    } else if (count >= 5) {
                        if (System.currentTimeMillis() - time < 800) {
                            mEdtAddress?.setText(null)
                            toastGo("已进入调试模式")
                        }
                        count = 0
                        time = 0
                    }
                }
            }
        }
        loadPreference()
    }

    override fun initListener() {

    }

    override fun handleMessage(msg: Message) {

    }

    /**
     * 点击任意地方收起键盘
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With a focused view it returns whether the keyboard was hidden, and super is not called.
        return if (currentFocus != null) {
            val manager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } else super.onTouchEvent(event)
    }

    override fun loadData() {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The handler picks a callback from the request code. Only the scan result is acted on
        // here.
        mActivityResultHandler.result(requestCode, resultCode, data, object : PageActivityResultHandler.PageResultCallback {
            override fun onPreviewEnd(id: String?) {

            }

            override fun onMediaSelected(id: String?, medias: ArrayList<BaseMedia>?, isCompress: Boolean) {

            }

            override fun onCancel(id: String?) {

            }

            override fun onCameraTaken(id: String?, medias: List<BaseMedia>?) {

            }

            override fun onScanCodeResult(id: String, result: String) {
                // The result is read as a JSON object with a "code" field. JSONObject.get throws
                // if that field is missing.
                val jsonObj = JSONObject(result)
                val str: String = jsonObj.get("code").toString()

                val uri = Uri.parse(str)
                val url = (if (uri.isHierarchical) uri.getQueryParameter("from") else null) ?: ""
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    toastGo("二维码中未识别到有效的服务器地址")
                } else {
                    val uri=Uri.parse(url)
                    val isHttps=uri.scheme=="https"
                    val builder: android.support.v7.app.AlertDialog.Builder
                    var host=""
                    if (isHttps){
                        host="https://"+uri.authority
                    }else{
                        host="http://"+uri.authority
                    }
                    builder =
                            android.support.v7.app.AlertDialog.Builder(mContext).setTitle("确认设置连接服务器").setMessage(host).setNegativeButton("取消") { dialog, which ->
                                Logger.i("扫码返回的数据取消"+isHttps+host)
                            }.setPositiveButton("确定") { dialog, which ->
                                swcUsePrivateCloud.setChecked(false)
                                if (mEdtAddress != null) {
                                    mEdtAddress!!.setText(uri.scheme+"://"+uri.authority.toString())
                                }
                                swcUseHttps.setChecked(isHttps)
                            }
                    // Not cancelable, so the user must press one of the two buttons.
                    val demo = builder.setCancelable(false).create()
                    demo.show()
                }

            }

            override fun onSignUpResult(id: String?, result: String?) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
    }
    override fun isAutoSetGio(): Boolean {
        return false
    }
    /**
     * Treats the keyboard as open when the visible frame ends more than a third of the root height
     * above the bottom. Example: root 1920 and bottom 1000 give 920 > 640, so nothing is changed.
     */
    private fun textFieldDidEndEditing() {
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val screenHeight = window.decorView.rootView.height
        if (screenHeight - r.bottom > screenHeight / 3) {
            Logger.i("弹出来")
        } else {
            val url = mEdtAddress?.text?.toString()?.toLowerCase()
            if (compareStr(url, "https://")) {
                swcUseHttps.setChecked(true)
            } else if (compareStr(url, "http://")) {
                swcUseHttps.setChecked(false)
            } else {
                if (swcUseHttps.isChecked) {
                    mEdtAddress?.setText("https://" + url)
                } else {
                    mEdtAddress?.setText("http://" + url)
                }
            }
        }
    }

    private fun loadPreference() {
        val setting = AppSettingManager.getInstance()
        // The stored domain has no scheme; mIsHttps decides which prefix is put back.
        val info = setting!!.modServerInfo

        swcUsePrivateCloud.setChecked(!info.mIsModServer)
        val domain = info.mDomain
        swcUseHttps.setChecked(info.mIsHttps)
        if (domain != null && domain.length > 0) {
            if (swcUseHttps.isChecked) {
                mEdtAddress?.setText("https://" + domain)
            } else {
                mEdtAddress?.setText("http://" + domain)
            }
        }
        refreshPrivateCloudServerVisibility()
    }

    private fun checkUrl(url: String?): Boolean {
        // Checks only the host part by adding a fixed https scheme and a trailing slash.
        // HttpUrl.parse returns null when this is not a valid URL, e.g. "a b", while
        // "host.example:8080" passes.
        val httpUrl: HttpUrl? = HttpUrl.parse("https://" + url + "/")

        return httpUrl != null
    }

    private fun compareStr(str1: String?, str2: String?): Boolean {
        if (str1 == null || str2 == null) {
            return false
        }
        return if (str1.length > str2.length) {
            str1.startsWith(str2)
        } else {
            str2.startsWith(str1)
        }
    }

    private fun checkDebugMode(): Boolean {
        val mnum = mEdtAddress?.text?.toString()
        if (mnum != null && mnum == "debug") {
            return true
        }
        return false

    }

    private fun checkService() {
        // str keeps the scheme and is sent in the test request, while url has it removed and is
        // only used for the format check.
        val str=mEdtAddress?.text?.toString()?.trim()
        var url=str?.replace("http://","")
        url=url?.replace("https://","")
        // With private cloud on, there is no format check or test request.
        if (swcUsePrivateCloud.isChecked) {
            savePreference()
            return
        }
        if (!swcUsePrivateCloud.isChecked && !checkUrl(url)) {
            mInputAddress.error = "url格式错误"
            return
        }
        showProgressDialog("测试连接中...")
        val mallSetting = AppSettingManager.getInstance()
        // The test request uses the current base URL. If CommonUtils rejects it, the mod-server
        // info is closed and the base URL is read again.
        var mBaseURL= mallSetting.getUrlInfo().baseURL_SERPARATOR

        if (!CommonUtils.isBaseUrlValid(mBaseURL)){
            mallSetting.closeModServerInfo()
            mBaseURL=mallSetting.getUrlInfo().baseURL_SERPARATOR
        }
        val api =
                RetrofitManager.getInstance(mBaseURL,ApplicationIWOP.getContext()).createReq(LoginApi::class.java)
        // onResponse does not look at the status code, so any HTTP reply, even an error status,
        // saves. Only a failed call shows the dialog.
        api.checkServive(str).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                savePreference()
                closeProgressDialog()
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                closeProgressDialog()
                android.support.v7.app.AlertDialog.Builder(mContext).setTitle("测试连接失败,无法设置为该服务器地址").setMessage(str).setPositiveButton("确定") { dialog, which ->

                }.setCancelable(false).create().show()
            }
        })
    }

    private fun savePreference() {
        // Stored without the scheme, because the HTTPS flag saved next to it records that.
        var url= mEdtAddress?.text?.toString()?.trim()
        url= url?.replace("http://","")
        url= url?.replace("https://","")
        if (!swcUsePrivateCloud.isChecked && !checkUrl(url)) {
            toastGo("url格式错误")
            mInputAddress.isErrorEnabled = true
            mInputAddress.error = "url格式错误"
            return
        }

        mInputAddress.isErrorEnabled = false
        val setting = AppSettingManager.getInstance()
        // An empty or null address clears the mod-server info instead of saving it.
        if (url == null || url.length == 0) {
            setting!!.closeModServerInfo()
        } else {
            setting!!.saveModServerInfo(!swcUsePrivateCloud.isChecked, swcUseHttps.isChecked, url)
        }
        setting.updateUrls()
        // Runs after the settings are written and the URLs updated. Whatever mode comes back, the
        // activity finishes, and the mode is stored only when it is zero or more.
        LoginModeCheckHandler().checkLoginMode(object : LoginModeCheckHandler.LoginModeCheckCallback {
            override fun onLoginModeCheck(loginMode: Int) {
                if (loginMode >= 0) {
                    AppSettingManager.getInstance().saveLoginMode(loginMode)
                }
                finish()
            }
        })
    }

    private fun refreshPrivateCloudServerVisibility() {
        mLLayoutServer.setVisibility(if (swcUsePrivateCloud.isChecked) View.GONE else View.VISIBLE)
    }

    companion object {

        /**
         * Callback id set on the handler so that the scan result can be matched to the address
         * edit.
         */
        private val CALLBACK_EDIT_PRIVATE = "editPrivate"
    }
}
