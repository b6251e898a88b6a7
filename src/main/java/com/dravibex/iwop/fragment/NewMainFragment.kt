/*
 * Builds the home screen: onCreateView inflates the layout, creates a MainHomePresenter and an
 * UpdatePresenter with the inner MVCallBack and ViewCallback, and starts the list, notice and
 * update requests. Results arrive in those callbacks, which redraw the app and module grids from
 * AppSettingManager's stored lists, show dialogs and carry out tenant switches. Top-level helpers
 * fill each grid cell and load its icon with the cookies OkHttp holds for its URL. A receiver for
 * action.refreshApps lives from onCreateView to onDestroyView, and the EventBus subscription from
 * onStart to onStop.
 */
package com.dravibex.iwop.fragment

import android.app.Activity
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.daldenix.okhttp.OkHttpUtils
import com.daldenix.utils.DifViewUtils
import com.daldenix.utils.Logger
import com.daldenix.utils.ToastUtils
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.CommonDefine
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.activity.newMain.NewFeedbackActivity
import com.dravibex.iwop.activity.newMain.NewMainActivity
import com.dravibex.iwop.activity.newMain.NewMoreEditActivity
import com.dravibex.iwop.activity.newMain.NewScanLoginActivity
import com.dravibex.iwop.activity.newMain.NewSettingActivity
import com.dravibex.iwop.activity.newMain.NewTenantSelectedWindow
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.EventMsgSimple
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.AppPreCheckHandler
import com.dravibex.iwop.models.AppsBean
import com.dravibex.iwop.models.TenantBean
import com.dravibex.iwop.presenter.HandShakeHandler
import com.dravibex.iwop.presenter.MainHomePresenter
import com.dravibex.iwop.presenter.UpdatePresenter
import com.dravibex.iwop.utils.getTextSizeByWidth
import com.dravibex.iwop.widget.ProgressDialog
import com.dravibex.zxing_library.activity.CaptureActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.File

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * An empty icon path returns at once, even for the "-1" item. The "-1" item gets a bundled
 * drawable. Any other item has its trimmed path appended to the base URL and is loaded by Glide
 * with a Cookie header.
 */
internal fun loadAppIcon(iv: ImageView, icon: String, appId: String) {
    if (TextUtils.isEmpty(icon)) {
        return
    }
    if (appId == "-1") {
        iv.setImageResource(R.drawable.ic_new_more_icon)
    } else {
        val iconUrl: String = ApplicationIWOP.getInstance().urlBean.baseURL.toString() + icon.trim()
        Logger.i(1, "iconUrl:" + iconUrl)
        // HttpUrl.parse yields null for a URL it cannot parse; then no load starts and not even
        // the placeholder is set.
        val url = HttpUrl.parse(iconUrl)
        if (url != null) {
            val cookies = OkHttpUtils.getInstance().okHttpClient.cookieJar().loadForRequest(url)
            val cookie = cookieHeader(cookies)

            val builder = LazyHeaders.Builder()
            // With no cookies stored for the URL the header value is an empty string.
            builder.addHeader("Cookie", cookie)
            val headers = builder.build()
            val glideUrl = GlideUrl(iconUrl, headers)

            Glide.with(ApplicationIWOP.getInstance())
                    .load(glideUrl)
                    .placeholder(R.drawable.ic_new_default_icon)
                    .crossFade()
                    .into(iv)
        }
    }
}

/**
 * Joins cookies into a Cookie header value: e.g. [a=1, b=2] gives "a=1; b=2". An empty list gives
 * an empty string, because 0..-1 is an empty range.
 */
fun cookieHeader(cookies: List<Cookie>): String {
    val sb = StringBuilder()
    for (i in 0..cookies.lastIndex) {
        if (i > 0) {
            sb.append("; ")
        }
        val cookie = cookies[i]
        sb.append(cookie.name()).append('=').append(cookie.value())
    }
    return sb.toString()
}

