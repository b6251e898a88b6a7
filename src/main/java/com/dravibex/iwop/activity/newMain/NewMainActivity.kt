/*
 * Hosts the main screen as platform fragments inside R.id.main_fragment. These are a
 * NewMainFragment tagged "main" and web pages from WebViewManager, each tagged with its app id
 * followed by its url. mCurrentFragment holds the tag of the fragment in front. onNormalAppGo sets
 * it to a page key, and the back and slide handlers reset it to "main" once the page reports it
 * was left. On the main fragment, a gesture first closes the open sheet; otherwise exiting needs a
 * second gesture within two seconds. Activity results are routed to a fragment by tag.
 */
package com.dravibex.iwop.activity.newMain

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.Parcelable

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.BoxingCrop
import com.bilibili.boxing.BoxingMediaLoader
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.config.BoxingCropOption
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.daldenix.utils.Logger
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.fragment.NewMainFragment
import com.dravibex.iwop.fragment.NewPageFragment
import com.dravibex.iwop.general.WebViewManager
import com.dravibex.iwop.handler.MyFragmentListener
import com.dravibex.iwop.handler.PageTaskHandler
import com.dravibex.iwop.image_selector.impl.BoxingGlideLoader
import com.dravibex.iwop.image_selector.impl.BoxingUcrop
import com.dravibex.iwop.models.AppsBean

import java.util.Locale

/**
 * 应用主页面
 */
class NewMainActivity : AppBaseActivity(), MyFragmentListener {
    /**
     * Holds "main" or a page key, and is first set in initView before any handler reads it.
     */
    private lateinit var mCurrentFragment: String
    /**
     * Time of the last gesture that showed the exit toast. It starts at 0, so the first gesture
     * always shows the toast.
     */
    private var exitTime = 0L
    override fun onStart() {
        super.onStart()
        Logger.i(1, "onActivityStart")
    }

    override fun initView() {
        setContentView(R.layout.activity_new_main)
        statusHandler.initNormalStatusBar(window)
        mCurrentFragment = "main"
        val bundle = Bundle()
        // Missing extras reach the fragment as false, null and 0. Both launchers below set
        // pageState to PAGE_STATE_NEW.
        bundle.putBoolean("isOffLine", intent.getBooleanExtra("isOffLine", false))
        bundle.putString("tenantName", intent.getStringExtra("tenantName"))
        bundle.putInt("pageState", intent.getIntExtra("pageState", 0))
        bundle.putParcelable("target", intent.getParcelableExtra("target"))
        val mainFragment = NewMainFragment()
        mainFragment.arguments = bundle
        // backPressed and slideBack look this tag up and cast the result to NewMainFragment.
        fragmentManager.beginTransaction().add(R.id.main_fragment, mainFragment as Fragment, "main").commit()
    }

    override fun isAutoSetStatusBar(): Boolean {
        // initView sets up the status bar itself through statusHandler.
        return false
    }

    override fun initVar() {
        ApplicationIWOP.getInstance().updateAlias()
        ApplicationIWOP.getInstance().registerNetWorkReceiver()
    }

