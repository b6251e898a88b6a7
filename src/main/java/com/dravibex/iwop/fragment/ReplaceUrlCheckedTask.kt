/*
 * When run, clears the progress popup and records the new URL on the current app. It then opens a
 * new page for that URL with the current app id and this fragment's SSO URL, and closes the
 * current page.
 */
package com.dravibex.iwop.fragment

import android.view.ViewGroup
import com.dravibex.iwop.R
import com.dravibex.iwop.general.AppSettingManager

internal class ReplaceUrlCheckedTask(
    private val callback: NewPageFragment.ViewCallback,
    private val url: String
) : Runnable {

    override fun run() {
        callback.fragment.mPopupHelper.clearPopup(callback.fragment.mView.findViewById<ViewGroup>(R.id.progress_box))

        val instance = AppSettingManager.getInstance()
        val currentApp = instance.currentApp
        // If no app is current, the URL is not stored, but it is still passed on to `actionStart`
        // below.
        currentApp?.url = url

        NewPageFragment.actionStart(
            callback.fragment.mView.context,
            currentApp,
            url,
            AppSettingManager.getInstance().currentAppId,
            callback.fragment.mSSOUrl,
            -1L
        )
        // The page closes only after the new page is started, because the fragment's view context
        // is used above.
        callback.fragment.closePage()
    }
}