/**
 * Fills one cell of the app grid: icon, title sized by getTextSizeByWidth with factor 1.6, tag set
 * to the item id, and a cell of the given width and that width plus 16dp in height.
 */
internal fun setAppItemView(bean: AppsBean, context: Context, width: Int, view: View) {
    val textView = view.findViewById<TextView>(R.id.item_title)
    val imageView = view.findViewById<ImageView>(R.id.item_icon)
    val icon = bean.icon
    val itemId = bean.mId
    loadAppIcon(imageView, icon, itemId)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getTextSizeByWidth(1.6f, context))
    textView.text = bean.name
    view.tag = bean.mId
    // showApps sets its own click listener right after this call, so on cells built there this
    // logging listener is replaced.
    view.setOnClickListener {
        Logger.i(CommonDefine.TAG, bean.name)
    }
    val layoutParams = FlexboxLayout.LayoutParams(width, width + DifViewUtils.dp2px(context, 16f))
    view.layoutParams = layoutParams
}

/**
 * Same as setAppItemView for the module grid, but with factor 1.4 for the title and 14dp of extra
 * height.
 */
internal fun setModulesItemView(bean: AppsBean, context: Context, width: Int, view: View) {
    val textSize = context.getTextSizeByWidth(1.4f, context)
    val textView = view.findViewById<TextView>(R.id.item_title)
    val imageView = view.findViewById<ImageView>(R.id.item_icon)
    val icon = bean.icon
    val itemId = bean.mId
    loadAppIcon(imageView, icon, itemId)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    textView.text = bean.name
    view.tag = bean.mId
    view.setOnClickListener {
        Logger.i(CommonDefine.TAG, bean.name)
    }
    view.layoutParams = FlexboxLayout.LayoutParams(width, width + DifViewUtils.dp2px(context, 14f))
}

/**
 * The home screen in NewMainActivity: tenant label and tenant sheet, the home apps and modules
 * (at most eight each, the last may be "更多"), the maintenance notice, the update and
 * reset-password prompts and the offline bar. Apps open as pages of NewMainActivity.
 */
class NewMainFragment : Fragment() {
    /**
     * Assigned first in onCreateView; the helpers and every callback class reach the context
     * through it, so none of them may run earlier.
     */
    lateinit var mView: View
    /**
     * Created on first use by showPrg; dissPrg checks isInitialized before touching it.
     */
    lateinit var mDialog: ProgressDialog
    lateinit var mTvTenant: TextView
    lateinit var mRefresh: SwipeRefreshLayout
    /**
     * Null means no tenant is chosen; TenantPickHandler compares a picked name with it and does
     * nothing when they match.
     */
    var mCurrentTenant: String? = null
    lateinit var mPresenter: MainHomePresenter
    /**
     * The last tenant sheet opened, used by getSheetViewState, hiddenSheet and
     * TenantSwitchListener.
     */
    var actionSheet: NewTenantSelectedWindow? = null
    /**
     * Set in onCreateView; NeedUpdateConfirmListener dereferences it with !!.
     */
    var mPresenterUpdate: UpdatePresenter? = null
    private lateinit var mTvOffline: View
    // true while the new portal request runs, so a 404 falls back to the old app list once
    private var mIsPortalLoading = false

