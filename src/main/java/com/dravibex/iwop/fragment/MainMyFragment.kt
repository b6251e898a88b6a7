/*
 * Shows the signed-in user's account page: the masked phone number, password change, WeChat bind
 * and unbind, uploads, the slider border switch, logout, the update check and the privacy page.
 * onCreateView creates the AuthPresenter first, then inflates and wires the views. Bind and unbind
 * results come back through the inner ViewCallback, which updates UserManager, dismisses the
 * shared progress dialog and re-runs checkUnbindView. onResume refreshes the upload caption and
 * the bind rows.
 */
package com.dravibex.iwop.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.boxing.model.entity.BaseMedia
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.CommonPageActivity
import com.dravibex.iwop.activity.UpdateActivity
import com.dravibex.iwop.activity.UploadActivity
import com.dravibex.iwop.activity.phone.SmsForResetActivity
import com.dravibex.iwop.general.ProductChecker
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.MyFragmentListener
import com.dravibex.iwop.handler.PageTaskHandler
import com.dravibex.iwop.models.UserBean
import com.dravibex.iwop.presenter.AuthPresenter
import com.dravibex.iwop.presenter.HandShakeHandler
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.toast
import com.dravibex.iwop.utils.visible
import com.dravibex.iwop.widget.ProgressDialog
import com.dravibex.iwop.widget.slide.SliderConfigManager
import com.dravibex.iwop.widget.slide.SliderContainer
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File

/**
 * Implements IMainFragment, but its onReLogin does nothing here.
 */
class MainMyFragment : Fragment(), IMainFragment {

    /**
     * Set in onAttach only when the host activity implements MyFragmentListener, so showHead and
     * ClickHeadImg require such a host.
     */
    private lateinit var mListener: MyFragmentListener
    /**
     * Assigned in onCreateView; setTaskState and the callbacks read it, so they must run after the
     * view exists.
     */
    lateinit var mView: View
    private lateinit var mViewBindWechat: View
    private lateinit var mViewUnbind: View

    private lateinit var mPresenterAuth: AuthPresenter

    /**
     * Created the first time showPrg runs and then reused for every later message.
     */
    private var mDialogPrg: ProgressDialog? = null

