/*
 * Hosts a web page in a fragment and serves as the native side of that page's command bridge.
 * Launch arguments (url, appId, ssoUrl, tenantId, title, isMultiplex) are read in onCreateView
 * through initVar and initView. loadData then starts a chain of presenter checks: an optional
 * tenant switch, the URL check, the web check and the login handshake. Page commands arrive
 * through PluginCallback and are handed to presenters or shown on screen; results come back
 * through ViewCallback, EventBus events, broadcasts and onActivityResult. All of them end in the
 * triggerWeb* helpers, which answer the page on the UI thread by callback id.
 */
package com.dravibex.iwop.fragment

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout

import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing_impl.WindowManagerHelper
import com.daldenix.utils.DifSystemUtils
import com.daldenix.utils.Logger
import com.daldenix.utils.ToastUtils
import com.dravibex.iwop.Camera.CameraActivity
import com.dravibex.iwop.Camera.CameraActivityV2
import com.dravibex.iwop.Camera.audio.AudioRecordPressFragment
import com.dravibex.iwop.CommonDefine
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.BaseActivity
import com.dravibex.iwop.activity.HikPlayV2Activity
import com.dravibex.iwop.activity.NotifyGroupActivity
import com.dravibex.iwop.activity.PageActivity
import com.dravibex.iwop.activity.SignUpActivity
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.EventMsgSimple
import com.dravibex.iwop.general.EventMsgWebGo
import com.dravibex.iwop.general.EventProgress
import com.dravibex.iwop.general.EventWebCall
import com.dravibex.iwop.general.LogAble
import com.dravibex.iwop.general.UploadHandler
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.general.WebViewManager
import com.dravibex.iwop.general.X5WebView
import com.dravibex.iwop.handler.EventHanlder
import com.dravibex.iwop.handler.LogCreator
import com.dravibex.iwop.handler.NavigatorOpenHelper
import com.dravibex.iwop.handler.PageActivityResultHandler
import com.dravibex.iwop.models.AppsBean
import com.dravibex.iwop.models.NotifyBean
import com.dravibex.iwop.models.NotifyExtraBean
import com.dravibex.iwop.models.NotifyGroupBean
import com.dravibex.iwop.models.WebCallbackBean
import com.dravibex.networking.network.ResHelper
import com.dravibex.iwop.plugins.Plugins
import com.dravibex.iwop.presenter.BlePresenter
import com.dravibex.iwop.presenter.HandShakeHandler
import com.dravibex.iwop.presenter.NotifyPresenter
import com.dravibex.iwop.presenter.PageCheckPresenter
import com.dravibex.iwop.presenter.PagePresenter
import com.dravibex.iwop.presenter.PageViewCallbackKt
import com.dravibex.iwop.utils.FileHandler
import com.dravibex.iwop.utils.NetworkUtils
import com.dravibex.iwop.utils.PermissionCallBack
import com.dravibex.iwop.utils.PermissionsGo
import com.dravibex.iwop.widget.ImgSelectorWindow
import com.dravibex.iwop.widget.PagePopupHelper
import com.dravibex.iwop.widget.ShareWindow
import com.dravibex.iwop.widget.TitlePage
import com.dravibex.iwop.widget.TitlePageConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Implements AudioRecordFragmentListener so the recording fragment it adds reports back through
 * onAudioPathGet and onAudioCancel, and LogAble so LogGo tags its entries with the app_check type.
 */
public class NewPageFragment : Fragment(), AudioRecordFragmentListener, LogAble {
    /**
     * Read from the arguments in initVar, false when absent. When true, initWebBox gives the web
     * view the appId+url key, and closePage hides the fragment carrying that tag instead of
     * finishing the activity.
     */
    var isMultiplex: Boolean = false
    /**
     * Inflated in onCreateView. Its context is cast to Activity or BaseActivity throughout, so the
     * fragment assumes it is hosted by such an activity.
     */
    internal lateinit var mView: View
    internal lateinit var mWebView: X5WebView
    /**
     * True while the page's document title may drive the title bar. It becomes false when the
     * arguments carry a non-empty title or the page pushes a title config that has a title, and it
     * never turns back on.
     */
    private var mIsSetTitleFromWindow = true
    internal lateinit var mPresenter: PagePresenter
    private lateinit var mPageCheckPresenter: PageCheckPresenter
    private lateinit var mBlePresenter: BlePresenter
    private lateinit var mWebBox: View
    internal lateinit var mTitleBar: TitlePage
    private lateinit var mImgSelectorWindow: ImgSelectorWindow
    internal lateinit var mPopupHelper: PagePopupHelper
    /**
     * Current page URL. initView sets it from the arguments; onUrlValidate, onUrlCheckFailure and
     * loadWeb overwrite it; loadData and onTenantChecked pass it to checkUrl.
     */
    public var mUrl: String? = null
    /**
     * Given first by the arguments, then replaced by onUrlValidate only with a non-null value, and
     * finally passed to checkWeb.
     */
    public var mSSOUrl: String? = null
    /**
     * Set in onStop from whether the app still runs in the foreground. onResume repeats the login
     * handshake only when this is true, so moving between screens of the app itself does not
     * trigger one.
     */
    private var mIsInBackground: Boolean = false
    /**
     * Tenant the page requires, or -1 when the arguments carry none. loadData asks for a switch
     * only when it is positive and differs from the user's current tenant.
     */
    private var mTenantIdToChange: Long = 0
    /**
     * Built on the first showDialogTenant call and reused on later calls.
     */
    private var mDialogTenant: AlertDialog? = null
    public var isOldPage: Boolean = false
    private lateinit var mNotifyPresenter: NotifyPresenter
    /**
     * Receives every activity result in onActivityResult and calls back one of the
     * PageResultCallback methods, which answer the page.
     */
    internal lateinit var mActivityResultHandler: PageActivityResultHandler
    /**
     * Created in initVar and registered with the local broadcast manager there; unregistered in
     * onDestroy.
     */
    private lateinit var mNetworkReceiver: LocalNetworkStateReceiver


    /**
     * Web view timers resume before onPageResume is sent, so the page's scripts can run its
     * handler. The notify refresh updates the title-bar badge through
     * NotifyViewCallback.onGroupGet.
     */
    override fun onResume() {
        super.onResume()
        mWebView.resumeTimers()
        mWebView.onResume()
        Logger.i(1, "mIsInBackground", mIsInBackground)
        // Passes no callback, unlike onWebCheckSuccess, which passes ShakeResultCallback.
        if (mIsInBackground) {
            HandShakeHandler.getInstance().handShakeWithLogin(null)
        }
        triggerWebEvent("onPageResume")
        mNotifyPresenter.refreshNotifyGroup()
    }

