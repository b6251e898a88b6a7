/*
 * Drives a login screen with three mutually exclusive panels (account and password, SMS code, and
 * auth URL) and forwards each button press to LoginPresenter or ThirdLoginPresenter, whose results
 * come back through the inner ViewCallback. The visible panel is held in mLoginState. initView
 * picks its starting value, loadData asks LoginModeCheckHandler for a mode bitmask and saves it,
 * and loadLoginMode turns the saved mask into a state and panel visibility again on every
 * onResume. On state changes the user-name and phone text are copied between the two edit boxes,
 * and both are written to the global preference on each pause. EventBus registration follows
 * onStart and onStop, so the sticky EventMsgDDCall handler runs only while the screen is started.
 */
package com.dravibex.iwop.activity.login

import android.content.Context
import android.content.Intent
import android.os.Message
import android.support.transition.Fade
import android.support.transition.TransitionManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.daldenix.utils.DifCommonUtils
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.activity.BindAccountActivity
import com.dravibex.iwop.activity.CommonPageActivity
import com.dravibex.iwop.activity.newLogin.NewForgetPasswordActivity
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.EventMsgDDCall
import com.dravibex.iwop.general.ProductChecker
import com.dravibex.iwop.general.TestHelper
import com.dravibex.iwop.handler.AppPreCheckHandler
import com.dravibex.iwop.handler.LoginModeCheckHandler
import com.dravibex.iwop.handler.VerificationBtnHandler
import com.dravibex.iwop.models.TenantBean
import com.dravibex.iwop.models.UserBean
import com.dravibex.iwop.open_id.OpenIdPageActivity
import com.dravibex.iwop.presenter.LoginPresenter
import com.dravibex.iwop.presenter.ThirdLoginPresenter
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.visible

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The click lambdas set up in initView read mPresenter and mThirdLoginPresenter, so initVar must
 * have run before any of those views can be clicked.
 */
class LoginActivity : AppBaseActivity() {

    private lateinit var mAccountLoginBox: ViewGroup
    private lateinit var mSMSLoginBox: ViewGroup

    private lateinit var mEdtUserName: EditText
    private lateinit var mEdtUserPass: EditText
    private lateinit var mBtnAccountLogin: Button
    private lateinit var mEdtPhoneNumber: EditText
    private lateinit var mEdtSMSCode: EditText
    private lateinit var mBtnSMSLogin: Button

    private lateinit var mVeriHandler: VerificationBtnHandler
    /**
     * Changed only by transitionLoginState. tranitionByState never updates it, so it moves
     * independently of mLoginState.
     */
    private var mIsSMSLogin: Boolean = false
    private lateinit var mBtnToSMS: View
    private lateinit var mBtnToACC: View

    private lateinit var mPresenter: LoginPresenter
    private lateinit var mThirdLoginPresenter: ThirdLoginPresenter
    private lateinit var mAuthLoginBox: ViewGroup
    private lateinit var mBtnAuthLogin: View

