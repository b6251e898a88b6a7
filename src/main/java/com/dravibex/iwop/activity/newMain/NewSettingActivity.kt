/*
 * Builds the settings screen as a list of text labels. getList chooses the labels from product
 * checks, whether WeChat is installed and whether the user already has a "wechat" binding. Clicks
 * are dispatched on the label text. Binding and unbinding go through AuthPresenter with a progress
 * dialog, and its callbacks update UserManager and then rebuild the list through changeData.
 * Changing the password is guarded by a flag and a server handshake. The screen also has a logout
 * confirmation and a button that opens an external page in a browser.
 */
package com.dravibex.iwop.activity.newMain

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.activity.CommonPageActivity
import com.dravibex.iwop.activity.UpdateActivity
import com.dravibex.iwop.activity.UploadActivity
import com.dravibex.iwop.activity.phone.SmsForResetActivity
import com.dravibex.iwop.adapter.ListSettingAdapter
import com.dravibex.iwop.general.ProductChecker
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.PageTaskHandler
import com.dravibex.iwop.models.UserBean
import com.dravibex.iwop.presenter.AuthPresenter
import com.dravibex.iwop.presenter.HandShakeHandler
import com.dravibex.iwop.utils.toast
import com.dravibex.iwop.widget.ProgressDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class NewSettingActivity : AppBaseActivity() {
    /**
     * Created on the first showPrg call and reused afterwards; the AuthPresenter callbacks close
     * it through dissPrg.
     */
    private var mDialogPrg: ProgressDialog? = null
    private lateinit var mListViewAdapter: ListSettingAdapter
    /**
     * The labels currently shown; changeData hands this same list to the adapter, so the click
     * position indexes the entry that was drawn.
     */
    private lateinit var mList: ArrayList<String>
    private lateinit var mListView: ListView
    private lateinit var mPresenterAuth:AuthPresenter

    override fun initListener() {
    }

    override fun initVar() {
    mPresenterAuth=AuthPresenter.create(ViewCallback())
    }

    override fun initView() {
        setContentView(R.layout.activity_new_setting)
        initTitleSecondary("设置")
        mListView=findViewById(R.id.listview)
        mListViewAdapter= ListSettingAdapter(mContext)
        mListView.adapter=mListViewAdapter
        // Matches on the label rather than the position because positions shift with state: "检查更新"
        // is at index 4 without a WeChat entry and at 5 with one. Labels whose branch is empty do
        // nothing when clicked.
        mListView.setOnItemClickListener { _, _, position, id ->
            when (mList[position]) {
                "手机号码" -> {
                }
                "离线数据" -> {
                    UploadActivity.actionStart(mContext)
                }
                "" -> {
                }
                "修改密码" -> checkSessionForPwd()
                "绑定微信" -> {
                    mPresenterAuth.bindWxAccount()
                    // The dialog stays up until onBindSuccess or onBindFail closes it.
                    showPrg("绑定微信中...")
                }
                "解除绑定微信" -> unbindWx()
                "检查更新" -> {
                    UpdateActivity.actionStart(this)
                }
                "隐私政策"->{
                    CommonPageActivity.actionStart(mContext,"https://portal.example/public/app/general_privacy_statement.html")
                }
            }
        }
        // Must run before any click, because the item listener reads mList, which only getList
        // assigns.
        changeData()
        findViewById<View>(R.id.main_my_exit).setOnClickListener(View.OnClickListener {
            if (mContext == null) {
                return@OnClickListener
            }
            val AlertDialog: AlertDialog = AlertDialog.Builder(mContext, R.style.dialogAccent)
                    .setTitle("退出登录")
                    .setMessage("确定要退出吗?")
                    .setPositiveButton("确定") { _, _ -> PageTaskHandler.getInstance().logOut(mContext) }
                    .setNegativeButton("取消", null).create()
            AlertDialog.show()
        })
        findViewById<View>(R.id.icp_btn).setOnClickListener(View.OnClickListener {
            val uri = Uri.parse("https://beian.miit.gov.cn")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Starts the browser only when some activity can handle the view intent, so devices
            // without one simply ignore the tap.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        })
    }

    /**
     * Called at setup, on restart and after a successful bind or unbind, so the WeChat entry
     * always reflects the stored user.
     */
    private fun changeData() {
        getList()
        mListViewAdapter.setDatas(mList)
        mListViewAdapter.notifyDataSetChanged()
    }

    /**
     * 根据是否绑定微信显示列表项
     */
    private fun getList() {
        // Used here only to ask whether the WeChat app is installed.
        val wxapi: IWXAPI = WXAPIFactory.createWXAPI(mContext, "aaa", true)
        // The product checks come first, so on these products no WeChat entry appears even if
        // WeChat is installed. Otherwise the install state decides whether an entry appears, and
        // the "wechat" binding decides between bind and unbind.
        if (ProductChecker.isCrPlatform() || ProductChecker.isCrtg() || ProductChecker.isCr11gcsgd()) {
            mList = arrayListOf( "手机号码", "离线数据", "", "修改密码", "检查更新",  "隐私政策")
        } else if (wxapi.isWXAppInstalled) {
            val userManager=UserManager.getInstance()
            if (userManager.user.isContainsPlatform("wechat")) {
                mList = arrayListOf( "手机号码", "离线数据", "", "修改密码", "解除绑定微信", "检查更新", "隐私政策")
            } else {
                mList = arrayListOf( "手机号码", "离线数据", "", "修改密码", "绑定微信", "检查更新",  "隐私政策")
            }
        } else {
            mList = arrayListOf( "手机号码", "离线数据", "", "修改密码", "检查更新",  "隐私政策")
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Rebuilds the list on return, because the user's binding state may have changed while
        // another screen was open.
        changeData()
    }

    /**
     * Blocks a second password check while one is pending; every exit path below clears it: no
     * phone number, handshake success or handshake failure.
     */
    private var isCheckingForPwd = false
    private fun checkSessionForPwd() {
        if (isCheckingForPwd) {
            return
        }
        isCheckingForPwd = true
        val userManager=UserManager.getInstance()
        // The reset screen is SMS-based, so the user needs a phone number on record before it can
        // open.
        if (TextUtils.isEmpty(userManager.user.mPhone)) { //手机号为空时不能修改密码
            if (mContext != null) {
                mContext.toast("您还没有设置手机号,无法修改密码")
            }
            isCheckingForPwd = false
            return
        }
        // The reset screen opens only after this login handshake reports success.
        HandShakeHandler.getInstance().handShakeWithLogin(object : HandShakeHandler.shakeResultCallback() {
            override fun onSuccess() {
                if (mContext != null) {
                    SmsForResetActivity.actionStart(mContext)
                }
                isCheckingForPwd = false
            }

            override fun onCheckFailed(isOffLine: Boolean, isNeedLogin: Boolean) {
                if (isOffLine) {
                    // Only the offline case tells the user anything; other failures are just
                    // logged.
                    blockOnOffLine()
                }
                Logger.i(1, "checkFailed", isOffLine, isNeedLogin)
                isCheckingForPwd = false
            }
        })
    }

    /**
     * 判断离线显示提示
     */
    private fun blockOnOffLine() {
        if (mContext != null) {
            mContext.toast("离线状态下不允许修改密码")
        }
    }

    private fun showPrg(msg: String?) {
        if (mContext == null) return
        // The dialog is created once with a default text, then its message is replaced on each
        // call.
        if (mDialogPrg == null) mDialogPrg = ProgressDialog(mContext,"加载中")
        mDialogPrg?.setMsg(msg)
        mDialogPrg?.show()
    }

    private fun dissPrg() {
        if (mDialogPrg!!.isShowing) {
            mDialogPrg!!.dismiss()
        }
    }

    private fun unbindWx() {
        // Unbinding is requested only after confirmation, and the progress dialog is shown once
        // the request has been sent.
        AlertDialog.Builder(mContext!!, R.style.dialogAccent)
                .setTitle("解绑微信")
                .setMessage("确定要解除绑定吗?")
                .setPositiveButton("确定") { _,_ ->
                    mPresenterAuth.unBindWx()
                    showPrg("解绑微信中...")
                }
                .setNegativeButton("取消", null).create()
                .show()
    }

    override fun handleMessage(msg: Message?) {

    }

    override fun loadData() {
    }

    private inner class ViewCallback : AuthPresenter.AuthViewCallback {
        override fun onUnBindFail(msg: String) {
            if (mContext != null) {
                mContext.toast("解绑失败:$msg")
            }
            dissPrg()
        }

        override fun onUnBindSuccess(platform: String, msg: String) {
            if (mContext != null) {
                mContext.toast("解绑成功!")
            }
           // Removes the platform's binding from the stored user, so the following changeData
           // turns the entry back into "绑定微信".
           val userManager=UserManager.getInstance()
            userManager.update()
                    .removeBindInfo(platform)
                    .apply()
            changeData()
            dissPrg()
        }

        override fun onBindFail(msg: String) {
            // A failed bind only closes the dialog and shows no message.
            dissPrg()
        }

        override fun onBindSuccess(platform: String, id: String, headUrl: String, bindInfo: List<UserBean.BindInfo>?) {
            if (mContext != null) {
                mContext.toast("绑定微信成功")
            }
            val userManager=UserManager.getInstance()
            // Stores the returned binding list and avatar URL, so the following changeData turns
            // the entry into "解除绑定微信".
            userManager.update()
                    .bindInfoList(bindInfo)
                    .headUrl(headUrl)
                    .apply()
            changeData()
            dissPrg()
        }

    }
}