    /**
     * Registers the camera result receiver and the EventBus. The bus is unregistered again in
     * onStop, but the receiver stays until onDestroy, so camera results broadcast while the
     * fragment is stopped are still handled.
     */
    override fun onStart() {
        super.onStart()
        // From API 33 a receiver must declare whether it is exported. Older versions instead guard
        // it with a permission named after the app package, so only holders of that permission can
        // send com.dravibex.cameraGet.
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(stateChangeReceiver, IntentFilter("com.dravibex.cameraGet"), Context.RECEIVER_NOT_EXPORTED)
        else activity.registerReceiver(stateChangeReceiver, IntentFilter("com.dravibex.cameraGet"), activity.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the UI thread, so runOnUiThread in triggerWebEvent runs the event at once, before
     * pauseTimers stops the page's timers.
     */
    override fun onPause() {
        super.onPause()
        triggerWebEvent("onPagePause")
        mWebView.pauseTimers()
        mWebView.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Events posted while the fragment is stopped are missed. The exception is an EventWebCall
        // posted as sticky: it is delivered to onMsgEventWebCallSticky at the next register in
        // onStart.
        EventBus.getDefault().unregister(this)
        mIsInBackground = !DifSystemUtils.isRunningForeground()
        Logger.i(1, "走起来onActivityStop,background:"+mIsInBackground)
    }

    /**
     * The system gives a hidden fragment no onPause or onResume, so this calls them by hand. On
     * showing again, it first restores this page's appId as the current app, because the current
     * app is held in a singleton that other instances' setAppId and onDestroy also write.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden){
            setAppId()
            onResume()
        }else{
            onPause()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Teardown order: the receivers go first, then the web view is emptied, detached from its
     * parent and destroyed, then the presenter is released and Bluetooth is closed. The last step
     * mirrors PluginCallback.closeBluetoothAdapter, but with a null id.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.i(1, "onDestroy")
        activity.unregisterReceiver(stateChangeReceiver)
        val localBroadcastManager = LocalBroadcastManager.getInstance(mView.context)
        localBroadcastManager.unregisterReceiver(mNetworkReceiver)
        AppSettingManager.getInstance().setCurrentApp(null)
        mWebView.removeAllViews()
        // Assumes the web view is still attached to a ViewGroup at this point; it is removed from
        // that parent before destroy() is called.
        val parent = mWebView.parent as ViewGroup
        parent.removeView(mWebView)
        mWebView.destroy()
        mPresenter.release()
        mBlePresenter.unregisterBroadcastReceiver(mView.context)
        mBlePresenter.closeBluetoothAdapter(null)
    }

    @Subscribe
    fun onMsgEvent(goEvent: EventMsgWebGo) {
        Logger.i(1, "params get:" + goEvent)

    }

    /**
     * Only MSG_SHOULD_CHECK_DOT is acted on: it refreshes the unread badge. Every other status is
     * ignored.
     */
    @Subscribe
    fun onEvent(event: EventMsgSimple) {
        if (event.status == EventMsgSimple.MSG_SHOULD_CHECK_DOT) {
            mNotifyPresenter.refreshNotifyGroup()
        }
    }

    /**
     * The event is removed from the sticky cache first, so it is answered once and not delivered
     * again at the next register. A sticky post made while the fragment is registered also reaches
     * onMsgEventWebCall, because both methods subscribe to EventWebCall.
     */
    @Subscribe(sticky = true)
    fun onMsgEventWebCallSticky(goEvent: EventWebCall) {
        EventBus.getDefault().removeStickyEvent(goEvent)
        if (goEvent.isSuccess) {
            triggerWebSuccess(goEvent.callbackId, goEvent.msg)
        } else {
            triggerWebFail(goEvent.callbackId, goEvent.msg, null)
        }

    }

    /**
     * Carries a result produced elsewhere in the app back to the page: isSuccess picks the success
     * or fail path, and callbackId picks the page's pending call.
     */
    @Subscribe
    fun onMsgEventWebCall(goEvent: EventWebCall) {
        if (goEvent.isSuccess) {
            triggerWebSuccess(goEvent.callbackId, goEvent.msg)
        } else {
            triggerWebFail(goEvent.callbackId, goEvent.msg, null)
        }
    }
    /**
     * Runs on the posting thread, because the default EventBus thread mode applies. This is how
     * the progress that ViewCallback.inDownloadProgress sends through
     * EventHanlder.callbackProgress can reach the web view.
     */
    @Subscribe
    fun onMsgEventWebProgress(goEvent: EventProgress){
        mWebView.triggerProgress(goEvent.callbackId,goEvent.progress,goEvent.total)
    }


    /**
     * Returns false when the web view took the back press by going back one page; progress-box
     * popups are cleared in that case. Returns true when there is no history, and then leaves
     * closing to the caller.
     */
    fun outNormaolBack(): Boolean {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            mPopupHelper.clearPopup(mView.findViewById(R.id.progress_box))
            return false
        }
        return true
    }

    /**
     * Same history test as outNormaolBack, but with no history it closes the page itself before
     * returning true.
     */
    fun outBack(): Boolean {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            mPopupHelper.clearPopup(mView.findViewById(R.id.progress_box))
            return false
        }
        closePage()
        return true
    }