    // Guards against starting a second password check while one is running
    private var isCheckingForPwd = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MyFragmentListener) {
            mListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The presenter is created before any listener is wired, so a click can never reach an
        // uninitialized mPresenterAuth.
        initVar()
        mView = inflater.inflate(R.layout.fragment_sections_main_my, container, false)
        initView(mView)
        return mView
    }

    override fun onResume() {
        super.onResume()
        // Re-reading settings and bind state here shows changes made on other screens when the
        // user returns.
        setTaskState()
        checkUnbindView()
    }

    private fun initVar() {
        mPresenterAuth = AuthPresenter.create(ViewCallback())
    }

    private fun initView(view: View) {
        val user = UserManager.getInstance().user
        val tv_phone_content = view.findViewById<View>(R.id.tv_phone_content) as TextView
        tv_phone_content.text = user.phoneWithX

        mView.findViewById<View>(R.id.main_my_phone).setOnClickListener { }

        mView.findViewById<View>(R.id.main_my_pass).setOnClickListener { checkSessionForPwd() }

        mViewUnbind = mView.findViewById(R.id.main_unbind_wechat)
        mViewUnbind.setOnClickListener { unbindWx() }
        mViewBindWechat = mView.findViewById(R.id.main_bind_wechat)
        mViewBindWechat.setOnClickListener {
            mPresenterAuth.bindWxAccount()
            showPrg("绑定微信中...")
        }

        mView.findViewById<View>(R.id.main_my_uploads).setOnClickListener {
            UploadActivity.actionStart(activity)
        }

        val switch_white_slider = mView.findViewById<View>(R.id.switch_white_slider) as SwitchCompat
        // The switch starts checked when the stored border color is nonzero; each toggle is passed
        // on to SliderContainer.setWhite.
        switch_white_slider.isChecked = SliderConfigManager.getInstance().getConfig(activity).mColorBorder != 0
        switch_white_slider.setOnCheckedChangeListener { _, b ->
            SliderContainer.setWhite(activity, b)
        }

        mView.findViewById<View>(R.id.main_my_exit).setOnClickListener {

            val atv = activity
            if (atv != null) {
                AlertDialog.Builder(atv, R.style.dialogAccent).setTitle("退出登录").setMessage("确定要退出吗?")
                        .setPositiveButton("确定") { _, _ ->
                            PageTaskHandler.getInstance().logOut(activity)
                        }.setNegativeButton("取消", null).create().show()
            }
        }
        // Fills the upload caption before the first onResume also does so.
        setTaskState()

        mView.findViewById<View>(R.id.main_check_update).setOnClickListener { UpdateActivity.actionStart(activity!!) }
        mView.findViewById<View>(R.id.main_private_policy).setOnClickListener { CommonPageActivity.actionStart(context!!, "https://privacy.example/general_privacy_statement.html") }
    }

    private fun showPrg(msg: String) {
        val ctx = context
        if (ctx != null) {
            // The dialog is built with a default message, which setMsg then replaces with the
            // caller's text.
            if (mDialogPrg == null) mDialogPrg = ProgressDialog(ctx, "加载中")
            mDialogPrg?.setMsg(msg)
            mDialogPrg?.show()
        }
    }

    private fun dissPrg() {
        // Requires showPrg to have created the dialog first; if it never did, the elvis branch
        // throws NullPointerException.
        if (mDialogPrg?.isShowing ?: throw NullPointerException()) {
            mDialogPrg?.dismiss()
        }
    }

    private fun setTaskState() {
        val setting = UserManager.getInstance().setting
        val tv = mView.findViewById<View>(R.id.tv_upload_caption) as TextView
        // Auto-upload off gives the manual caption whatever isUploadOn3G is. Auto-upload on with
        // isUploadOn3G true gives the auto caption, and with it false gives the wifi-only caption.
        val state = if (!setting.isAutoUpload)
            "手动上传"
        else {
            if (setting.isUploadOn3G)
                "自动上传"
            else
                "自动上传,仅wifi"
        }
        tv.text = state
    }

    private fun checkSessionForPwd() {
        // A second tap while a check is in progress is ignored until a callback or an early return
        // clears the flag.
        if (isCheckingForPwd) return
        isCheckingForPwd = true

        val manager = UserManager.getInstance()
        // Without a phone number the SMS reset flow cannot run. The flag is cleared here so the
        // next tap is handled.
        if (TextUtils.isEmpty(manager.user.mPhone)) {
            val ctx = context
            if (ctx != null) toast(ctx, "您还没有设置手机号,无法修改密码")
            isCheckingForPwd = false
            return
        }

        // Both outcomes clear the flag. On success, the SMS reset screen opens only if the
        // fragment is still attached.
        HandShakeHandler.getInstance().handShakeWithLogin(object : HandShakeHandler.shakeResultCallback() {
            override fun onSuccess() {
                val atv = activity
                if (atv != null) SmsForResetActivity.actionStart(atv)
                isCheckingForPwd = false
            }

            override fun onCheckFailed(isOffLine: Boolean, isNeedLogin: Boolean) {
                // Only the offline case shows a toast; a failure that needs login is only logged.
                if (isOffLine) blockOnOffLine()
                Logger.i(1, "checkFailed" , isOffLine , isNeedLogin)
                isCheckingForPwd = false
            }
        })
    }

    private fun blockOnOffLine() {
        val ctx = context
        if (ctx != null) toast(ctx, "离线状态下不允许修改密码")
    }

    private fun unbindWx() {
        // Throws when the fragment is detached. The unbind request and its progress dialog start
        // only after the user confirms.
        val atv = activity ?: throw NullPointerException()
        AlertDialog.Builder(atv, R.style.dialogAccent).setTitle("解绑微信").setMessage("确定要解除绑定吗?")
                .setPositiveButton("确定") { _, _ ->
                    mPresenterAuth.unBindWx()
                    showPrg("解绑微信中...")
                }.setNegativeButton("取消", null).create().show()
    }

    private fun showHead(headUrl: String?) {
        // Passes the new avatar URL to the host activity through the listener.
        mListener.onAvatarUpdate(headUrl)
    }

    /**
     * Does nothing when detached; otherwise it only logs a warning when the fragment is not
     * visible.
     */
    fun checkNotifyDot() {
        if (activity == null) {
            return
        }

        if (!this.isVisible) {
            Logger.w(1, "fragment invisible")
        }
    }


    override fun onReLogin(tenantName: String, isOffLineNow: Boolean) {

    }

    /**
     * Asks the host activity to start avatar selection.
     */
    private inner class ClickHeadImg : View.OnClickListener {
        override fun onClick(v: View) {
            mListener.onChooseAvatar()
        }
    }

    private fun uploadHeadImg() {

    }

    private fun checkUnbindView() {
        // On the two products checked next, and whenever WeChat is not installed, neither row is
        // changed and both keep their layout visibility.
        val api = WXAPIFactory.createWXAPI(context, "aaa", true)
        if (ProductChecker.isCrPlatform()) return
        if (ProductChecker.isCrtg()) return
        if (api.isWXAppInstalled) {
            val manager = UserManager.getInstance()
            // Exactly one of the bind and unbind rows is shown, chosen by whether the user's bind
            // info contains the wechat platform.
            if (manager.user.isContainsPlatform("wechat")) {
                visible(mViewUnbind)
                gone(mViewBindWechat)
            } else {
                gone(mViewUnbind)
                visible(mViewBindWechat)
            }

        }
    }

    fun setSelectedImg(media: BaseMedia) {
        val path = media.path

        val file = File(path)
        // Logs the file size and the decoded bitmap's width and height.
        val bitmap = BitmapFactory.decodeFile(path)
        Logger.i(1, "file:" + file.length(), bitmap.width, bitmap.height)

    }

    inner class ViewCallback : AuthPresenter.AuthViewCallback {

        /**
         * Saves the bind list and head URL before notifying the host, then dismisses the dialog
         * and recomputes the rows from the updated user.
         */
        override fun onBindSuccess(platform: String, id: String, headUrl: String, bindInfo: List<UserBean.BindInfo>?) {
            val ctx = context
            if (ctx != null) toast(ctx, "绑定微信成功")
            UserManager.getInstance().update().bindInfoList(bindInfo).headUrl(headUrl).apply()
            showHead(headUrl)
            dissPrg()
            checkUnbindView()
        }

        override fun onBindFail(msg: String) {
            // Closes the dialog first. The toast is then posted to the view's queue and uses the
            // view's own context.
            dissPrg()
            try {
                mView.post {
                    val context = mView.context
                    if (context != null) toast(context, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onUnBindSuccess(platform: String, msg: String) {
            val ctx = context
            if (ctx != null) toast(ctx, "解绑成功!")
            // Removing the platform's bind info makes the following checkUnbindView show the bind
            // row again.
            UserManager.getInstance().update().removeBindInfo(platform).apply()
            dissPrg()
            checkUnbindView()
        }

        /**
         * Closes the dialog and shows the message; the bind rows stay as they were.
         */
        override fun onUnBindFail(msg: String) {
            val ctx = context
            if (ctx != null) toast(ctx, "解绑失败:$msg")
            dissPrg()
        }
    }
}
