/*
 * Runs the scan-to-login screen. It reads an "address" extra from the launching intent and shows
 * the current user's name from UserManager. When the login button is clicked, that address is
 * passed to LoginPresenter.loginInPC. The presenter reports back through ViewCallback, and only
 * the PC-login results act there: failure shows the message as a toast, and success shows it and
 * closes the screen. The login click uses mPresenter and mUrl, which are set in initVar.
 */
package com.dravibex.iwop.activity.newMain

import android.os.Message
import android.widget.TextView
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.models.TenantBean
import com.dravibex.iwop.models.UserBean
import com.dravibex.iwop.presenter.LoginPresenter
import com.dravibex.iwop.presenter.ThirdLoginPresenter

class NewScanLoginActivity:AppBaseActivity() {
    /**
     * Null when the intent has no "address" extra; it is forwarded unchanged to loginInPC.
     */
    private var mUrl: String? = null
    private lateinit var mAppLabel: TextView
    private lateinit var mServiceLabel: TextView
    private lateinit var mCancelButton: TextView
    private lateinit var mLoginButton: TextView
    private lateinit var mPresenter:LoginPresenter

    override fun handleMessage(msg: Message?) {
        TODO("Not yet implemented")
    }

    override fun initListener() {

    }

    override fun initVar() {
        // The presenter keeps this callback and reports the loginInPC result through its
        // onLoginInPC methods.
        mPresenter = LoginPresenter.create(ViewCallback())
        mUrl=intent.getStringExtra("address")
    }

    override fun initView() {
        setContentView(R.layout.activity_scan_login)
        initTitleSecondary("扫码登录")
        mAppLabel=findViewById(R.id.app_label)
        mServiceLabel=findViewById(R.id.service_label)
        val userManager=UserManager.getInstance()
        // Read once while the view is built, so a later change of user does not update this label.
        mServiceLabel.text="当前登录人 ${userManager.user.userName}"
        mLoginButton=findViewById(R.id.login_button)
        mCancelButton=findViewById(R.id.cancel_button)
        mLoginButton.setOnClickListener {
            mPresenter.loginInPC(mUrl)
        }
        mCancelButton.setOnClickListener {
           finish()
        }
    }

    override fun loadData() {
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * Implements both presenter callback interfaces, but only the two PC-login callbacks have
     * bodies; every other event is ignored on this screen.
     */
    private inner class ViewCallback : LoginPresenter.LoginViewCallback,
            ThirdLoginPresenter.ThirdLoginViewCallback {
        override fun onShouldLogin() {
        }

        override fun onAutoLogin() {
        }

        override fun onLoginFailed(status: Int, msg: String?) {
        }

        override fun onLogin() {
        }

        override fun onOffLine(msg: String) {
        }

        override fun onVerificationGot() {
        }

        override fun onVerificationGotFailed(des: String?) {
        }

        override fun onVerificationCheckFail(msg: String?) {
        }

        override fun onGetAuthFailed(msg: String) {

        }

        override fun onUserInfoGet(oldUser: UserBean, newUser: UserBean) {
        }

        override fun onLoginInPCFailed(msg: String?) {
            toastGo(msg)
        }

        override fun onLoginInPCSuccessed(msg: String?) {
            toastGo(msg)
            // Only success closes the screen; after a failure it stays open so the user can press
            // login again.
            finish()
        }

        override fun onTenantChanged(tenantName: String, tenant: TenantBean) {
        }

        override fun onAuthUrlGet(url: String) {

        }

        override fun onAuthUrlGetFailed(msg: String) {
        }

        override fun onAuthCrssgNeedBind() {

        }

        override fun onAuthWxNeedBind(flag: Int, wxData: String) {

        }
    }
}
