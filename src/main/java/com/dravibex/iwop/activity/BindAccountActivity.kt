/*
 * Shows a login form on a screen opened with a third-party payload in the "extra" intent extra and
 * an optional "bindChannel" int, and uses that login to bind the external account. The user signs
 * in by user name and password or by phone and SMS code through LoginPresenter. When login reports
 * a tenant, bind() picks the AuthPresenter bind call by channel; on success the screen opens
 * NewMainActivity and stores the returned bind info in UserManager. The login mode cached in
 * AppSettingManager and rechecked by LoginModeCheckHandler decides which forms and tab switches
 * are shown. The user name and phone fields are saved to the global preference on pause, and the
 * account is restored on resume.
 */
package com.dravibex.iwop.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Message
import android.support.transition.Fade
import android.support.transition.TransitionManager
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.daldenix.utils.DifCommonUtils
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.newMain.NewMainActivity
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.handler.LoginModeCheckHandler
import com.dravibex.iwop.handler.VerificationBtnHandler
import com.dravibex.iwop.models.TenantBean
import com.dravibex.iwop.models.UserBean
import com.dravibex.iwop.presenter.AuthPresenter
import com.dravibex.iwop.presenter.LoginPresenter
import com.dravibex.iwop.utils.CommonUtils
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.visible

class BindAccountActivity : AppBaseActivity(){
    companion object {
        /**
         * Starts the screen without a channel, so initView reads bindChannel as 0 and both
         * initView and bind() take their else branches, ending in bindWxAccount.
         */
        fun actionStart(context: Context, wxData: String?) {
            val intent = Intent(context, BindAccountActivity::class.java)
            intent.putExtra("extra", wxData)
            context.startActivity(intent)
        }

        @JvmStatic
        fun actionStart(context: Context, channel: Int, extra: String?) {
            val intent = Intent(context, BindAccountActivity::class.java)
            intent.putExtra("bindChannel", channel)
            intent.putExtra("extra", extra)
            context.startActivity(intent)
        }
    }

    /**
     * One inner class implements both presenters' callbacks, so either presenter can reach
     * activity state such as mTenantName and mVeriHandler; several of these events are left empty.
     */
    private inner class ViewCallback : AuthPresenter.AuthViewCallback, LoginPresenter.LoginViewCallback {
        override fun onUserInfoGet(oldUser: UserBean, newUser: UserBean) {

        }

        override fun onGetAuthFailed(msg: String) {

        }

        /**
         * Resets the tenant name that an earlier onTenantChanged may have stored, so it does not
         * linger after a failed attempt.
         */
        override fun onLoginFailed(status: Int, msg: String?) {
            closeProgressDialog()
            mTenantName = null
            toastGo("登录失败:" + msg)
        }

        override fun onLoginInPCSuccessed(msg: String?) {
            TODO("Not yet implemented")
        }

        override fun onLoginInPCFailed(msg: String?) {
            TODO("Not yet implemented")
        }

        override fun onAutoLogin() {

        }

        /**
         * Last step of the flow: opens NewMainActivity with the tenant saved in onTenantChanged.
         * When the server returns a bind list, it writes that list and headUrl to UserManager in a
         * single update-apply chain. A null list leaves the stored user unchanged.
         */
        override fun onBindSuccess(platform: String, id: String, headUrl: String, bindInfo: List<UserBean.BindInfo>?) {
            NewMainActivity.actionStartSingle(mContext, false, mTenantName, null)
            closeProgressDialog()
            toastGo("绑定成功")
            if(bindInfo !=null) {
                UserManager.getInstance().update().bindInfoList(bindInfo).headUrl(headUrl)
                    .apply()
            }
        }

        override fun onBindFail(msg: String) {
            closeProgressDialog()
            toastGo("绑定失败:"+msg)
        }

        override fun onUnBindSuccess(platform: String, msg: String) {

        }

        override fun onUnBindFail(msg: String) {

        }

        override fun onOffLine(msg: String) {

        }

        /**
         * The code request succeeded, so the get-code button's handler starts its countdown with
         * 60.
         */
        override fun onVerificationGot() {
            closeProgressDialog()
            mVeriHandler.startCountdown(60)
        }

        /**
         * Logs the reason as well as showing it, so the failure stays in the log after the toast
         * disappears.
         */
        override fun onVerificationGotFailed(des: String) {
            toastGo("获取验证码失败:"+des)
            closeProgressDialog()

            Logger.i(1, "获取验证码失败:$des")
        }

        override fun onVerificationCheckFail(msg: String) {
            closeProgressDialog()
            toastGo(msg)
        }

        /**
         * Only dismisses the progress dialog opened by a login button.
         */
        override fun onShouldLogin() {
            closeProgressDialog()
        }

        /**
         * Binding starts only once login reports a tenant. The tenant name is kept so
         * onBindSuccess can pass it on to NewMainActivity.
         */
        override fun onTenantChanged(tenantName: String?, tenant: TenantBean?) {
            mTenantName = tenantName;
            bind()
        }

        override fun onAuthWxNeedBind(flag: Int, wxData: String) {

        }
    }
    override fun handleMessage(msg: Message) {
    }

