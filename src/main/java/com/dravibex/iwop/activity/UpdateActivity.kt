/*
 * Runs an app-update screen as a small state machine. The integer mState holds one of the seven
 * STATE_ constants, and that value decides both how the single action button is labelled and what
 * pressing it does. UpdatePresenter checks for updates, downloads and installs. It reports back
 * through the inner ViewCallback, which stores the URL, the market package or the downloaded file
 * and then moves the state. Every state change is followed by checkState, so the progress bar,
 * message and button text stay in line with mState.
 */
package com.dravibex.iwop.activity

import android.app.Activity
import android.content.Intent
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.dravibex.iwop.R
import com.dravibex.iwop.presenter.UpdatePresenter
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.toast
import com.dravibex.iwop.utils.visible
import java.io.File

class UpdateActivity : AppBaseActivity() {

    /**
     * Starts at 0, which matches no branch, so checkState and the button do nothing until initVar
     * sets STATE_CHECKING.
     */
    var mState: Int = 0


    /**
     * Only onNeedUpdate sets this and mMarketPkg, and both go unchanged to goUpdate for the first
     * download and for every retry.
     */
    private var mUrl: String? = null
    private var mMarketPkg: String? = null

    private lateinit var mBtnGo: Button
    private lateinit var mPrg: ProgressBar
    private lateinit var mTvUpTitle: TextView
    private lateinit var mTvUpContent: TextView
    private lateinit var mTvMsg: TextView

    /**
     * Set by onDownloaded and cleared on cancel or failure. The install branch checks that it is
     * non-null and still exists before using it.
     */
    private var mFile: File? = null

    private lateinit var mPresenter: UpdatePresenter


    override fun initVar() {
        mPresenter = UpdatePresenter.create(mContext, ViewCallback())
        mState = STATE_CHECKING
    }

    override fun initView() {
        setSystemBarTranslucent(false, false, false, 0)
        setContentView(R.layout.activity_update)
        initTitleSecondary("检查更新").run {
            setFit(true)
            disableBg()
        }

        findViewById<TextView>(R.id.tv_current_version)?.text = "当前版本:2.0.14"
        mTvUpTitle = findViewById(R.id.tv_new_v_title)
        mTvUpContent = findViewById(R.id.tv_new_v_content)
        mTvMsg = findViewById(R.id.tv_update_msg)
        mPrg = findViewById(R.id.progress)
        mBtnGo = findViewById(R.id.btn_state_go)
        mBtnGo.setOnClickListener(ClickBtnGo())
        findViewById<View>(R.id.btn_web_update).setOnClickListener(ClickBtnGoWeb())
        setDarkNavigationIcon(true, ContextCompat.getColor(mContext, R.color.colorTitleBg))
        // Draws the STATE_CHECKING views before loadData starts the first check.
        checkState()
    }

    override fun loadData() {
        mPresenter.checkUpdate()
    }

    //检查Btn显示状态
    private fun checkState() {
        when (mState) {
            STATE_CHECKING -> setupStateViews(null, "正在检查新版本...", "检查")
            STATE_GOT_NEW -> setupStateViews(null, "", "立即更新")
            STATE_NO_NEW -> setupStateViews(null, "", "重新检查")
            STATE_CHECK_FAIL -> setupStateViews(null, "检查新版本失败,请重试", "重新检查")
            STATE_DOWNLOADING -> setupStateViews(mPrg, "", "取消")
            STATE_DOWNLOAD_FAIL -> setupStateViews(null, "下载安装包失败,请重试", "重新下载")
            STATE_DOWNLOADED -> setupStateViews(mPrg, "", "安装")
        }
    }

    /**
     * Only mPrg as the view shows the progress bar; null or any other view hides it, so only the
     * downloading and downloaded states keep it visible. The message is always overwritten, so an
     * empty string clears the previous one.
     */
    private fun setupStateViews(view: View?, msg: String, btnText: String) {
        if (view == mPrg) {
            mPrg.visible()
        } else {
            mPrg.gone()
        }
        mTvMsg.text = msg
        mBtnGo.text = btnText
    }