    /**
     * Used by the title bar's back button: behaves like outBack, with no result.
     */
    private fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            mPopupHelper.clearPopup(mView.findViewById(R.id.progress_box))
            return
        }
        closePage()
    }

    internal fun closePage() {
        if(isMultiplex){
            val bundle = arguments
            val url=bundle.getString("url")
            val appid=bundle.getString("appId")
            val hashcode= appid+url
            // hide() keeps the fragment and its view. onHiddenChanged(true) then pauses the web
            // view.
            fragmentManager.beginTransaction().setCustomAnimations(R.animator.trans_push_bottom_in, R.animator.trans_push_bottom_out,R.animator.trans_push_bottom_in, R.animator.trans_push_bottom_out).hide(fragmentManager.findFragmentByTag(hashcode)).commit()
            // The fragment is removed only when WebViewManager no longer finds a page view under
            // the same key. Otherwise it stays, hidden.
            if(!WebViewManager.getInstance().canFindWebPageView(hashcode)){
                fragmentManager.beginTransaction().remove(this).commit()
            }
        }else{
            // Finishes the whole host activity, which must be a BaseActivity.
            val activity= mView.context as BaseActivity
            activity.finish()
        }
    }

    /**
     * Handles camera results broadcast as com.dravibex.cameraGet. callBackId picks the page call,
     * and listBase holds the captured media, which mediasToJSON converts. A missing list answers
     * success with null; a missing id sends nothing to the page.
     */
    private val stateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.i(1, "走起来action", intent.action)
            if (intent.action == "com.dravibex.cameraGet") {
                val id = intent.getStringExtra("callBackId")
                val list = intent.getParcelableArrayListExtra<BaseMedia>("listBase")
                val res = if (list != null) mPresenter.mediasToJSON(list) else null
                if (id != null) {
                    triggerWebSuccess(id, res)
                }
                Logger.i("走起来 天黑了")
            }
        }
    }


    /**
     * Must run after mView is inflated and before initView and loadData, which use the presenters
     * created here. One ViewCallback instance is shared by PagePresenter, PageCheckPresenter,
     * BlePresenter and PagePopupHelper, so all their results end in the same triggerWeb* calls.
     */
    fun initVar() {
        val viewCallback = ViewCallback()
        mPresenter = PagePresenter.create(viewCallback)
        mPageCheckPresenter = PageCheckPresenter.create(viewCallback)
        mBlePresenter = BlePresenter.create(viewCallback)
        mPopupHelper = PagePopupHelper(mView.context, viewCallback)
        val bundle = arguments
        bundle.getString("appId")
        mSSOUrl = bundle.getString("ssoUrl")
        isMultiplex=bundle.getBoolean("isMultiplex")
        setAppId()

        // getLong returns -1 when the key is absent, and loadData treats that as needing no tenant
        // switch.
        mTenantIdToChange = bundle.getLong("tenantId", -1)
        mNotifyPresenter = NotifyPresenter.create(mView.context, NotifyViewCallback())
        mActivityResultHandler = PageActivityResultHandler.create()
        mNetworkReceiver = LocalNetworkStateReceiver()
        // Stays registered for the fragment's whole life, including while it is hidden or stopped,
        // so the page keeps receiving onNetworkStatusChange until onDestroy.
        val localBroadcastManager = LocalBroadcastManager.getInstance(mView.context)
        localBroadcastManager.registerReceiver(mNetworkReceiver, IntentFilter("com.dravibex.localNetBroadcast"))

    }

    /**
     * Passes whatever the arguments hold to AppSettingManager, null included. Called from initVar
     * and again each time the fragment is shown.
     */
    private fun setAppId(){
        val bundle = arguments
        val appId=bundle.getString("appId")
        AppSettingManager.getInstance().setCurrentApp(appId)
    }

    /**
     * Sets up the title bar and its listeners, resolves mUrl, builds the web box, applies
     * navigation styling from the URL query, sizes the shadow under the bar, then applies the
     * arguments' title.
     */
    fun initView() {
        Logger.i(1, "onCreate!")
        mTitleBar = mView.findViewById(R.id.titleBar)
        mTitleBar.show()
        mTitleBar.setTitleSize(1.8f)
        mTitleBar.setTitle()
        mTitleBar.setFit(true)
        mTitleBar.setOnNavigationBtnClickListener(object : TitlePage.OnNavigationBtnClickListener {
            override fun onNotifyClick(v: View) {
                NotifyGroupActivity.actionStart(mView.context)
            }

            override fun onBackClick(v: View) {
                onBackPressed()
            }

            override fun onTitleDoubleClick(v: View) {
                triggerWebEvent("onTitleDoubleClick")
            }

            override fun onCloseClick(v: View) {
                closePage()
            }
        })
        // The title_shadow view's height follows the top of the title bar's area each time it
        // changes; see resizeWebBox.
        mTitleBar.setOnStatusChangeListener(object : TitlePage.OnNavigationStatusChangeListener {
            override fun onAreaHeightChange(v: View, newTop: Int) {
                resizeWebBox(v, newTop)
            }
        })
        mUrl = arguments.getString("url")

        if (mUrl == null) {
            // no url given: fall back to a local offline bundle
            var path_ = Environment.getExternalStorageDirectory()
            mUrl = "file://" + path_.path + "/devuser/test-host.example/app-itask-offline/index.html"
            Logger.i(1, "url:" + mUrl!!)


        }
        // Android's Uri.getQueryParameterNames throws for non-hierarchical URIs such as mailto:.
        // Such a failure is only printed, and the set stays null, so the navigation styling below
        // is skipped.
        val uri = Uri.parse(mUrl)
        var queryParameterNames: Set<String>? = null
        try {
            Logger.i(1, "initView u:" + uri.queryParameterNames.toString())
            queryParameterNames = uri.queryParameterNames

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Must run before the styling block, because updateColorAndTitle reads
        // mWebView.canGoBack() and mWebView is lateinit until initWebBox sets it.
        initWebBox()
        // Any one of the five iwop_nav_* keys is enough; the missing ones arrive as null. For
        // example, ?iwop_nav_title=Tasks&iwop_nav_bgColor=%23ffffff gives title "Tasks", bgColor
        // "#ffffff" and null for the other three.
        if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
            if (queryParameterNames.contains("iwop_nav_bgColor") || queryParameterNames.contains("iwop_nav_title") || queryParameterNames.contains("iwop_nav_fgColor") || queryParameterNames.contains("iwop_nav_buttonStyle") || queryParameterNames.contains("iwop_nav_style")) {
                val title = uri.getQueryParameter("iwop_nav_title")
                val bgColor = uri.getQueryParameter("iwop_nav_bgColor")
                val fgColor = uri.getQueryParameter("iwop_nav_fgColor")
                val navStyle = uri.getQueryParameter("iwop_nav_style")
                val sideStyle = uri.getQueryParameter("iwop_nav_buttonStyle")
                mTitleBar.updateColorAndTitle(title, bgColor, fgColor, navStyle, sideStyle, mWebView.canGoBack())
                Logger.i(1, "contains")
            }
        }
        // mWebBox must be set before fitWebViewTop, which looks the shadow up inside it.
        mWebBox = mView.findViewById(R.id.web_box)
        fitWebViewTop()
        Logger.i(1, "url:" + mUrl!!)
        val title = arguments.getString("title")
        // A null or empty title argument lets the page's document title drive the bar. Otherwise
        // the argument's title is shown, and onTitleGet ignores later document titles.
        mIsSetTitleFromWindow = title.isNullOrEmpty()
        if (!mIsSetTitleFromWindow&&title!=null) {
            mTitleBar.setTitle(title)
        }
        val progressBoxLayout = mView.findViewById<FrameLayout>(R.id.f_layout_progress_box)
        // Created once and reused by showAttachmentsWindow and showWindow, which replace its types
        // and listeners on each use.
        mImgSelectorWindow = ImgSelectorWindow(mView.context)
    }

    /**
     * Looks up the web view from the layout and wires the plugin bridge, the multiplex key and the
     * page callbacks into it.
     */
    private fun initWebBox() {
        mWebView = mView.findViewById(R.id.forum_context)

        if(CommonDefine.IS_DEBUG){
            mWebView.isClickable = true
        }

        // Every page command is dispatched through Plugins to the PluginCallback methods below.
        val plugins = Plugins(mView.context, PluginCallback())
        mWebView.setPlugin(plugins)
        if(isMultiplex){
            val bundle = arguments
            val url=bundle.getString("url")
            val appid=bundle.getString("appId")
            val hashcode= appid+url
            // Same appId+url key that closePage uses as the fragment tag.
            mWebView.setmKey(hashcode)
            mWebView.setBelowFragment(this)
        }
        mWebView.setPageChromeClient(object : X5WebView.OnWebViewStateChangeListener {
            // Non-web schemes are handed to the system as a browsable VIEW intent. If nothing
            // handles it, the exception is printed and the page is not told.
            override fun onSchemeLoad(uri: Uri?) {
                Logger.i(1, "onSchemeLoad:" + uri)
                try {

                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onTitleGet(title: String?) {
                if (title != null && mIsSetTitleFromWindow) {
                    mTitleBar.setTitle(title)
                }
            }

            // A non-empty title here permanently turns off document-title updates; colors and
            // styles are applied either way.
            override fun onTitleConfigShouldChange(title: String?, bgColor: String?, fgColor: String?, pattern: String?, buttonStyle: String?) {
                Logger.i(1, "title config:" + fgColor + title)
                if (!title.isNullOrEmpty()) {
                    mIsSetTitleFromWindow = false
                }
                mTitleBar.updateColorAndTitle(title, bgColor, fgColor, pattern, buttonStyle, mWebView.canGoBack())
            }

        })
        // Disables the over-scroll effect on the web view's inner view.
        val v = mWebView.view
        v.overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Sets title_shadow to the title bar's layout height. Assigning the params back through the
     * setter makes the view request a new layout; changing the params object alone does not.
     */
    private fun fitWebViewTop() {
        val shadow = mWebBox.findViewById<View>(R.id.title_shadow)
        val shadowLp = shadow.layoutParams
        shadowLp.height = mTitleBar.layoutParams.height
        shadow.layoutParams = shadow.layoutParams
    }

    /**
     * Same as fitWebViewTop, but uses the height reported by the title bar's status listener
     * instead of its layout params.
     */
    private fun resizeWebBox(v: View, newTop: Int) {
        val shadow = mWebBox.findViewById<View>(R.id.title_shadow)
        val shadowLp = shadow.layoutParams
        shadowLp.height = newTop
        shadow.layoutParams = shadow.layoutParams

    }

    /**
     * Receives results from the presenters, the upload handler and the download listener, and
     * forwards them to the page. initVar creates one instance shared by the presenters;
     * uploadVoice, uploadFile and downloadFile each create a fresh one. Every instance reaches the
     * same fragment through the inner-class reference.
     */
    inner class ViewCallback : PageCheckPresenter.PageCheckViewCallback, PageViewCallbackKt, UploadHandler.OnUploadListener, PagePresenter.DownloadListener {
        val fragment: NewPageFragment get() = this@NewPageFragment

        /**
         * Runs after the user confirms the tenant dialog. Only when both the switch and the app
         * list succeed does it go on to checkUrl, which is the step loadData takes directly when
         * no switch is needed. Either failure only shows a toast.
         */
        override fun onTenantChecked(isSuccess: Boolean, isGetApps: Boolean) {
            LogGo("checkout tenant callback", "isSuccess:" + isSuccess, "isGetApps:" + isGetApps)
            if (!isSuccess) {
                ToastUtils.showToast(mView.context, "切换租户失败,请稍后重试")
                return
            }
            if (!isGetApps) {
                ToastUtils.showToast(mView.context, "获取应用信息失败,请稍后重试")
                return
            }
            mPageCheckPresenter.checkUrl(mView.context, mUrl, mTenantIdToChange)
        }

        /**
         * Last step of the chain that loadData starts: checkUrl leads to onUrlValidate, then
         * checkWeb, then here, where the login handshake runs with ShakeResultCallback.
         */
        override fun onWebCheckSuccess() {
            LogGo("onWebCheckSuccess").save()
            Logger.i(1, "webCheck success")
            HandShakeHandler.getInstance().handShakeWithLogin(ShakeResultCallback(this))
        }

        override fun onWebCheckFailed() {
            LogGo("onWebCheckFailed").save()
            ToastUtils.showToast(mView.context, "打开应用失败,网络错误")
        }

        /**
         * The validated URL replaces mUrl. An appId from the check becomes the current app, and
         * "default" is used only when neither the check nor the arguments set one.
         */
        override fun onUrlValidate(url: String, appId: String?, ssoUrl: String?) {
            Logger.i(1, "urlValidate", url, appId, ssoUrl)
            LogGo("onUrlValidate,url:$url,appId:$appId,ssoUrl:$ssoUrl").save()
            mUrl = url
            if (appId != null) {
                AppSettingManager.getInstance().setCurrentApp(appId)
            }
            if (AppSettingManager.getInstance().currentAppId == null) {
                AppSettingManager.getInstance().setCurrentApp("default")
            }
            if (ssoUrl != null) {
                mSSOUrl = ssoUrl
            }
            mPageCheckPresenter.checkWeb(mSSOUrl)
        }

        /**
         * Keeps the URL the check returned, even on failure, and only shows a toast; the chain
         * stops here.
         */
        override fun onUrlCheckFailure(url: String, msg: String) {
            LogGo("onUrlInValidate,url:$url,msg:$msg").save()
            mUrl = url
            ToastUtils.showToast(mView.context, "URL验证失败," + msg)
        }

        /**
         * The ViewCallback trigger* overloads map one to one onto the fragment's triggerWeb*
         * helpers, which already switch to the UI thread.
         */
        override fun triggerSuccess(callbackId: String, res: JSONObject?) {
            triggerWebSuccess(callbackId, res)
        }

        override fun triggerSuccess(callbackId: String, resStr: String?) {
            triggerWebSuccess(callbackId, resStr)
        }

        override fun triggerFail(callbackId: String, errorKey: String?, errorDetail: String?) {
            triggerWebFail(callbackId, errorKey, errorDetail)
        }

        override fun triggerFail(callbackId: String, callbackBean: WebCallbackBean?) {
            triggerWebFail(callbackId, callbackBean)
        }

        override fun onBoxingResultCompressed(callbackId: String, medias: List<out BaseMedia>) {
            val str = mPresenter.mediasToJSON(medias)
            triggerWebSuccess(callbackId, str)
        }

        /**
         * Sends a named event, not a callback answer, to the page. It is posted to the UI thread
         * so that any thread can call it.
         */
        override fun triggerEvent(cmdName: String, msg: String) {
            var activity=mView.context as Activity
            activity.runOnUiThread{mWebView.triggerEvent(cmdName,msg)}

        }

        override fun onUploadSuccess(callbackId: String, savedKeyJSON: String) {
            triggerWebSuccess(callbackId, savedKeyJSON)
        }
        override fun onDownloadSuccess(id: String,res: String) {
            triggerWebSuccess(id, res)
        }

        override fun onDownLoadFailed(id: String, errorCode: String, errorDetails: String) {
            triggerWebFail(id, errorCode, errorDetails)
        }

        /**
         * Download progress goes out as an EventProgress through EventHanlder.callbackProgress.
         * Upload progress, in inProgress, calls the web view directly on the calling thread.
         */
        override fun inDownloadProgress(id: String, progress: Float, total: Long) {
            EventHanlder.callbackProgress(id, progress, total)
        }

        override fun inProgress(id: String, progress: Float, total: Long) {
            mWebView.triggerProgress(id, progress, total)
        }

        override fun onUploadFailed(callbackId: String, errorCode: String, errorTail: String) {
            triggerWebFail(callbackId, errorCode, errorTail)
        }

        /**
         * Answers the page's replacePage call before the new URL loads. Both steps go through
         * runOnUiThread, so the answer reaches the old page first.
         */
        override fun onReplaceUrlChecked(callbackId: String, url: String) {
            triggerWebSuccess(callbackId, null as String?)
            var activity = mView.context as Activity
            activity.runOnUiThread { loadWeb(url) }
        }

        /**
         * A null id becomes an empty callback id.
         */
        override fun onReplaceUrlCheckFailure(id: String?, msg: String?) {
            triggerWebFail(id ?: "", msg, null)
        }

        /**
         * Uses a fixed error key and falls back to a built-in message when the check gives none.
         */
        override fun onAppCheckFailure(id: String, msg: String?) {
            triggerWebFail(id, "ERR_COMMAND_INVOKE", msg ?: "没有找到应用")
        }

        /**
         * Answers openApp, then starts a new PageActivity for the found app with its URL, id and
         * SSO URL. No tenant is passed, so the new page gets -1 and skips the tenant step.
         */
        override fun onAppCheckede(id: String, appsBean: AppsBean) {
            triggerWebSuccess(id, null as String?)
            actionStart(mView.context,appsBean,appsBean.url,appsBean.mId,appsBean.mSsoUrl)

        }
    }

    /**
     * Syncs cookies for the URL before loading. Every load through here sends JSON content-type
     * and accept headers plus x-client-mobile: true.
     */
    internal fun loadWeb(url: String) {
        mUrl = url
        mPresenter.syncCookie2(mView.context, url)
        val header = HashMap<String, String>()
        header["content-type"] = "application/json"
        header["accept"] = "application/json"
        header["x-client-mobile"] = "true"

        mWebView.loadUrl(mUrl, header as Map<String, String>)
    }

    /**
     * Native end of each page command. Each method receives the page's callback id. Most hand it
     * to a presenter, window or permission callback that answers later; some answer at once
     * through the fragment's triggerWeb* helpers.
     */
    inner class PluginCallback : Plugins.PluginCallback {
        val fragment: NewPageFragment get() = this@NewPageFragment

        /**
         * Sign-up result returns through onActivityResult's onSignUpResult.
         */
        override fun signUp(id: String, portrait: Boolean) {
            val bundle=arguments
            val url=bundle.getString("url")
            val appid=bundle.getString("appId")
            var hashcode= appid+url
            SignUpActivity.actionStart(mView.context, id, portrait, hashcode)
        }

        /**
         * Passes a fresh ViewCallback, so upload results come back through onUploadSuccess or
         * onUploadFailed.
         */
        override fun uploadVoice(id: String, localId: String, product: String, tenantIgnore: Boolean) {
            mPresenter.upLoadVoice(id, localId, product, tenantIgnore, ViewCallback())
        }

        /**
         * Error keys used here: ERR_COMMAND_EXEC_NOT_FOUND for an unknown command,
         * ERR_SYSTEM_ERROR when only a message is given, and the given key otherwise.
         */
        override fun callbackNotFound(id: String) {
            triggerWebFail(id, "ERR_COMMAND_EXEC_NOT_FOUND", null)
        }

        override fun callbackFail(id: String, e: String) {
            triggerWebFail(id, "ERR_SYSTEM_ERROR", e)
        }

        override fun callbackFail(id: String, key: String, e: String) {
            triggerWebFail(id, key, e)
        }

        /**
         * Ignores params and unbundles a fixed zip path into the "app" bundle through the
         * presenter's bundle manager.
         */
        override fun testGo(id: String, params: String) {
            mPresenter.bundleManager.unBundleFile(id, "iwop://temp/itask.zip", "app")
        }

        /**
         * Passes the web view's current width and height in pixels along with the callback id.
         */
        override fun getSystemInfo(id: String) {
            mPresenter.getSystemInfo(mView.context, id, mWebView.width, mWebView.height)
        }

        /**
         * Both chooseImage and chooseAttachments run the same attachment flow on the UI thread,
         * where its window and dialogs must be created.
         */
        override fun chooseImage(id: String, sourceType: List<String>, params: String) {
            (mView.context as Activity).runOnUiThread { showAttachmentsWindow(id, sourceType, params) }
        }

        override fun chooseAttachments(id: String, sourceType: List<String>, params: String) {
            (mView.context as Activity).runOnUiThread { showAttachmentsWindow(id, sourceType, params) }
        }

        /**
         * The "fg" tag allows one recording fragment at a time: a call made while one is present
         * does nothing. The result returns through onAudioPathGet or onAudioCancel.
         */
        override fun recordAudio(callbackId: String, type: String) {
            if ((mView.context as BaseActivity).supportFragmentManager.findFragmentByTag("fg") == null) {
                val f = AudioRecordPressFragment.newInstance(callbackId, this@NewPageFragment)
                (mView.context as BaseActivity).supportFragmentManager.beginTransaction().add(R.id.fg_box, f, "fg").addToBackStack(null).show(f).commit()
            }
        }

        /**
         * Runs on the UI thread; GetImageInfoRunnable holds the id, source and requested size.
         */
        override fun getImageInfo(id: String, src: String, width: Int, height: Int) {
            (mView.context as Activity).runOnUiThread(GetImageInfoRunnable(this@PluginCallback, id, src, width, height))
        }

        override fun previewImage(id: String, urls: List<String>, thumbs: List<String>, current: String) {
            mPresenter.getPreview(mView.context, id, urls, thumbs, current)
        }

        override fun showHikVisionV2(id: String, orgId: Long) {
            HikPlayV2Activity.actionStart(mView.context, orgId)
        }

        override fun showHikVisionV3(id: String?, apiHost: String?, apiKey: String?, appSecret: String?, vmName: String?, channels: String?) {
            HikPlayV2Activity.actionStart(mView.context, apiHost, apiKey, appSecret, vmName, channels)
        }

        /**
         * Checks camera permission first; ScanCodeCallback continues with the id, and the result
         * arrives through onActivityResult's onScanCodeResult.
         */
        override fun scanCode(id: String) {
            PermissionsGo.permissionSystemCameraAuthorized(mView.context, false,ScanCodeCallback(this, id))
        }

        /**
         * The file, bundle, storage, request and upload-task commands below are plain delegations.
         * None answers here, so each answer depends on the presenter using the callback id it is
         * given.
         */
        override fun uploadFile(id: String, params: JSONObject) {
            mPresenter.upLoad(id, params, ViewCallback())
        }

        override fun saveFile(id: String, path: String) {
            mPresenter.saveFile(id, path)
        }

        override fun downloadFile(id: String, url: String) {
            mPresenter.download(mView.context, id, url, ViewCallback())
        }

        override fun getSavedFileList(id: String) {
            mPresenter.getSavedFiles(id)
        }

        override fun removeSavedFile(id: String, url: String) {
            mPresenter.removeSavedFile(id, url)
        }

        override fun unBundleFile(id: String, filePath: String, bundleName: String) {
            mPresenter.unBundleFile(id, filePath, bundleName)
        }

        override fun getBundleList(id: String) {
            mPresenter.getBundleList(id)
        }

        override fun removeBundle(id: String, bundlePath: String) {
            mPresenter.removeBundle(id, bundlePath)
        }

        override fun getFileInfo(id: String, filePath: String, digestAlgorithm: String, isReturnContent: Boolean) {
            mPresenter.getFileInfo(id, filePath, digestAlgorithm, isReturnContent)
        }

        override fun getFileInfoInBundle(id: String, bundlePath: String, filePath: String, digestAlgorithm: String, isReturnContent: Boolean) {
            mPresenter.getFileInfoInBundle(id, bundlePath, filePath, digestAlgorithm, isReturnContent)
        }

        override fun saveImageToPhotosAlbum(id: String, url: String) {
            PermissionsGo.permissionSystemPhotoAuthorized(mView.context, false,SaveImageToPhotosAlbumCallback(this, id, url))
        }

        override fun request(id: String, url: String, method: String, header: JSONObject?, data: String) {
            mPresenter.buildRequest(id, url, method, header, data)
        }

        override fun addUploadTask(id: String, url: String, data: String, attachments: JSONArray) {
            mPresenter.addUploadTask(id, url, data, attachments)
        }

        override fun getUploadTaskList(id: String, taskIds: IntArray?) {
            mPresenter.getUploadTaskList(id, taskIds)
        }

        override fun removeUploadTask(id: String, taskId: Int) {
            mPresenter.removeUploadTask(id, taskId)
        }

        override fun stopUploadTask(id: String, taskId: Int) {
            mPresenter.stopUploadTask(id, taskId)
        }

        override fun clearUploadTaskList(id: String) {
            mPresenter.clearUploadTask(id)
        }

        override fun setStorage(id: String, key: String, data: String) {
            mPresenter.setStorage(id, key, data)
        }

        /**
         * The storage object is fetched per call with the callback id, and that same id is passed
         * again to the operation.
         */
        override fun getStorage(id: String, key: String) {
            mPresenter.getDBStorage(id).getDataByKey(id, key)
        }

        override fun getStorageInfo(id: String) {
            mPresenter.getDBStorage(id).getStorageInfo(id)
        }

        override fun removeStorage(id: String, key: String) {
            mPresenter.getDBStorage(id).deleteByKey(id, key)
        }

        override fun clearStorage(id: String) {
            mPresenter.getDBStorage(id).deleteAllInCurrentApp(id)
        }

        override fun checkSession(id: String) {
            mPresenter.checkSession(id)
        }

        override fun getUserInfo(id: String) {
            mPresenter.getUserInfo(id)
        }

        /**
         * Answers success straight after queuing the title change. When called off the UI thread,
         * the answer is sent before the change has run.
         */
        override fun setTitle(id: String, title: String) {
            (mView.context as Activity).runOnUiThread(SetTitleRunnable(this, title))
            triggerWebSuccess(id, null as String?)
        }

        override fun getLocation(id: String, type: String) {
            PermissionsGo.permissionSystemLocationAuthorized(mView.context, false,GetLocationCallback(this, id, type))
        }

        /**
         * Queues the template change, answers success, then closes the page. In multiplex mode
         * that hides the fragment; otherwise it finishes the activity.
         */
        override fun setCameraTemplate(id: String, imgUrl: String, outlineImgUrl: String) {
            (mView.context as Activity).runOnUiThread(SetCameraTemplateRunnable(this, imgUrl, outlineImgUrl))
            triggerWebSuccess(id, null as String?)
            closePage()
        }

        /**
         * Replies after the update with the new config and a size block giving status-bar height
         * in density-independent units, a fixed navigation bar height of 55 and the display
         * density.
         */
        override fun updateTitleConfig(id: String, config: TitlePageConfig) {
            Logger.i(1, "updateTitleConfig:" + config)
            val update = UpdateTitleConfigRunnable(this, config)
            val statusBarHeight = WindowManagerHelper.getStatusBarHeight(mView.context)

            val manager = mView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            val display = manager.defaultDisplay
            display?.getRealMetrics(metrics)
            val pixelRatio = metrics.density
            // Rounded conversion: a 72 px status bar at density 3.0 gives 72 / 3 + 0.5 = 24.5,
            // stored as 24; 63 px at 2.75 gives about 23.4, stored as 23.
            val size = ResHelper.create().put("statusBarHeight", (statusBarHeight / pixelRatio + 0.5f).toInt()).put("navigationBarHeight", 55).put("pixelRatio", pixelRatio.toDouble()).JSON()

            // the reply carries the config after the update is applied
            mView.post {
                update.run()
                // Read inside the posted block, after update.run(), so the reply reflects the
                // config as updated.
                val res = ResHelper.create().put("config", mTitleBar.config.toJSONObject()).put("size", size).JSON()
                triggerWebSuccess(id, res)
            }
        }

        /**
         * Reads the current title config on the calling thread and returns it as the result.
         */
        override fun getTitleConfig(id: String) {
            triggerWebSuccess(id, mTitleBar.config.toJSON())
        }

        /**
         * The Bluetooth commands pass the callback id and the possibly null device, service and
         * characteristic ids to BlePresenter unchanged.
         */
        override fun closeBLEConnection(id: String, deviceId: String?) {
            mBlePresenter.closeBLEConnection(id, deviceId)
        }

        override fun createBLEConnection(id: String, deviceId: String?, timeout: Int) {
            mBlePresenter.createBLEConnection(id, deviceId, timeout)
        }

        override fun getBLEDeviceCharacteristics(id: String, deviceId: String?, serviceId: String?) {
            mBlePresenter.getBLEDeviceCharacteristics(id, deviceId, serviceId)
        }

        override fun getBLEDeviceServices(id: String, deviceId: String?) {
            mBlePresenter.getBLEDeviceServices(id, deviceId)
        }

        override fun writeBLECharacteristicValue(id: String, deviceId: String?, serviceId: String?, characteristicId: String?, value: ByteArray?) {
            mBlePresenter.writeBLECharacteristicValue(id, deviceId, serviceId, characteristicId, value)
        }

        override fun readBLECharacteristicValue(id: String, deviceId: String?, serviceId: String?, characteristicId: String?) {
            mBlePresenter.readBLECharacteristicValue(id, deviceId, serviceId, characteristicId)
        }

        override fun notifyBLECharacteristicValueChange(id: String, deviceId: String?, serviceId: String?, characteristicId: String?, state: Boolean) {
            mBlePresenter.notifyBLECharacteristicValueChange(id, deviceId, serviceId, characteristicId, state)
        }

        /**
         * Unregisters the adapter receiver before closing; openApp's counterpart
         * openBluetoothAdapter opens first and registers after.
         */
        override fun closeBluetoothAdapter(id: String) {
            mBlePresenter.unregisterBroadcastReceiver(mView.context)
            mBlePresenter.closeBluetoothAdapter(id)
        }

        override fun getBluetoothAdapterState(id: String) {
            mBlePresenter.getBluetoothAdapterState(id)
        }

        override fun getBluetoothDevices(id: String) {
            mBlePresenter.getBluetoothDevices(id)
        }

        override fun getConnectedBluetoothDevices(id: String, services: List<String>) {
            mBlePresenter.getConnectedBluetoothDevices(id, services)
        }

        /**
         * Registers the Bluetooth broadcast receiver only after asking the presenter to open the
         * adapter. onDestroy and closeBluetoothAdapter undo this.
         */
        override fun openBluetoothAdapter(id: String) {
            mBlePresenter.openBluetoothAdapter(id)
            mBlePresenter.registerBroadcastReceiver(mView.context)
        }

        override fun startBluetoothDevicesDiscovery(id: String, services: List<String>) {
            mBlePresenter.startBluetoothDevicesDiscovery(id, services)
        }

        override fun stopBluetoothDevicesDiscovery(id: String) {
            mBlePresenter.stopBluetoothDevicesDiscovery(id)
        }

        /**
         * The answer wraps the network type under the key "result".
         */
        override fun getNetworkType(id: String) {
            val networkType = NetworkUtils.getNetworkType(mView.context)
            val res = ResHelper.create().put("result", networkType).JSON()
            triggerWebSuccess(id, res)
        }

        /**
         * Closes the page first, then answers success.
         */
        override fun closePage(id: String) {
            closePage()
            triggerWebSuccess(id, null as String?)
        }

        /**
         * Results come back through ViewCallback.onAppCheckede or onAppCheckFailure.
         */
        override fun openApp(id: String, appId: String?) {
            mPageCheckPresenter.checkAppToOpen(mView.context, id, appId)
        }

        /**
         * Results come back through ViewCallback.onReplaceUrlChecked, which loads the URL, or
         * onReplaceUrlCheckFailure.
         */
        override fun replacePage(id: String, url: String?) {
            mPageCheckPresenter.checkReplaceUrl(id, url)
        }

        /**
         * Answers success straight after requesting landscape; the title bar and fullscreen
         * changes may still be queued.
         */
        override fun rotateView(id: String, showStatusBar: Boolean) {
            setScreenLandscape(showStatusBar)
            triggerWebSuccess(id, null as String?)
        }

        override fun resetView(id: String) {
            setScreenPortrait()
            triggerWebSuccess(id, null as String?)
        }

        /**
         * Posted to mView, so it runs on the UI thread after the current message.
         */
        override fun hashChange(id: String) {
            mView.post(HashChangeRunnable(this, id))
        }

        /**
         * The keys of NavigatorOpenHelper's map become the action-sheet items, in key-set order.
         * The callback receives both that array and the map.
         */
        override fun openRoutePlanning(id: String, latitude: Double, longitude: Double, name: String?) {
            val navigatorOpenHelper = NavigatorOpenHelper(mView.context)
            val map = navigatorOpenHelper.getList(latitude, longitude, name)
            val set = map.keys
            val arr = set.toTypedArray()
            (mView.context as Activity).runOnUiThread { mPopupHelper.showActionSheet(null, "取消", "选择导航", arr, OpenRoutePlanningCallback(this, id, arr, map)) }
        }

        override fun getClipboardData(id: String) {
            mPresenter.getClipboardData(id, mView.context)
        }

        override fun setClipboardData(id: String, text: String?) {
            mPresenter.setDataToClipboard(id, mView.context, text)
        }

        override fun showLoading(id: String, text: String?, mask: Boolean) {
            (mView.context as Activity).runOnUiThread(ShowLoadingRunnable(this, id, text, mask))
        }

        override fun hideLoading(id: String) {
            (mView.context as Activity).runOnUiThread(HideLoadingRunnable(this, id))
        }

        /**
         * Items keep list order. No listener is passed here, unlike openRoutePlanning.
         */
        override fun showActionSheet(id: String, cancelButton: String?, title: String?, itemList: List<String>) {
            (mView.context as Activity).runOnUiThread { mPopupHelper.showActionSheet(id, cancelButton, title, itemList.toTypedArray(), null) }
        }

        /**
         * A null message is shown as an empty string.
         */
        override fun showAlert(id: String, message: String?, title: String?, buttonName: String?) {
            (mView.context as Activity).runOnUiThread { mPopupHelper.showAlert(id, message ?: "", title, buttonName) }

        }

        override fun showModal(id: String, title: String?, content: String?, cancelText: String?, confirmText: String?) {
            (mView.context as Activity).runOnUiThread { mPopupHelper.showModal(id, title, content, cancelText, confirmText) }
        }

        override fun showToast(id: String, icon: String?, text: String, duration: Int) {
            (mView.context as Activity).runOnUiThread { mPopupHelper.showToast(id, icon, text, duration) }
        }

        /**
         * With audio permission already granted, PermissionsGo still runs its check before
         * StartRecordCallback. Without it, showPermissionAlert explains first, and
         * StartRecordAlertAction runs only if the user agrees.
         */
        override fun startRecord(id: String) {
            if (isPermissionGranted("audio")) {
                PermissionsGo.permissionSystemAudioAuthorized(mView.context, false,StartRecordCallback(this, id))
            } else {
                (mView.context as Activity).runOnUiThread { showPermissionAlert(id, "audio", StartRecordAlertAction(this, id)) }
            }
        }

        /**
         * Stopping always goes through the permission check, with no explanatory dialog.
         */
        override fun stopRecord(id: String) {
            PermissionsGo.permissionSystemAudioAuthorized(mView.context, false,StopRecordCallback(this, id))
        }

        override fun stopVoice(id: String, localId: String) {
            mPresenter.stopVoice(id, localId)
        }

        override fun pauseVoice(id: String, localId: String) {
            mPresenter.pauseVoice(id, localId)
        }

        override fun playVoice(id: String, localId: String) {
            mPresenter.playVoice(id, localId)
        }

        /**
         * Creating and showing the share window are guarded together: any exception fails the call
         * with ERR_SYSTEM_ERROR and the exception's message.
         */
        override fun showShareModal(id: String, title: String?, text: String?, imageUrl: String?, url: String?) {
            (mView.context as Activity).runOnUiThread {
            val window = ShareWindow(mView.context)
            try {
                window.setListener(ShowShareModalListener(this, url, imageUrl, id, title, text))
                window.show()
            }catch (e:Exception){
                triggerWebFail(id,"ERR_SYSTEM_ERROR",e.message)
            }
            }

        }

        /**
         * filePath is first mapped by FileHandler.fixUrlToPath.
         */
        override fun openDocument(id: String, filePath: String) {
            val file = File(FileHandler.fixUrlToPath(filePath))
            // returning the Unit result of triggerWebFail ends the method, so a path that is not
            // an existing file fails with the raw path as detail.
            if (!file.isFile) return triggerWebFail(id, "ERR_MSG_FILEPATH_NOFOUND", filePath)
            // Shares the file through the app's FileProvider under the authority package name +
            // ".file.provider", and grants the viewer read access.
            val uri = FileProvider.getUriForFile(mView.context, mView.context.packageName + ".file.provider", file)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"
            try {
                startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                triggerWebSuccess(id, null as String?)
            } catch (e: ActivityNotFoundException) {
                triggerWebFail(id, "ERR_COMMAND_INVOKE", "没有可打开此文件的应用")
            }
        }
    }


    /**
     * Chosen by plain substring: any params text containing templateAlbumUrl, such as
     * {"templateAlbumUrl":"x"}, opens CameraActivityV2; anything else opens CameraActivity.
     */
    private fun showCameraActivity(callbackId: String, params: String, key: String) {
        if (!params.contains("templateAlbumUrl")) {
            CameraActivity.actionStart(mView.context as Activity, callbackId, params, key)
        } else {
            CameraActivityV2.actionStart(mView.context as Activity, callbackId, params, key)
        }
    }

    /**
     * key is the same appId+url value used elsewhere.
     */
    private fun showAttachmentsWindow(callbackId: String, types: List<String>, params: String) {
        val bundle=arguments
        val url=bundle.getString("url")
        val appid=bundle.getString("appId")
        var hashcode= appid+url
        // With exactly one type the selector window is skipped: the action runs at once if
        // permitted, or after the permission dialog. Zero or several types go to the window.
        if (types.size == 1) {
            val type = types[0]
            if (isPermissionGranted(type)) {
                executeAction(callbackId, type, params, hashcode)
            } else {
                showPermissionAlert(callbackId, type, ShowAttachmentsAction(this, callbackId, type, params, hashcode))
            }
        } else {
            Logger.i(1, "params:" + params)
            mImgSelectorWindow.setTypes(types)
            mImgSelectorWindow.setOnChannelListener(ShowAttachmentsChannelListener( this,callbackId, params, hashcode))
            // Fails the call when the window closes without a channel having been chosen, then
            // resets that state for the window's next use.
            mImgSelectorWindow.setOnDismissListener {
                if (!mImgSelectorWindow.IsGoNext()) {
                    triggerWebFail(callbackId, null, null)
                    Logger.i(1, "trigger failed!")
                }
                mImgSelectorWindow.resetNextState()
            }
            mImgSelectorWindow.show()
        }
    }

    /**
     * camera maps to CAMERA, album to READ_EXTERNAL_STORAGE and audio to RECORD_AUDIO. Any other
     * type returns false, which sends callers to showPermissionAlert. This only checks and never
     * requests.
     */
    internal fun isPermissionGranted(type: String): Boolean {
        when (type) {
            "camera" -> if (ContextCompat.checkSelfPermission(mView.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            "album" -> if (ContextCompat.checkSelfPermission(mView.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            "audio" -> if (ContextCompat.checkSelfPermission(mView.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false

    }

    /**
     * Types other than camera, album and audio do nothing here.
     */
    internal fun executeAction(callbackId: String, type: String, params: String, key: String) {
        when (type) {
            "camera" -> showCameraActivity(callbackId, params, key)
            "album" -> mPresenter.goBoxing(mView.context, callbackId, params, this)
            "audio" -> {
                if ((mView.context as BaseActivity).supportFragmentManager.findFragmentByTag("fg") == null) {
                    val f = AudioRecordPressFragment.newInstance(callbackId, this)
                    (mView.context as BaseActivity).supportFragmentManager.beginTransaction().add(R.id.fg_box, f, "fg").addToBackStack(null).show(f).commit()
                }
            }
        }

    }

    /**
     * Explains the need before any system request. Agree runs onConfirm through
     * PermissionAlertClickListener; Refuse fails the call with null key and detail. Unknown types
     * get the message without any permission names.
     */
    internal fun showPermissionAlert(callbackId: String, type: String, onConfirm: () -> Unit) {
        val msg = StringBuilder("应用需要获取")
        when (type) {
            "camera" -> msg.append("相机、相册和文件存储、麦克风")
            "album" -> msg.append("相册和文件存储")
            "audio" -> msg.append("麦克风")
        }
        msg.append("权限， 用于施工记录的填报")
        val lis = PermissionAlertClickListener(onConfirm)
        AlertDialog.Builder(mView.context).setTitle("权限请求").setMessage(msg.toString()).setPositiveButton("同意", lis).setNegativeButton("拒绝") { dialog, which ->
            triggerWebFail(callbackId, null, null)
            Logger.i(1, "用户拒绝权限请求")
        }.create().show()
    }

    /**
     * Every type starts with the camera check; only the three flags differ.
     */
    internal fun checkPermission(callbackId: String, type: String, call: PermissionCallBack) {
        val camera = "camera" == type
        val album = "album" == type
        val audio = "audio" == type
        // Worked flags passed to CheckPermissionCallback after the call id: camera gives false,
        // false, false; album gives true, true, false; audio gives true, false, true; any other
        // type gives true, true, true.
        PermissionsGo.permissionSystemCameraAuthorized(mView.context, !camera,CheckPermissionCallback(this,!camera && !audio,!camera && !album,call,callbackId))
    }

    /**
     * Offers a fixed album and camera choice. Its dismiss handling matches showAttachmentsWindow.
     */
    private fun showWindow(callbackId: String, params: String) {
        Logger.i(1, "params:" + params)
        val list = ArrayList<String>()
        list.add("album")
        list.add("camera")
        val bundle=arguments
        val url=bundle.getString("url")
        val appid=bundle.getString("appId")
        var hashcode= appid+url
        mImgSelectorWindow.setTypes(list)
        mImgSelectorWindow.setOnChannelListener(object : ImgSelectorWindow.OnChannelSelectedListener {
            override fun onTakePhotoGo() {
                // Always opens CameraActivity; the templateAlbumUrl test in showCameraActivity is
                // not applied here.
                CameraActivity.actionStart(mView.context as Activity, callbackId, params, hashcode)
            }

            override fun onGalleryGo() {
                mPresenter.goBoxing(mView.context, callbackId, params, this@NewPageFragment)

            }

            override fun onRecord() {
                if ((mView.context as BaseActivity).supportFragmentManager.findFragmentByTag("fg") == null) {
                    val f = AudioRecordPressFragment.newInstance(callbackId, this@NewPageFragment)
                    (mView.context as BaseActivity).supportFragmentManager.beginTransaction().add(R.id.fg_box, f, "fg").addToBackStack(null).show(f).commit()
                }

            }
        })
        mImgSelectorWindow.setOnDismissListener {
            if (!mImgSelectorWindow.IsGoNext()) {
                triggerWebFail(callbackId, null, null)
                Logger.i(1, "trigger failed!")
            }
            mImgSelectorWindow.resetNextState()
        }
        mImgSelectorWindow.show()
    }

    /**
     * Only the audio path goes into the answer; the thumbnail path is logged.
     */
    override fun onAudioPathGet(callbackId: String, path: String, thumbnailPath: String) {
        Logger.i(1, "path", path, "thumbnail", thumbnailPath)
        val json = mPresenter.pathToJSON(path)
        triggerWebSuccess(callbackId, json)
    }

    /**
     * A null message becomes ERR_COMMAND_CANCEL; otherwise the message itself is used as the error
     * key.
     */
    override fun onAudioCancel(callbackId: String, msg: String?) {
        if (msg == null) {
            triggerWebFail(callbackId, "ERR_COMMAND_CANCEL", null)
        } else {
            triggerWebFail(callbackId, msg, null)
        }

    }

    /**
     * All page answers pass through these four helpers. runOnUiThread runs at once on the UI
     * thread and posts otherwise, so answers sent from one thread reach the page in the order they
     * were sent.
     */
    fun triggerWebSuccess(callbackId: String, res: JSONObject?) {
        (mView.context as Activity).runOnUiThread { mWebView.triggerSuccess(callbackId, res) }

    }

    fun triggerWebSuccess(callbackId: String, resStr: String?) {
        (mView.context as Activity).runOnUiThread { mWebView.triggerSuccess(callbackId, resStr) }
    }

    fun triggerWebFail(callbackId: String, errorKey: String?, errorDetail: String?) {
        (mView.context as Activity).runOnUiThread { mWebView.triggerFail(callbackId, errorKey, errorDetail) }
    }

    fun triggerWebFail(callbackId: String, callbackBean: WebCallbackBean?) {
        (mView.context as Activity).runOnUiThread { mWebView.triggerFail(callbackId, callbackBean) }
    }

    /**
     * msg defaults to null for events that carry no data, such as onPagePause and
     * onTitleDoubleClick.
     */
    private fun triggerWebEvent(cmdName: String, msg: String? = null) {
        (mView.context as Activity).runOnUiThread { mWebView.triggerEvent(cmdName, msg) }
    }

    /**
     * Builds an app_check log holder from the given strings. Several callers then call save() on
     * the result.
     */
    override fun LogGo(vararg info: String): LogCreator.LogHolder {
        return LogCreator.log(LogCreator.TYPE.app_check, *info).I()
    }

    /**
     * Passes the request code, result code and data to mActivityResultHandler, which calls back
     * one of the methods below. Each answers the page directly, except onMediaSelected, which
     * passes the media to compressBoxingResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mActivityResultHandler.result(requestCode, resultCode, data, object : PageActivityResultHandler.PageResultCallback {
            override fun onCancel(id: String) {
                triggerWebFail(id, "ERR_COMMAND_CANCEL", null)
            }

            override fun onPreviewEnd(id: String) {
                triggerWebSuccess(id, null as String?)
            }

            override fun onCameraTaken(id: String, medias: MutableList<out BaseMedia>) {
                val json = mPresenter.mediasToJSON(medias)
                triggerWebSuccess(id, json)
            }

            override fun onMediaSelected(id: String, medias: ArrayList<BaseMedia>, isCompress: Boolean) {
                mPresenter.compressBoxingResult(mView.context, id, medias, isCompress)
            }

            override fun onScanCodeResult(id: String, result: String) {
                triggerWebSuccess(id, result)
            }

            override fun onSignUpResult(id: String, result: String) {
                triggerWebSuccess(id, result)
            }

        })

    }

    /**
     * Only onGroupGet acts; the other callbacks have empty bodies.
     */
    private inner class NotifyViewCallback : NotifyPresenter.ViewCallback {
        override fun onCachedGroupGet(data: List<NotifyGroupBean>) {

        }

        /**
         * Sums the unread counts of all groups into the title-bar badge: groups with 2, 0 and 5
         * unread give 7, and null data gives 0.
         */
        override fun onGroupGet(data: MutableList<out NotifyGroupBean>?) {
            var count = 0
            if (data != null) {
                data.forEach {
                    count += it.mUnreadCount
                }
            }
            mTitleBar.setBadge(count)
        }

        override fun onCachedNotifyListGet(data: MutableList<out NotifyBean>) {
        }

        override fun onCachedNotifyListUpdate(data: MutableList<out NotifyBean>) {
        }

        override fun onNotifyListGet(data: MutableList<out NotifyBean>) {
        }

        override fun onDeleteMsg(isSuccess: Boolean, errMsg: String?, targetPosition: Int) {
        }

        override fun onFinishLoadMore() {
        }

        override fun onFinishRefresh() {
        }

        override fun onSetLoadMoreFinish(isFinish: Boolean) {
        }

        override fun onLoadMoreNotifyList(data: MutableList<out NotifyBean>, isGetMore: Boolean) {
        }
    }

    /**
     * Order matters: initVar creates the presenters and receivers, initView sets mWebView and
     * mUrl, and loadData then starts the check chain with them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.activity_fragment_page, container, false)
        initVar()
        initView()
        initListener()
        loadData()
        return mView
    }

    public fun initListener() {
    }

    /**
     * Entry of the page check chain. A positive tenant id that differs from the user's tenant
     * needs the dialog first, after which checkoutTenant leads to onTenantChecked and then
     * checkUrl; otherwise checkUrl runs at once.
     */
    public fun loadData() {
        LogGo("onLoadData,Tenant", mTenantIdToChange.toString()).save()
        // For example, tenantId 12 while the user is in tenant 7 shows the dialog, while tenantId
        // -1 or 7 goes straight to checkUrl.
        if (mTenantIdToChange > 0L) {
            if (mTenantIdToChange != UserManager.getInstance().user.mTenantId) {
                LogGo("need checkout tenant").save()
                showDialogTenant()
                return
            }
        }
        mPageCheckPresenter.checkUrl(mView.context, mUrl, mTenantIdToChange)
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Confirm switches tenant; cancel
     * finishes the host activity, even in multiplex mode.
     */
    private fun showDialogTenant() {
        if (mDialogTenant != null) {
            mDialogTenant?.show()
            return
        }
        // The same dialog object is shown again on later calls, so a refusal followed by a new
        // loadData reuses it.
        mDialogTenant = AlertDialog.Builder(mView.context)
                .setTitle("需要切换工作空间")
                .setMessage("需要切换工作空间")
                .setCancelable(false)
                .setPositiveButton("确认") { dialog, which -> mPageCheckPresenter.checkoutTenant(mTenantIdToChange) }
                .setNegativeButton("取消") { dialog, which ->
                    (mView.context as Activity).finish()
                }
                .create()
        mDialogTenant?.show()
    }

    /**
     * The orientation is set on the calling thread; hiding the title bar and the fullscreen flag
     * happen on the UI thread. showStatusBar false sets FLAG_FULLSCREEN; true clears it.
     */
    fun setScreenLandscape(showStatusBar: Boolean) {
        (mView.context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        (mView.context as Activity).runOnUiThread(Runnable {
            mTitleBar.hide()
            if (!showStatusBar) {
                (mView.context as Activity).window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                (mView.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        })
    }

    /**
     * Undoes setScreenLandscape: portrait orientation, title bar shown and fullscreen cleared.
     */
    fun setScreenPortrait() {
        (mView.context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (mView.context as Activity).runOnUiThread(Runnable {
            mTitleBar.show()
            (mView.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        })

    }

    /**
     * Turns local network broadcasts into the page event onNetworkStatusChange.
     */
    inner class LocalNetworkStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.i(1, "onNetworkChange")
            intent?.let {
                if (it.action == "com.dravibex.localNetBroadcast")
                    intent?.let {
                        // Only "none" counts as disconnected; any other value, including null when
                        // the extra is missing, gives isConnected true. For example, "wifi" gives
                        // isConnected true and networkType "wifi".
                        val state = it.getStringExtra("networkState")
                        val data = ResHelper.create()
                                .put("isConnected", state != "none")
                                .put("networkType", state)
                                .JsonStr()
                        triggerWebEvent("onNetworkStatusChange", data)
                    }
            }

        }
    }

    companion object{
        /**
         * Always starts PageActivity with isMultiplex true. ssoUrl is added only when non-empty,
         * tenantId only when positive, and title only when the app bean has a name. appId is added
         * even when null.
         */
        fun actionStart(context: Context, appsBean: AppsBean?, url: String, appId: String?, ssoUrl: String?, tenantId: Long = -1) {
            val intent = Intent(context, PageActivity::class.java)
            if (!ssoUrl.isNullOrEmpty()) {
                intent.putExtra("ssoUrl", ssoUrl)
            }
            if (tenantId > 0) {
                intent.putExtra("tenantId", tenantId)
            }
            if (appsBean?.name != null) {
                intent.putExtra("title", appsBean.name)
            }

            intent.putExtra("url", url)
            intent.putExtra("isMultiplex", true)
            intent.putExtra("appId", appId)
            context.startActivity(intent)
        }


        /**
         * Opens a page from a notification with its URL and, if positive, its tenant; flag 0 adds
         * no intent flags. No appId, title or ssoUrl are added, so onUrlValidate, or the "default"
         * fallback, sets the current app.
         */
        @JvmOverloads
        fun actionStartNotify(context: Context, notifyExtraBean: NotifyExtraBean, flag: Int = 0) {
            val intent = Intent(context, PageActivity::class.java)
            if (flag != 0) {
                intent.addFlags(flag)
            }
            if (notifyExtraBean.mTenantId > 0) {
                intent.putExtra("tenantId", notifyExtraBean.mTenantId)
            }
            intent.putExtra("isMultiplex", true)
            intent.putExtra("url", notifyExtraBean.mUrl)
            context.startActivity(intent)
        }

        /**
         * Same as the first actionStart, but requires a non-null appId and adds intent flags when
         * flag is non-zero. Because the defaulted tenantId comes before flag, skipping tenantId
         * requires naming the flag argument.
         */
        fun actionStart(context: Context, appsBean: AppsBean?, url: String, appId: String, ssoUrl: String?, tenantId: Long = -1, flag:Int) {
            val intent= Intent(context, PageActivity::class.java)
            if (flag != 0) {
                intent.addFlags(flag)
            }
            if (!ssoUrl.isNullOrEmpty()) {
                intent.putExtra("ssoUrl", ssoUrl)
            }
            if (tenantId > 0) {
                intent.putExtra("tenantId", tenantId)
            }
            if (appsBean?.name != null) {
                intent.putExtra("title", appsBean.name)
            }

            intent.putExtra("url", url)
            intent.putExtra("isMultiplex", true)
            intent.putExtra("appId", appId)
            context.startActivity(intent)
        }

    }
}