    override fun initListener() {
    }

    /**
     * Views of the account form and the SMS form. Being lateinit, they must be assigned in
     * initView before any listener or loadLoginMode uses them.
     */
    lateinit private var mEdtPhoneNumber: EditText
    lateinit private var mEdtSMSCode: EditText
    lateinit private var mSMSLoginBox: ViewGroup
    lateinit private var mAccountLoginBox: ViewGroup
    lateinit private var mEdtUserName: EditText
    lateinit private var mEdtUserPass: EditText
    lateinit private var mBtnAccountLogin: Button
    lateinit private var mBtnToSMSLogin: TextView
    lateinit private var mBtnToAccountLogin: TextView
    lateinit private var mSeePassword: ImageButton
    lateinit private var mLineToACC: View
    lateinit private var mLineToSMS: View
    /**
     * -1 means no login mode is known yet, and loadLoginMode does nothing while the value is
     * negative.
     */
    private var mLoginMode: Int = -1
    /**
     * Records which form is shown; transitionLoginState compares against it so a tap on the active
     * tab does nothing.
     */
    private var mIsSMSLogin: Boolean = false

    /**
     * Creates a separate ViewCallback for each presenter. mExtra holds the third-party payload
     * that bind() later passes to AuthPresenter.
     */
    override fun initVar() {
        mPresenterAuth = AuthPresenter.create(ViewCallback())
        mPresenterLogin = LoginPresenter.create(ViewCallback())
        mExtra = intent.getStringExtra("extra")
    }