    private val STATE_LOGIN_SMS = 1
    private val STATE_LOGIN_ACCOUNT = 2
    private val STATE_LOGIN_AUTH = 3
    /**
     * Stays 0 until initView sets it. A value of 0 matches no STATE constant, and transViewByState
     * would then hide all three panels.
     */
    private var mLoginState: Int = 0

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the event is sticky, it is delivered on register even if it was posted earlier. It
     * is acted on only if it is under 1000 ms old: posted at t and received at t+1200, it is
     * dropped. It is removed in every case, so the next onStart does not deliver it again.
     */
    @Subscribe(sticky = true)
    fun onMsgCallSticky(event: EventMsgDDCall) {
        if (System.currentTimeMillis() - event.timestamp < 1000) {
            if (event.msg.isNotEmpty()) {
                mPresenter.loginDDCode(event.msg)
            }
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun initVar() {
        // Each presenter gets its own ViewCallback instance. Both instances act on this activity.
        mPresenter = LoginPresenter.create(ViewCallback())
        mThirdLoginPresenter = ThirdLoginPresenter(ViewCallback())
    }

    override fun initView() {
        setContentView(R.layout.activity_sections_login)

        mAccountLoginBox = findViewById(R.id.c_layout_account_login)
        mEdtUserName = findViewById(R.id.edt_user_name)
        mEdtUserPass = findViewById(R.id.edt_user_pwd)
        mBtnAccountLogin = findViewById(R.id.btn_account_login)

        mSMSLoginBox = findViewById(R.id.c_layout_sms_login)
        mEdtPhoneNumber = findViewById(R.id.edt_phone_num)
        mEdtSMSCode = findViewById(R.id.edt_verification_code)
        mBtnSMSLogin = findViewById(R.id.btn_sms_login)

        mAuthLoginBox = findViewById(R.id.c_layout_auth_login)
        mBtnAuthLogin = findViewById<View>(R.id.btn_auth_login)

        val tvGetVerificationCode = findViewById<TextView>(R.id.btn_get_verification_code)
        // Sends whatever is in the phone box, even if empty. A successful fetch comes back as
        // onVerificationGot, which starts the countdown on this same TextView through
        // mVeriHandler.
        tvGetVerificationCode.setOnClickListener {
            mPresenter.getVerification(mEdtPhoneNumber.text.toString())
        }
        mVeriHandler = VerificationBtnHandler.create(tvGetVerificationCode)
        mVeriHandler.setEnable(true)

        // 登录页面状态切换
        mIsSMSLogin = false
        // In auth state loadLoginMode returns before touching the panels, and only
        // tranitionByState changes mLoginState. So a Crcc build keeps the auth state for the life
        // of the activity, while the account start state is replaced by the saved mode on each
        // resume.
        mLoginState = if (ProductChecker.isCrcc()) {
            STATE_LOGIN_AUTH
        } else {
            STATE_LOGIN_ACCOUNT
        }
        mBtnToSMS = findViewById<View>(R.id.btn_to_sms_login)
        // Both toggle buttons call the same flip. Which box appears depends only on mIsSMSLogin,
        // not on which button was pressed.
        mBtnToSMS.setOnClickListener {
            transitionLoginState()
        }
        mBtnToACC = findViewById<View>(R.id.btn_to_account_login)
        mBtnToACC.setOnClickListener {
            transitionLoginState()
        }

        findViewById<View>(R.id.btn_set_private_cloud).setOnClickListener {
            CommonUtils.startActivity(this@LoginActivity, ModServerActivity::class.java, null)
        }

        mBtnAccountLogin.setOnClickListener {
            // This dialog stays open until a callback such as onLoginFailed or onShouldLogin
            // closes it.
            showProgressDialog("登录中...")
            mPresenter.login(
                mEdtUserName.text.toString(),
                mEdtUserPass.text.toString()
            )
        }
        mBtnSMSLogin.setOnClickListener {
            showProgressDialog("登录中...")
            mPresenter.loginWithVerification(
                mEdtPhoneNumber.text.toString(),
                mEdtSMSCode.text.toString()
            )
        }

        // This finds the same view as mBtnAuthLogin. A fetched URL arrives in onAuthUrlGet and
        // opens OpenIdPageActivity.
        val btnAuthLogin = findViewById<View>(R.id.btn_auth_login)
        btnAuthLogin.setOnClickListener {
            mPresenter.getCrssgAuthUrl()
        }

        // 钉钉登陆
        if (!mThirdLoginPresenter.isInstallDD(mContext)) {
            // The ?. calls let a layout without iv_dd_login pass without effect. The click
            // listener is still attached when the view is hidden.
            val ivDdLoginHidden = findViewById<View>(R.id.iv_dd_login)
            ivDdLoginHidden?.visibility = View.GONE
        }
        val ivDdLogin = findViewById<View>(R.id.iv_dd_login)
        ivDdLogin?.setOnClickListener { mThirdLoginPresenter.sendAuthRequest(mContext) }

        // 忘记密码
        findViewById<View>(R.id.btn_forget_password).setOnClickListener {
            CommonUtils.startActivity(this@LoginActivity, NewForgetPasswordActivity::class.java, null)
        }

        val ivLogin = findViewById<View>(R.id.iv_login)
        // The outline and clipping are applied only when ProductChecker.isCrPlatform() is true.
        // Otherwise ivLogin keeps the layout's default outline.
        if (ProductChecker.isCrPlatform()) {
            val outlineProvider = IvLoginOutlineProvider()
            ivLogin.outlineProvider = outlineProvider
            ivLogin.clipToOutline = true
        }

        // 测试自动登录处理
        val helper = TestHelper.create()
        helper.setAutoLogin(ivLogin, mEdtUserName, mEdtUserPass)

        findViewById<View>(R.id.iv_wechat_login).setOnClickListener {
            // The dialog is closed by onAuthWxNeedBind or by one of the failure callbacks.
            showProgressDialog("微信登录中...")
            mPresenter.getWechatAuth()
        }

        findViewById<View>(R.id.btn_privace).setOnClickListener {
            CommonPageActivity.actionStart(
                mContext, "https://docs.example/public/app/general_privacy_statement.html"
            )
        }
    }

    override fun loadData() {
        // The callback stores the checked mode before calling loadLoginMode, which reads it back
        // from AppSettingManager rather than from the argument.
        LoginModeCheckHandler().checkLoginMode(
            object : LoginModeCheckHandler.LoginModeCheckCallback {
                override fun onLoginModeCheck(loginMode: Int) {
                    AppSettingManager.getInstance().saveLoginMode(loginMode)
                    loadLoginMode()
                }
            }
        )
    }

    override fun handleMessage(msg: Message) {
    }

    override fun initListener() {
    }

    // 隐藏输入法
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When a view has focus, the touch only hides the keyboard, returns the hide result and
        // skips super.onTouchEvent.
        return if (this.currentFocus != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun onResume() {
        // This runs before super.onResume on every resume, so text typed in the user-name box is
        // replaced by the stored account each time.
        loadPreference()
        super.onResume()
    }

    override fun onPause() {
        savePreference()
        super.onPause()
    }

    /**
     * The SMS branch applies only after an earlier loadLoginMode has already chosen SMS state. In
     * that case a stored account that passes isPhoneNumber also fills the phone box. loadLoginMode
     * then runs at the end and may copy the phone text back into the user name.
     */
    private fun loadPreference() {
        // 加载账户
        mEdtUserName.setText(CommonUtils.getGlobalPreference().account)
        if (mLoginState == STATE_LOGIN_SMS) {
            if (CommonUtils.isPhoneNumber(mEdtUserName.text.toString())) {
                mEdtPhoneNumber.setText(mEdtUserName.text)
            }
        }

        mBtnAccountLogin.text = "登录"
        mBtnSMSLogin.text = "登录"

        // 动态登陆状态控制
        loadLoginMode()
    }

    private fun loadLoginMode() {
        val loginMode = AppSettingManager.getInstance().loginMode
        // A negative stored mode is treated as not yet known, and the panels are left as they are.
        if (loginMode < 0) {
            return
        }
        // 处理电信特殊环境
        if (mLoginState == STATE_LOGIN_AUTH) {
            return
        }
        // Bit 2 flags account (password) login and bit 4 flags SMS login, as LoginModeCheckHandler
        // sets them. For example, mode 6 sets both, and mode 4 sets only the SMS bit.
        val isAccountMode = (loginMode and 2) > 0
        val isSMSMode = (loginMode and 4) > 0
        // The toggle buttons are shown only when both bits are set. For example, mode 6 shows
        // them, while modes 2, 4 and 0 hide them, since a single login kind or none leaves nothing
        // to switch to.
        if (isSMSMode == isAccountMode) {
            if (isSMSMode || isAccountMode) {
                visible(mBtnToSMS)
                visible(mBtnToACC)
            } else {
                gone(mBtnToSMS)
                gone(mBtnToACC)
            }
        } else {
            gone(mBtnToSMS)
            gone(mBtnToACC)
        }
        // When the account bit is set this shows the account state, otherwise the SMS state. A
        // mode with neither bit lands in SMS state.
        if (isAccountMode) {
            tranitionByState(STATE_LOGIN_ACCOUNT)
        } else {
            tranitionByState(STATE_LOGIN_SMS)
        }
    }

    /**
     * This runs on every onPause, so both fields are written even when the user did not change
     * them.
     */
    private fun savePreference() {
        // 保存账户名，验证码登陆基于用户名处理
        CommonUtils.getGlobalPreference().account = mEdtUserName.text.toString()
        CommonUtils.getGlobalPreference().phone = mEdtPhoneNumber.text.toString()
        CommonUtils.saveGlobalPreference()
    }

    /**
     * mLoginState is set first because transViewByState reads it rather than the argument. SMS
     * state copies a non-empty phone into the user name, auth state copies a non-empty user name
     * into the phone box, and account state copies nothing. Only SMS state animates.
     */
    private fun tranitionByState(stat: Int) {
        mLoginState = stat
        var isAnimEnable = false

        if (stat == STATE_LOGIN_ACCOUNT) {
            isAnimEnable = false
        } else if (stat == STATE_LOGIN_SMS) {
            isAnimEnable = true
            if (!TextUtils.isEmpty(mEdtPhoneNumber.text)) {
                mEdtUserName.setText(mEdtPhoneNumber.text)
            }
        } else if (stat == STATE_LOGIN_AUTH
        ) {
            if (!TextUtils.isEmpty(mEdtUserName.text)) {
                mEdtPhoneNumber.setText(mEdtUserName.text)
            }
        }

        transViewByState(isAnimEnable)
    }

    /**
     * With animation on, the account login button is disabled for 300 ms and a 300 ms fade is
     * started on the panels' parent before any visibility changes, so the fade covers them. At
     * most one of the three boxes ends up visible, the one matching mLoginState.
     */
    private fun transViewByState(isAnimEnable: Boolean) {
        if (isAnimEnable) {
            DifCommonUtils.disableViewForSeconds(mBtnAccountLogin, 300)
            val fade = Fade()
            fade.startDelay = 0
            fade.duration = 300
            var parentView = mAccountLoginBox.parent as ViewGroup
            TransitionManager.beginDelayedTransition(parentView, fade)
        }
        mAccountLoginBox.setVisibility(
            if (mLoginState == STATE_LOGIN_ACCOUNT) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
        mSMSLoginBox.setVisibility(
            if (mLoginState == STATE_LOGIN_SMS) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
        mAuthLoginBox.setVisibility(
            if (mLoginState == STATE_LOGIN_AUTH) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
    }

    /**
     * This flips only between the account and SMS boxes and leaves the auth box and mLoginState
     * unchanged. Switching to SMS copies a non-empty phone into the user name, and switching back
     * copies a non-empty user name into the phone box. The text is copied before the fade starts.
     */
    private fun transitionLoginState() {
        mIsSMSLogin = !mIsSMSLogin
        val vie = if (mIsSMSLogin) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val vie2 = if (mIsSMSLogin) {
            View.GONE
        } else {
            View.VISIBLE
        }
        if (mIsSMSLogin) {
            if (!TextUtils.isEmpty(mEdtPhoneNumber.text)) {
                mEdtUserName.setText(mEdtPhoneNumber.text)
            }
        } else {
            if (!TextUtils.isEmpty(mEdtUserName.text)) {
                mEdtPhoneNumber.setText(mEdtUserName.text)
            }
        }
        DifCommonUtils.disableViewForSeconds(mBtnAccountLogin, 300)
        val fade = Fade()
        fade.startDelay = 0
        fade.duration = 300
        var parentView = mAccountLoginBox.parent as ViewGroup
        TransitionManager.beginDelayedTransition(parentView, fade)
        mAccountLoginBox.setVisibility(vie2)
        // This is the same parent as before, since both changes run under the same fade.
        parentView = mAccountLoginBox.parent as ViewGroup
        TransitionManager.beginDelayedTransition(parentView, fade)
        mSMSLoginBox.setVisibility(vie)
    }

    override fun isAutoSetGio(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.i(1, "activityResult:$resultCode")
    }

    /**
     * Receives both presenters' results on this activity. Most handlers close the progress dialog
     * opened by a login or verification click before showing a toast or opening another screen.
     */
    internal inner class ViewCallback :
        LoginPresenter.LoginViewCallback, ThirdLoginPresenter.ThirdLoginViewCallback {
        val activity: LoginActivity get() = this@LoginActivity

        override fun onAutoLogin() {
            showProgressDialog("自动登录中")
        }

        override fun onShouldLogin() {
            closeProgressDialog()
        }

        override fun onVerificationGot() {
            closeProgressDialog()
            // The dialog is closed first, and then the button's countdown starts from 60 through
            // VerificationBtnHandler.
            mVeriHandler.startCountdown(60)
        }

        override fun onVerificationGotFailed(des: String?) {
            toastGo("获取验证码失败:$des")
            closeProgressDialog()
            Logger.i(1, "获取验证码失败:$des")
        }

        override fun onVerificationCheckFail(msg: String?) {
            closeProgressDialog()
            toastGo(msg)
        }

        override fun onLoginFailed(status: Int, msg: String?) {
            closeProgressDialog()
            // A null message falls back to the generic retry text, so the toast never shows a
            // literal null.
            val msgNew = msg ?: "请重试"
            toastGo("登录失败:$msgNew")
        }

        override fun onLoginInPCSuccessed(msg: String?) {
            TODO("Not yet implemented")
        }

        override fun onLoginInPCFailed(msg: String?) {
            TODO("Not yet implemented")
        }

        override fun onGetAuthFailed(msg: String) {
            closeProgressDialog()
            toastGo(msg)
        }

        override fun onLogin() {
            TODO("Not yet implemented")
        }

        override fun onOffLine(msg: String) {
        }

        override fun onUserInfoGet(oldUser: UserBean, newUser: UserBean) {
        }

        override fun onAuthWxNeedBind(flag: Int, wxData: String) {
            closeProgressDialog()
            BindAccountActivity.actionStart(mContext, flag, wxData)
        }

        override fun onTenantChanged(tenantName: String?, tenant: TenantBean?) {
            // The tenant name and this callback travel to AppPreCheckHandler inside a
            // TenantCheckCallback. The activity does nothing further here.
            AppPreCheckHandler().getMethodList(
                tenant,
                TenantCheckCallback(this, tenantName)
            )
        }

        override fun onAuthUrlGet(url: String) {
            OpenIdPageActivity.actionStart(mContext, url)
        }

        override fun onAuthUrlGetFailed(msg: String) {
            toastGo("获取认证地址失败:$msg")
        }

        override fun onAuthCrssgNeedBind() {
            // An empty string is passed where onAuthWxNeedBind passes a flag and the auth data.
            BindAccountActivity.actionStart(mContext, "")
        }
    }

    /**
     * The three launchers differ only in intent flags. The first adds none. The second uses
     * FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing LoginActivity in
     * the task. The third uses NEW_TASK plus CLEAR_TASK, which clears the target task before
     * starting, and NEW_TASK also lets a non-Activity context start it.
     */
    companion object {

        // 统一的启动
        @JvmStatic
        fun actionStartClear(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        fun actionStartClear1(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }

        // 启动新task登录
        @JvmStatic
        fun actionStartNewTask(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}