    /**
     * Reloads the lists whenever an action.refreshApps broadcast arrives while the view exists.
     */
    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadApps()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_new_main, container, false)
        val ctx = mView.context
        // Both presenters must exist before the listeners below can fire and before loadApps,
        // getNotice and checkUpdate run.
        mPresenter = MainHomePresenter.create(MVCallBack())
        mPresenterUpdate = UpdatePresenter.create(ctx, ViewCallback())
        mTvTenant = mView.findViewById<View>(R.id.tv_tenant) as TextView
        mTvTenant.setOnClickListener { showTenantSheet() }
        mRefresh = mView.findViewById<View>(R.id.refresh_layout) as SwipeRefreshLayout
        mRefresh.setOnRefreshListener {
            loadApps()
            mPresenter.getNotice()
        }
        mTvOffline = mView.findViewById<View>(R.id.tv_offline)
        mTvOffline.setOnClickListener { HandShakeHandler.getInstance().handShakeWithLogin(null) }
        mView.findViewById<View>(R.id.btn_scan).setOnClickListener {
            startActivityForResult(Intent(ctx, CaptureActivity::class.java), REQUEST_SCAN)
        }
        mView.findViewById<View>(R.id.btn_feedback).setOnClickListener {
            mPresenter.getFeedbackPath(UserManager.getInstance().user.mTenantId.toString())
        }
        mView.findViewById<View>(R.id.btn_setting).setOnClickListener {
            startActivity(Intent(ctx, NewSettingActivity::class.java))
        }
        val user = UserManager.getInstance().user
        loadHead(user.mHeadImgUrl)
        // Arguments may be absent: offline then defaults to false, and the tenant name falls back
        // to the one UserManager stored.
        val isOffLine = arguments?.getBoolean("isOffLine") ?: false
        mTvOffline.visibility = if (isOffLine) View.VISIBLE else View.GONE
        updateTenant(arguments?.getString("tenantName") ?: UserManager.getInstance().tenantName)
        // Draws the stored lists at once without version checks so the grids are filled before the
        // network answers; loadApps then asks for fresh lists.
        showApps(false)
        loadApps()
        mPresenter.getNotice()
        // The reset-password prompt appears only for an online user whose account is flagged reset
        // and has a phone number; setCancelable(false) blocks back and outside touches.
        if (user.mIsReset && !isOffLine && !TextUtils.isEmpty(user.mPhone)) {
            AlertDialog.Builder(ctx).setTitle("请重置密码")
                    .setMessage("您的帐号使用的是默认密码,为了帐号安全应尽快修改,现在去修改吗?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去修改", ReLoginClickListener(this))
                    .setCancelable(false).create().show()
        }
        // the update check runs at most every 12 hours
        if (System.currentTimeMillis() - AppSettingManager.getInstance().lastUpdateNoticeTime > 43200000L) {
            mPresenterUpdate?.checkUpdate()
        }
        // The target app opens only on first creation, so a recreated fragment does not launch it
        // again, and only when pageState is 1.
        val target = arguments?.getParcelable<AppsBean>("target")
        if (savedInstanceState == null && target != null && arguments?.getInt("pageState") == 1) {
            AppPreCheckHandler().checkApp(ctx, target, object : AppPreCheckHandler.AppCheckCallback {
                override fun onTargetChecked(app: AppsBean?) {
                }

                override fun onNormalAppGo(app: AppsBean, realUrl: String?) {
                    (activity as NewMainActivity).onNormalAppGo(app, realUrl)
                }

                override fun onNormalAppGoFail(app: AppsBean?, hint: String?) {
                    ToastUtils.showToast(ctx, hint)
                }
            })
        }
        // From API 33 a runtime receiver must declare itself not exported; older versions instead
        // accept senders only if they hold the package-named permission.
        if (Build.VERSION.SDK_INT >= 33) ctx.registerReceiver(mRefreshReceiver, IntentFilter("action.refreshApps"), Context.RECEIVER_NOT_EXPORTED)
        else ctx.registerReceiver(mRefreshReceiver, IntentFilter("action.refreshApps"), ctx.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        return mView
    }

    override fun onStart() {
        super.onStart()
        // Events sent while the fragment is stopped are not received here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // Unregisters on the same context used for registering; a receiver that is not registered
        // makes unregisterReceiver throw, so this must pair with onCreateView.
        mView.context.unregisterReceiver(mRefreshReceiver)
        super.onDestroyView()
    }

    /**
     * MSG_SHOULD_LOGIN requires the host activity to be an AppBaseActivity; other statuses are
     * ignored.
     */
    @Subscribe
    fun onEvent(event: EventMsgSimple) {
        when (event.status) {
            EventMsgSimple.MSG_CONNECTED -> mTvOffline.visibility = View.GONE
            EventMsgSimple.MSG_OFFLINE -> mTvOffline.visibility = View.VISIBLE
            EventMsgSimple.MSG_SHOULD_LOGIN -> (activity as AppBaseActivity).showNeedLoginDialog()
        }
    }

    /**
     * Only an OK result for REQUEST_SCAN with a scanResult extra opens NewScanLoginActivity;
     * cancelled or empty scans are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val address = data?.getStringExtra("scanResult")
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && address != null) {
            startActivity(Intent(mView.context, NewScanLoginActivity::class.java).putExtra("address", address))
        }
    }

    /**
     * False when no sheet has been opened yet or the last one reports itself hidden.
     */
    fun getSheetViewState(): Boolean {
        return actionSheet?.mIsShow == true
    }

    fun hiddenSheet() {
        actionSheet?.hideBottomSheet()
    }

    /**
     * The flag is set before the request so that onDataFaile can tell this request failed and fall
     * back to getMethodList.
     */
    private fun loadApps() {
        mIsPortalLoading = true
        mPresenter.getNewMethodList()
    }

    /**
     * A null name shows the prompt to pick a tenant.
     */
    private fun updateTenant(tenantName: String?) {
        mCurrentTenant = tenantName
        mTvTenant.text = tenantName ?: "当前没有租户,点击选取"
    }

    /**
     * Entries that are not TenantBean are skipped, and a null stored list gives an empty sheet.
     * TenantPickHandler gets the same list, so a row position from the sheet indexes it directly.
     */
    private fun showTenantSheet() {
        val list = ArrayList<TenantBean>()
        AppSettingManager.getInstance().getTenantList(mView.context)?.forEach { if (it is TenantBean) list.add(it) }
        val sheet = NewTenantSelectedWindow(mView.context, TenantPickHandler(this, list))
        sheet.setItems(mCurrentTenant, list)
        sheet.show()
        actionSheet = sheet
    }

    /**
     * Shows the stored home apps and modules; fresh lists also fetch the module bundles they lack.
     */
    private fun showApps(isFresh: Boolean) {
        // Each cell is a quarter of the screen width less 8dp, so four fit per row; e.g. 1080 px
        // wide with dp2px giving 24 px yields 270 - 24 = 246 px.
        val width = mView.resources.displayMetrics.widthPixels / 4 - DifViewUtils.dp2px(mView.context, 8f)
        for (isApp in arrayOf(true, false)) {
            val box = mView.findViewById<View>(if (isApp) R.id.flex_apps else R.id.flex_modules) as FlexboxLayout
            box.flexWrap = FlexWrap.WRAP
            // Clearing first keeps repeated calls from stacking duplicate cells.
            box.removeAllViews()
            val list = if (isApp) AppSettingManager.getInstance().appList else AppSettingManager.getInstance().moduleList
            list?.forEach { bean ->
                val item = LayoutInflater.from(mView.context).inflate(R.layout.item_new_main_app, box, false)
                if (isApp) {
                    setAppItemView(bean, mView.context, width, item)
                } else {
                    setModulesItemView(bean, mView.context, width, item)
                }
                item.setOnClickListener { onItemClick(bean, isApp) }
                box.addView(item)
                if (isFresh) {
                    // Version checks run only for freshly fetched lists, one per item, apps and
                    // modules alike.
                    mPresenter.checkAppVersion(bean)
                }
            }
        }
    }

    private fun onItemClick(bean: AppsBean, isApp: Boolean) {
        // The "-1" item opens the edit page for its grid instead of being checked; any other item
        // shows the progress dialog until a callback calls dissPrg.
        if (bean.mId == "-1") {
            startActivity(Intent(mView.context, NewMoreEditActivity::class.java).putExtra("isApp", isApp))
            return
        }
        showPrg()
        mPresenter.checkApp(ApplicationIWOP.getContext(), bean)
    }

    /**
     * A path starting with "http" is used as is. Other paths get a prefix: one starting with "/"
     * goes after baseURL, any other after baseURL_SERPARATOR, e.g. "img/a.png" becomes
     * baseURL_SERPARATOR + "img/a.png".
     */
    private fun loadHead(path: String?) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        var url = path!!
        if (!url.startsWith("http")) {
            val info = AppSettingManager.getInstance().urlInfo
            url = if (url.startsWith("/")) info.baseURL + url else info.baseURL_SERPARATOR + url
        }
        Glide.with(ApplicationIWOP.getInstance()).load(url).listener(HeadImgLoadListener())
                .into(mView.findViewById<View>(R.id.iv_head) as ImageView)
    }

    /**
     * The isInitialized check lets callbacks call this even when mRefresh has not been assigned
     * yet, without throwing.
     */
    private fun stopRefresh() {
        if (::mRefresh.isInitialized) {
            mRefresh.isRefreshing = false
        }
    }

    /**
     * One dialog is created on first use and reused for every later app check.
     */
    private fun showPrg() {
        if (!::mDialog.isInitialized) {
            mDialog = ProgressDialog(mView.context, "加载中")
            mDialog.setMsg("认证应用中...")
        }
        mDialog.show()
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so callbacks can call it
     * unconditionally.
     */
    private fun dissPrg() {
        if (::mDialog.isInitialized && mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    /**
     * Appends each param as a query parameter to the app URL, then tries the custom action
     * i.dravibex.vip and, if no activity handles it, ACTION_VIEW with the same URI. When neither
     * resolves, a toast asks the user to install the app.
     */
    private fun openStandaloneApp(bean: AppsBean, params: Map<String, String>?) {
        val builder = Uri.parse(bean.url).buildUpon()
        params?.forEach { builder.appendQueryParameter(it.key, it.value) }
        val intent = Intent("i.dravibex.vip", builder.build())
        val pm = mView.context.packageManager
        if (intent.resolveActivity(pm) == null) {
            intent.action = Intent.ACTION_VIEW
        }
        if (intent.resolveActivity(pm) != null) {
            startActivity(intent)
        } else {
            ToastUtils.showToast(mView.context, "应用未安装,请安装应用后重试!")
        }
    }

    /**
     * Receives MainHomePresenter results: list results stop the refresh spinner, and app-check and
     * tenant results dismiss the progress dialog.
     */
    inner class MVCallBack : MainHomePresenter.MainHomeViewCallback {
        /**
         * Gives listener classes outside the fragment a way back to it.
         */
        val fragment: NewMainFragment get() = this@NewMainFragment

        override fun onFeedbackPath(url: String?) {
            startActivity(Intent(mView.context, NewFeedbackActivity::class.java).putExtra("feedback_url", url))
        }

        /**
         * The passed lists are not read; the grids are redrawn from AppSettingManager with version
         * checks.
         */
        override fun onDataGet(list: MutableList<AppsBean>?) {
            stopRefresh()
            showApps(true)
        }

        override fun onDataGet(defApps: MutableList<AppsBean>?, userApps: MutableList<AppsBean>?,
                               defModuldes: MutableList<AppsBean>?, userModules: MutableList<AppsBean>?) {
            // Cleared on success so that a later failure is not taken for a failed portal request.
            mIsPortalLoading = false
            stopRefresh()
            showApps(true)
        }

        override fun onNetConnected() {
            mTvOffline.visibility = View.GONE
        }

        override fun onOffline() {
            stopRefresh()
            mTvOffline.visibility = View.VISIBLE
            // Offline, the stored lists are shown without version checks.
            showApps(false)
        }

        override fun onReLogin(msg: String?) {
            stopRefresh()
        }

        override fun onSessionCheckFailed() {
            stopRefresh()
        }

        override fun onDataFaile(msg: String?) {
            stopRefresh()
            // an old server has no portal (404): its plain app list is used
            if (mIsPortalLoading && AppSettingManager.getInstance().oldServiceState) {
                mPresenter.getMethodList()
            }
            // Cleared after the fallback so that a failure of getMethodList does not start it
            // again.
            mIsPortalLoading = false
        }

        override fun onNoticeGet(title: String?, message: String?) {
            // A notice without title and message shows no dialog. One with a title but no message
            // shows a 查看 button that does nothing, since NoticeDialogClickListener needs the
            // message.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                return
            }
            AlertDialog.Builder(mView.context).setTitle(title).setMessage(message)
                    .setPositiveButton("查看", NoticeDialogClickListener(this, message, title))
                    .setNegativeButton("关闭", null).create().show()
        }

        /**
         * After a successful switch the new name is stored and shown, and the lists are reloaded
         * for that tenant.
         */
        override fun onTenantChanged(name: String?) {
            dissPrg()
            ToastUtils.showToast(mView.context, "切换工作空间成功")
            UserManager.getInstance().saveTenantName(name)
            updateTenant(name)
            loadApps()
        }

        override fun onTenantChangeFailed(code: Int, message: String?) {
            dissPrg()
            ToastUtils.showToast(mView.context, "切换租户失败,请稍后重试")
        }

        override fun onStandAloneAppGo(appsBean: AppsBean, elements: MutableMap<String, String>?) {
            dissPrg()
            openStandaloneApp(appsBean, elements)
        }

        override fun onAppDownloadStart(appID: String?) {
            Logger.i(1, "downloadStart:" + appID)
        }

        override fun onAppDownloadError(appID: String?, msg: String?) {
            Logger.i(1, "downloadErr:" + appID, msg)
        }

        override fun onAppDownloaded(appID: String?, version: String?) {
            Logger.i(1, "downloaded:" + appID, version)
        }

        /**
         * Requires the host activity to be NewMainActivity.
         */
        override fun onNormalAppGo(appsBean: AppsBean, url: String?) {
            dissPrg()
            (activity as NewMainActivity).onNormalAppGo(appsBean, url)
        }

        override fun onAppQueryFailed(msg: String?) {
            dissPrg()
            ToastUtils.showToast(mView.context, msg)
        }

        /**
         * A null message closes the dialog without a toast.
         */
        override fun onNormalAppGoFail(appsBean: AppsBean?, msg: String?) {
            dissPrg()
            if (msg != null) {
                ToastUtils.showToast(mView.context, msg)
            }
        }
    }

    /**
     * Handles UpdatePresenter results; only onNeedUpdate does anything visible, the rest log or
     * are empty.
     */
    inner class ViewCallback : UpdatePresenter.UpdateViewCallback {
        val fragment: NewMainFragment get() = this@NewMainFragment

        override fun onNeedUpdate(url: String?, newVersion: String?, msg: String?, marketPackage: String?) {
            // The dialog needs the view context of an attached fragment, so a result that arrives
            // after detach is dropped.
            if (!isAdded) {
                return
            }
            val dialog = AlertDialog.Builder(mView.context).setTitle("发现新版本:" + newVersion).setMessage(msg)
                    .setPositiveButton("去更新", NeedUpdateConfirmListener(this, marketPackage))
                    .setNegativeButton("不了", NeedUpdateDismissListener(this)).create()
            // Back or an outside touch reaches NeedUpdateCancelListener; both it and the 不了 button
            // report onNoNeedUpdate.
            dialog.setOnCancelListener(NeedUpdateCancelListener(this))
            dialog.show()
        }

        override fun onNoNeedUpdate() {
            Logger.i(1, "noNeedUpdate")
        }

        override fun onProgressUpdate(progress: Float) {
        }

        override fun onDownloaded(file: File?) {
        }

        override fun onChecking() {
        }

        override fun onDownloadFailed() {
        }

        override fun onDownloadCancel() {
        }
    }

    companion object {
        /**
         * Request code for the scanner, matched in onActivityResult.
         */
        private const val REQUEST_SCAN = 3001
    }
}