    override fun onActivityReenter(resultCode: Int, data: Intent) {
        super.onActivityReenter(resultCode, data)
        Logger.i(551)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null ) {
            // A result without "fTag" (the image preview) goes to the page in front.
            val from = data.getStringExtra("fTag") ?: mCurrentFragment.takeIf { it != "main" }
            // Results are forwarded only when the tag names an existing fragment, and go to that
            // fragment.
            if (fragmentManager.findFragmentByTag(from) != null) {
                fragmentManager.findFragmentByTag(from).onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSlideBack() {
        slideBack()
    }

    override fun onBackPressed() {
        backPressed()
    }

    /**
     * Example: with the sheet closed, a press at time t shows the toast and records t. A second
     * press at t+1500 ms exits through super.onBackPressed, while one at t+2500 ms only shows the
     * toast again.
     */
    fun backPressed() {
        if (mCurrentFragment == "main") {
            val mainFragment:NewMainFragment = fragmentManager.findFragmentByTag("main") as NewMainFragment
            if (mainFragment.getSheetViewState()) {
                mainFragment.hiddenSheet()
                return
            }
            if (System.currentTimeMillis() - exitTime > 2000) {
                toastGo("再次点击退出程序")
                exitTime = System.currentTimeMillis()
                return
            }
            super.onBackPressed()
        } else {
            // Every tag other than "main" is cast to NewPageFragment. Only a true result from
            // outBack restores portrait from landscape and brings "main" to the front. The page
            // fragment itself is not removed here.
            val pageFragment = fragmentManager.findFragmentByTag(mCurrentFragment) as NewPageFragment
            if (pageFragment.outBack()) {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                mCurrentFragment = "main"
            }
        }
    }

    /**
     * Mirrors backPressed for slide gestures. Because both share exitTime, a back press followed
     * by a slide within two seconds also exits.
     */
    fun slideBack() {
        if (mCurrentFragment == "main") {
            val mainFragment:NewMainFragment = fragmentManager.findFragmentByTag("main") as NewMainFragment
            if (mainFragment.getSheetViewState()) {
                mainFragment.hiddenSheet()
                return
            }
            if (System.currentTimeMillis() - exitTime > 2000) {
                toastGo("再次滑动退出程序")
                exitTime = System.currentTimeMillis()
                return
            }
            super.onSlideBack()
        } else {
            val pageFragment = fragmentManager.findFragmentByTag(mCurrentFragment) as NewPageFragment
            if (pageFragment.outBack()) {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                mCurrentFragment = "main"
            }
        }
    }

    /**
     * Removes each non-null page fragment in its own transaction, then empties WebViewManager's
     * map. mCurrentFragment is not changed.
     */
    fun deleteAllPage() {
        val allPageView = WebViewManager.getInstance().allPageView
        for (value in allPageView.values) {
            if (value != null) {
                fragmentManager.beginTransaction().remove(value as Fragment).commit()
            }
        }
        WebViewManager.getInstance().removeAllPageView()
    }

    override fun loadData() {
        // A pending page task held by PageTaskHandler is resumed when data loading starts.
        if (PageTaskHandler.getInstance().hasType()) {
            PageTaskHandler.getInstance().pushGoOn(mContext)
        }
    }

    /**
     * Example: mId "a1" with url "/x" gives the key "a1/x", and a null url gives "a1null".
     */
    fun onNormalAppGo(bean: AppsBean, url: String?) {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("appId", bean.mId)
        bundle.putString("ssoUrl", bean.mSsoUrl)
        bundle.putInt("tenantId", -1)
        bundle.putBoolean("isMultiplex", true)
        bundle.putString("title", bean.name)
        val key = bean.mId + url
        // If a fragment is already attached under this tag, it is only shown. Otherwise it
        // receives the bundle and is added under that tag.
        val pageFragment = WebViewManager.getInstance().getWebPageView(key)
        if (key != null) {
            mCurrentFragment = key
            if (fragmentManager.findFragmentByTag(mCurrentFragment) != null) {
                fragmentManager.beginTransaction().setCustomAnimations(
                    R.animator.trans_push_bottom_in, R.animator.trans_push_bottom_out,
                    R.animator.trans_push_bottom_in, R.animator.trans_push_bottom_out).show(pageFragment).commit()
            } else {
                // Arguments are set only before the first add, so a reused page keeps its first
                // url and title.
                pageFragment.arguments = bundle
                fragmentManager.beginTransaction().setCustomAnimations(
                    R.animator.trans_push_bottom_in, R.animator.trans_push_bottom_out,
                    R.animator.trans_push_bottom_in, R.animator.trans_push_bottom_out).add(R.id.main_fragment, pageFragment as Fragment, mCurrentFragment).show(pageFragment).commit()
            }
        }
    }

    /**
     * Registers the image loader and crop engine before opening a single-image picker. The crop
     * result is a square of at most 1000x1000, saved to a new file in filesDir named after the
     * current millisecond.
     */
    override fun onChooseAvatar() {
        BoxingMediaLoader.getInstance().init(BoxingGlideLoader())
        BoxingCrop.getInstance().init(BoxingUcrop())
        val srcUri = Uri.Builder()
            .scheme("file")
            .appendPath(filesDir.absolutePath)
            .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
            .build()
        val config = BoxingCropOption(srcUri)
        config.aspectRatio(1f, 1f).withMaxResultSize(1000, 1000)
        val singleImgConfig = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needGif()
        singleImgConfig.withMaxCount(1).withCropOption(config)
        // The cast requires mContext to be an Activity. The result returns with request code 2048
        // through onActivityResult.
        Boxing.of(singleImgConfig).withIntent(mContext, BoxingActivity::class.java).start(mContext  as Activity, 2048)
    }

    override fun handleMessage(msg: Message) {

    }

    override fun initListener() {

    }

    override fun onAvatarUpdate(url: String) {
    }

    companion object {
        private const val PAGE_STATE_NEW = 1
        private const val PAGE_STATE_OLD = 2

        /**
         * 多窗口启动APP或跳转
         */
        fun actionStart(context: Context, isOffLine: Boolean, tenantName: String?, target: AppsBean?) {
            // Adds no task flags, so existing activities stay. target is added only when non-null.
            val intent = Intent(context, NewMainActivity::class.java)
            intent.putExtra("isOffLine", isOffLine)
            intent.putExtra("tenantName", tenantName)
            intent.putExtra("pageState", PAGE_STATE_NEW)
            if (target != null) {
                intent.putExtra("target", target as Parcelable?)
            }
            context.startActivity(intent)
        }

        /**
         * 单窗口模式启动APP或跳转
         */
        fun actionStartSingle(context: Context, isOffLine: Boolean, tenantName: String?, target: AppsBean?) {
            val intent = Intent(context, NewMainActivity::class.java)
            intent.putExtra("isOffLine", isOffLine)
            intent.putExtra("tenantName", tenantName)
            // CLEAR_TASK together with NEW_TASK clears the current task, so this screen starts as
            // the only activity in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("pageState", PAGE_STATE_NEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            if (target != null) {
                intent.putExtra("target", target as Parcelable?)
            }
            context.startActivity(intent)
        }
    }


}
