/*
 * Hosts one NewPageFragment for a URL, under the tag appId + url. The fragment is added only if
 * the tag is not found already. Activity results are passed on to it. Back and slide-back ask the
 * page to go back through outBack, or finish the screen when no page is found. The launchers in
 * the companion object delegate to NewPageFragment.
 */
package com.dravibex.iwop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message

import com.dravibex.iwop.R
import com.dravibex.iwop.fragment.NewPageFragment
import com.dravibex.iwop.models.AppsBean
import com.dravibex.iwop.models.NotifyExtraBean

/**
 * Shows one web page (an app or a notification link) in a NewPageFragment tagged appId + url;
 * the screen closes with the page.
 */
class PageActivity : AppBaseActivity() {
    private var mTag: String? = null

    override fun initVar() {
        // The same extras always give the same tag, which initView, onActivityResult and backPage
        // all use to find the fragment.
        mTag = intent.getStringExtra("appId") + intent.getStringExtra("url")
    }

    override fun initView() {
        setContentView(R.layout.activity_page)
        statusHandler.initNormalStatusBar(window)
        // Skips the add when a fragment with this tag is already attached, so no second copy is
        // stacked.
        if (fragmentManager.findFragmentByTag(mTag) == null) {
            val fragment = NewPageFragment()
            // A page of its own: closing it finishes this screen, and it stays out of the main
            // screen's page cache.
            val args = intent.extras ?: Bundle()
            args.putBoolean("isMultiplex", false)
            fragment.arguments = args
            fragmentManager.beginTransaction().add(R.id.page_box, fragment, mTag).commit()
        }
    }

    /**
     * Returning false leaves the status bar as statusHandler set it in initView.
     */
    override fun isAutoSetStatusBar(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the hosted page; if no page is found, nothing happens.
        fragmentManager.findFragmentByTag(mTag)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Entries on the support back stack are popped the normal way first; only then does the
        // page get the back press.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            backPage()
        }
    }

    override fun onSlideBack() {
        backPage()
    }

    /**
     * With a page, leaving is up to its outBack; finish is called only when no page is found.
     */
    private fun backPage() {
        val page = fragmentManager.findFragmentByTag(mTag) as NewPageFragment?
        if (page == null) {
            finish()
        } else {
            page.outBack()
        }
    }

    override fun initListener() {
    }

    override fun loadData() {
    }

    override fun handleMessage(msg: Message) {
    }

    companion object {
        /**
         * tenantId defaults to -1; both building and launching are left to NewPageFragment.
         */
        fun actionStart(context: Context, appsBean: AppsBean?, url: String, appId: String?, ssoUrl: String?, tenantId: Long = -1) {
            NewPageFragment.actionStart(context, appsBean, url, appId, ssoUrl, tenantId)
        }

        /**
         * Also gives Java callers a version without flag, where flag is 0.
         */
        @JvmOverloads
        fun actionStartNotify(context: Context, notifyExtraBean: NotifyExtraBean, flag: Int = 0) {
            NewPageFragment.actionStartNotify(context, notifyExtraBean, flag)
        }
    }
}