    override fun initView() {
        setContentView(R.layout.activity_bind_account)
        initTitleSecondary("第三方登录");
        val tvTip = findViewById<TextView>(R.id.tv_bind_tip)
        // A missing extra defaults to 0, which falls to the else branch here and in bind().
        mBindChannel = intent.getIntExtra("bindChannel", 0)
        when (mBindChannel) {
            106 -> {
                tvTip.text = getString(R.string.bind_tip_crssg)
            }
            108 -> {
                tvTip.text = getString(R.string.bind_tip_DD)
            }
            else -> {
                tvTip.setText(R.string.bind_tip_wx)
            }
        }

        mAccountLoginBox = findViewById<ViewGroup>(R.id.box_login_acc)
        mEdtUserName = findViewById(R.id.edt_user_name)
        mEdtUserPass = findViewById(R.id.edt_user_pwd)
        mBtnAccountLogin = findViewById<Button>(R.id.btn_account_login)

        findViewById<Button>(R.id.btn_forget_password).visibility = View.GONE
        findViewById<Button>(R.id.btn_forget_password_no).visibility = View.GONE
        mSeePassword = findViewById(R.id.btn_cansee_password)
        mSeePassword.isSelected = false
        // Flips between the visible and web password input types. Fake bold is set again and the
        // cursor is moved to the end of the text after each switch.
        mSeePassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Logger.i(mSeePassword.isSelected.toString())
                mSeePassword.isSelected = !mSeePassword.isSelected
                if (mSeePassword.isSelected) {
                    mEdtUserPass.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    mEdtUserPass.inputType = InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
                mEdtUserPass.paint.setFakeBoldText(true)
                mEdtUserPass.invalidate()
                mEdtUserPass.setSelection(mEdtUserPass.text?.length ?: 0)
            }
        })
        mSMSLoginBox = findViewById<ViewGroup>(R.id.box_login_sms)
        mEdtPhoneNumber = findViewById<EditText>(R.id.edt_phone_num)
        mEdtSMSCode = findViewById<EditText>(R.id.edt_verification_code)
        var btnSMSLogin = findViewById<Button>(R.id.btn_sms_login)
        var btnGetVerificationCode = findViewById<TextView>(R.id.btn_get_verification_code)
        // Sends the phone text exactly as typed; this screen does no format check before the
        // request.
        btnGetVerificationCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenterLogin.getVerification(mEdtPhoneNumber.text.toString())
            }
        })

        // Wraps the get-code button and enables it from the start; onVerificationGot later starts
        // its countdown.
        mVeriHandler = VerificationBtnHandler.create(btnGetVerificationCode)
        mVeriHandler.setEnable(true)

        mIsSMSLogin = false
        mBtnToSMSLogin = findViewById<TextView>(R.id.btn_to_sms_login)
        mBtnToSMSLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                transitionLoginState(true)
            }
        })
        mLineToSMS = findViewById(R.id.sms_line_view)

        mBtnToAccountLogin = findViewById<TextView>(R.id.btn_to_account_login)
        mBtnToAccountLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                transitionLoginState(false)
            }
        })
        mLineToACC = findViewById(R.id.acc_line_view)

        // A successful login does not close the dialog here: it leads to onTenantChanged and
        // bind(), so the dialog stays open until onBindSuccess, onBindFail, onLoginFailed or
        // onShouldLogin.
        mBtnAccountLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog("登录中...")
                mPresenterLogin.login(mEdtUserName.text.toString(), mEdtUserPass.text.toString())
            }
        })
        mBtnAccountLogin.text = "登录并绑定"
        btnSMSLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgressDialog("登录中...")
                mPresenterLogin.loginWithVerification(mEdtPhoneNumber.text.toString(), mEdtSMSCode.text.toString())
            }
        })
        btnSMSLogin.text = "登录并绑定"
    }

    /**
     * Applies the cached mode first so a form shows at once. When LoginModeCheckHandler reports a
     * mode, it saves that mode and applies it again.
     */
    override fun loadData() {
        val appset = AppSettingManager.getInstance()
        mLoginMode = appset.getLoginMode()
        loadLoginMode()
        var lmc = LoginModeCheckHandler()
        lmc.checkLoginMode(object : LoginModeCheckHandler.LoginModeCheckCallback {
            override fun onLoginModeCheck(loginMode: Int) {
                AppSettingManager.getInstance().saveLoginMode(loginMode);
                mLoginMode = loginMode;
                loadLoginMode()
            }

        })
    }


    /**
     * Scales only the X axis around the view's centre over 300 ms. isHidden true grows the view
     * from 0 to 1 and false shrinks it from 1 to 0. fillAfter keeps the end scale, so a shrunk
     * underline stays invisible even though it is still VISIBLE.
     */
    private fun animation(view: View, isHidden: Boolean) {
        val resetInterpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()
        var start = if (isHidden) 0F else 1F
        var end = if (isHidden) 1F else 0F
        var animation = ScaleAnimation(start, end, 1F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(300L);//设置动画持续时间
        animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        animation.setInterpolator(resetInterpolator)
        view.startAnimation(animation)
    }

    /**
     * Makes both underlines visible first so both animations can be seen. The chosen tab's line
     * grows while the other shrinks, and the chosen tab gets the accent colour and 22 sp text
     * against 18 sp.
     */
    private fun changeloginType(sms: Boolean) {
        visible(mLineToACC)
        visible(mLineToSMS)
        if (sms) {
            mBtnToSMSLogin.setTextColor(Color.parseColor("#3863fc"))
            mBtnToAccountLogin.setTextColor(Color.parseColor("#999999"))
            animation(mLineToSMS, true)
            animation(mLineToACC, false)
            mBtnToSMSLogin.textSize = 22F
            mBtnToAccountLogin.textSize = 18F
        } else {
            mBtnToSMSLogin.setTextColor(Color.parseColor("#999999"))
            mBtnToAccountLogin.setTextColor(Color.parseColor("#3863fc"))
            animation(mLineToSMS, false)
            animation(mLineToACC, true)
            mBtnToSMSLogin.textSize = 18F
            mBtnToAccountLogin.textSize = 22F
        }
    }

    /**
     * Example: with the account form showing, a tap on the SMS tab sets mIsSMSLogin to true. The
     * account box fades to GONE and the SMS box fades to VISIBLE, and a second tap on the SMS tab
     * returns early.
     */
    private fun transitionLoginState(newLoginIsSMS: Boolean) {
        if (newLoginIsSMS == mIsSMSLogin) return
        mIsSMSLogin = newLoginIsSMS
        changeloginType(mIsSMSLogin)
        var accountBoxVisibility = if (mIsSMSLogin) View.GONE else View.VISIBLE
        var smsBoxVisibility = if (mIsSMSLogin) View.VISIBLE else View.GONE


        // Switching to SMS copies a non-empty phone number into the user name field. Switching to
        // account copies a non-empty user name into the phone field.
        if (mIsSMSLogin) {
            if (!TextUtils.isEmpty(mEdtPhoneNumber.text)) {
                mEdtUserName.setText(mEdtPhoneNumber.text);
            }
        } else {
            if (!TextUtils.isEmpty(mEdtUserName.text)) {
                mEdtPhoneNumber.setText(mEdtUserName.text);
            }
        }
        // Disables the account login button through DifCommonUtils with 300, the same number as
        // the fade duration below.
        DifCommonUtils.disableViewForSeconds(mBtnAccountLogin, 300)
        var transition = Fade()
        transition.startDelay = 0
        transition.duration = 300L
        // Starts the same Fade on the shared parent before each visibility change, so both boxes
        // animate together.
        TransitionManager.beginDelayedTransition(mAccountLoginBox.parent as ViewGroup, transition)
        mAccountLoginBox.visibility = accountBoxVisibility
        TransitionManager.beginDelayedTransition(mAccountLoginBox.parent as ViewGroup, transition)
        mSMSLoginBox.visibility = smsBoxVisibility
    }

    /**
     * Always overwrites the user name with the saved account. In SMS mode it also copies that
     * account into the phone field when isPhoneNumber accepts it; the saved phone value is not
     * read here.
     */
    private fun loadPreference() {
        mEdtUserName.setText(CommonUtils.getGlobalPreference().account)
        if (mIsSMSLogin) {
            if (CommonUtils.isPhoneNumber(mEdtUserName.text.toString())) {
                mEdtPhoneNumber.setText(mEdtUserName.text)
            }
        }
    }

    private fun loadLoginMode() {
        if (mLoginMode >= 0) {

            // Bit 0x0002 allows the account form and bit 0x0004 allows the SMS form. The tab
            // switches show only when both bits are set. Mode 6 shows both switches with the
            // account form first. Mode 4 hides the switches and shows the SMS form. Mode 0 also
            // shows the SMS form, because isAcc is false.
            var isAcc: Boolean = (mLoginMode and 0x0002) > 0
            var isSMS: Boolean = (mLoginMode and 0x0004) > 0
            if (!(isAcc xor isSMS) && (isAcc || isSMS)) {
                visible(mBtnToAccountLogin)
                visible(mBtnToSMSLogin)
            } else {
                gone(mBtnToAccountLogin)
                gone(mBtnToSMSLogin)
            }
            // The account form wins whenever its bit is set, whatever the SMS bit is.
            if (isAcc) {
                visible(mAccountLoginBox)
                gone(mSMSLoginBox)
            } else {
                gone(mAccountLoginBox)
                visible(mSMSLoginBox)
            }
        }
    }

    /**
     * Runs from onPause; it writes both fields into the global preference object, then persists it
     * with saveGlobalPreference.
     */
    private fun savePreference() {
        CommonUtils.getGlobalPreference().account = mEdtUserName.text.toString()
        CommonUtils.getGlobalPreference().phone = mEdtPhoneNumber.text.toString()
        CommonUtils.saveGlobalPreference()
    }

    /**
     * Restores on every resume, so a user name typed before leaving the screen is replaced by the
     * saved account.
     */
    override fun onResume() {
        super.onResume()
        loadPreference()
    }

    override fun onPause() {
        super.onPause()
        savePreference()
    }

    lateinit private var mPresenterAuth: AuthPresenter
    lateinit private var mPresenterLogin: LoginPresenter
    private var mBindChannel=0
    private var mExtra: String? = null
    lateinit private var mVeriHandler: VerificationBtnHandler
    /**
     * Set by onTenantChanged, cleared by onLoginFailed and read by onBindSuccess.
     */
    var mTenantName: String? = null

    /**
     * Runs only from onTenantChanged, so binding always follows a login that reported a tenant.
     * Channel 106 calls bindCrssgAccount and 108 calls bindDDAccount, both with a null extra
     * replaced by an empty string. Any other channel passes mExtra to bindWxAccount as is,
     * including null.
     */
    private fun bind() {
        when (mBindChannel) {
            106 -> {
                mPresenterAuth.bindCrssgAccount(mExtra ?: "")
            }
            108 -> {
                mPresenterAuth.bindDDAccount(mExtra ?: "")
            }
            else -> {
                mPresenterAuth.bindWxAccount(mExtra)
            }
        }
    }
}
