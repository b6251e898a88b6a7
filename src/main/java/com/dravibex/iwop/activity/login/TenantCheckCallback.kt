package com.dravibex.iwop.activity.login

import com.dravibex.iwop.activity.newMain.NewMainActivity
import com.dravibex.iwop.handler.AppPreCheckHandler
import com.dravibex.iwop.models.AppsBean

/**
 * After login, opens the main screen with the tenant name and the app to open first (or none),
 * and closes the login screen.
 */
internal class TenantCheckCallback(private val callback: LoginActivity.ViewCallback,
                                   private val tenantName: String?) : AppPreCheckHandler.AppCheckCallback {
    /**
     * app may be null; then the main screen opens with no app.
     */
    override fun onTargetChecked(app: AppsBean?) {
        val activity = callback.activity
        // Closes the progress dialog before leaving. Finishing the login screen keeps back from
        // returning to it.
        activity.closeProgressDialog()
        NewMainActivity.actionStartSingle(activity, false, tenantName, app)
        activity.finish()
    }
}