    override fun initListener() {
    }

    override fun handleMessage(msg: Message) {

    }

    //clickGo
    private inner class ClickBtnGo : View.OnClickListener {
        override fun onClick(v: View) {
            when (mState) {
                // These three branches rerun the check and open a dialog, which onNeedUpdate or
                // onNoNeedUpdate closes.
                STATE_CHECKING -> {
                    mPresenter.checkUpdate()
                    showProgressDialog("检查新版本")
                }

                STATE_GOT_NEW -> mPresenter.goUpdate(mUrl, mMarketPkg)

                STATE_NO_NEW -> {
                    mPresenter.checkUpdate()
                    showProgressDialog("检查新版本")
                }

                STATE_CHECK_FAIL -> {
                    mPresenter.checkUpdate()
                    showProgressDialog("检查新版本")
                }

                STATE_DOWNLOADING -> mPresenter.cancel()

                STATE_DOWNLOAD_FAIL -> mPresenter.goUpdate(mUrl, mMarketPkg)

                STATE_DOWNLOADED -> {
                    // If the package is gone, the state falls back to STATE_GOT_NEW, so the next
                    // press downloads again with the stored mUrl and mMarketPkg.
                    if (mFile == null || !mFile!!.exists()) {
                        toastGo("安装包损坏或不存在,请重新下载")
                        mState = STATE_GOT_NEW
                        checkState()
                    } else {
                        mPresenter.installApk(mFile)
                    }
                }
            }
        }
    }

    private inner class ClickBtnGoWeb : View.OnClickListener {
        override fun onClick(v: View) {
            mPresenter.goWebUpdate()
        }

    }

    //UpdateViewCallback
    inner class ViewCallback : UpdatePresenter.UpdateViewCallback {
        override fun onChecking() {
            mState = STATE_CHECKING
            checkState()
        }

        override fun onNeedUpdate(url: String?, version: String?, msg: String?, market: String?) {
            if (version != null) {
                mTvUpTitle.text = "发现新版本: $version"
            }
            mTvUpContent.text = msg ?: ""
            mState = STATE_GOT_NEW
            mUrl = url
            mMarketPkg = market
            closeProgressDialog()
            checkState()
        }

        override fun onNoNeedUpdate() {
            closeProgressDialog()
            mState = STATE_NO_NEW
            checkState()
            mTvUpTitle.text = "当前版本为最新"
            mTvUpContent.text = null
        }


        override fun onProgressUpdate(progress: Float) {
            // Only the first progress event switches the state and redraws the views; later events
            // just move the bar.
            if (mState != STATE_DOWNLOADING) {
                mState = STATE_DOWNLOADING
                checkState()
            }
            // The fraction is scaled by 100, so 0.42 becomes 42.
            mPrg.progress = (progress * 100).toInt()
        }

        override fun onDownloadCancel() {
            mFile = null
            // The state returns to STATE_GOT_NEW after a 100 ms delay posted on mHandler, not at
            // once.
            mHandler.postDelayed({
                mState = STATE_GOT_NEW
                checkState()
            }, 100)
        }

        override fun onDownloaded(file: File) {
            mFile = file
            mState = STATE_DOWNLOADED
            checkState()
            // Installation starts right away. The state stays STATE_DOWNLOADED, so the button can
            // start the install again later.
            mPresenter.installApk(file)
        }

        override fun onDownloadFailed() {
            mFile = null
            mState = STATE_DOWNLOAD_FAIL
            toast("下载安装包失败,请重试")
            checkState()
        }


    }

    companion object {

        /**
         * The values 1 to 7 only need to be distinct, and 0 is none of them.
         */
        const val STATE_CHECKING = 1
        const val STATE_GOT_NEW = 2
        const val STATE_NO_NEW = 3
        const val STATE_CHECK_FAIL = 4
        const val STATE_DOWNLOADING = 5
        const val STATE_DOWNLOAD_FAIL = 6
        const val STATE_DOWNLOADED = 7

        fun actionStart(context: Activity) {
            val intent = Intent(context, UpdateActivity::class.java)
            context.startActivity(intent)
        }
    }

}
