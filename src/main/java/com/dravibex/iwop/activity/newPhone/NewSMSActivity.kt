/*
 * Lets a user reset a password with an SMS verification code sent to the account passed in by
 * actionStart. initVar reads the "account" and "isPhone" extras and creates the presenter.
 * initView must run after it, since it masks the stored account for display and its click
 * listeners call the presenter with those values. The presenter answers through ViewCallback,
 * which restarts the code countdown, shows failure toasts, or opens the login screen on success.
 */
package com.dravibex.iwop.activity.newPhone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.activity.login.LoginActivity
import com.dravibex.iwop.handler.VerificationBtnHandler
import com.dravibex.iwop.presenter.AccountModPresenter

class NewSMSActivity : com.dravibex.iwop.activity.AppBaseActivity() {
    companion object {
        /**
         * account may be null; it is forwarded unchanged to getVerCode and resetPwd.
         */
        fun actionStart(context: Context, account: String?, isPhone: Boolean) {
            val intent = Intent(context, NewSMSActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("isPhone", isPhone)
            context.startActivity(intent)
        }
        /**
         * The bundles from this and genPhoneBundle differ only in the value stored under
         * BUNDLE_NEXT_TYPE, which isPasswordBundle and isPhoneBundle later compare.
         */
        fun genPasswordBundle():Bundle{
            val bundle = Bundle()
            bundle.putString(NewSMSActivity.BUNDLE_NEXT_TYPE, NewSMSActivity.BUNDLE_NEXT_TYPE_PASSWORD)
            return bundle
        }
        fun genPhoneBundle():Bundle{
            val bundle = Bundle()
            bundle.putString(NewSMSActivity.BUNDLE_NEXT_TYPE, NewSMSActivity.BUNDLE_NEXT_TYPE_PHONE)
            return bundle
        }
        const val BUNDLE_NEXT_TYPE = "nextType"


        const val BUNDLE_NEXT_TYPE_PASSWORD = "password"
        const val BUNDLE_NEXT_TYPE_PHONE = "phone"

    }


    /**
     * Returns false when the key is absent, because getString then yields null, which never equals
     * the constant.
     */
    fun isPasswordBundle(bundle: Bundle):Boolean{
        return bundle.getString(BUNDLE_NEXT_TYPE) == BUNDLE_NEXT_TYPE_PASSWORD
    }
    fun isPhoneBundle(bundle: Bundle):Boolean{
        return bundle.getString(BUNDLE_NEXT_TYPE) == BUNDLE_NEXT_TYPE_PHONE
    }

    private lateinit var mEdtCode : EditText
    private lateinit var mEdtPwd :EditText
    private lateinit var btnDone: Button
    private lateinit var mSeePassword: ImageButton
    private lateinit var mTvPhone: TextView
    private lateinit var mBtnHandler: VerificationBtnHandler
    private lateinit var mBtnGetCode: View
    private lateinit var mPresenter: AccountModPresenter
    private var phone: String? = null
    private var isPhone = false
    override fun initVar() {
        mPresenter = AccountModPresenter.create(ViewCallback())
        val bundle = intent.extras
        if (bundle != null){
            Logger.i(1,"phone:$bundle")
        }
        // Defaults to true when the caller omitted the extra.
        isPhone = intent.getBooleanExtra("isPhone",true)
        phone = intent.getStringExtra("account")
    }

    override fun initView() {
        setContentView(R.layout.activity_sections_phone_sms_new)
        initTitleSecondary(getString(R.string.sms_title))
        mTvPhone = findViewById<TextView>(R.id.tv_phone)
        // Masks only accounts longer than 9 characters: replaceRange swaps indices 3 to 6 for four
        // stars, so "12345678901" shows as "123****8901". Shorter or empty accounts leave the
        // layout's own text in tv_phone.
        if (!TextUtils.isEmpty(phone)&& phone!=null && phone!!.length>9){
            val mPhone = phone!!.replaceRange(3,7,"****")
            mTvPhone.text = mPhone
        }
        mBtnGetCode = findViewById<View>(R.id.btn_get_verification_code)
        mBtnGetCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mPresenter.getVerCode(phone, isPhone)
            }
        })

        // The cast throws if the layout's code button is not a TextView. The countdown starts as
        // soon as the screen opens, before any code request, and restarts in onCodeGet.
        mBtnHandler = VerificationBtnHandler.create(mBtnGetCode as TextView)
        mBtnHandler.startCountdown()


        mEdtCode = findViewById<EditText>(R.id.edt_verification_code)
        mEdtPwd = findViewById<EditText>(R.id.input_new_pwd)
        btnDone = findViewById<Button>(R.id.btnDone)
        mSeePassword = findViewById<ImageButton>(R.id.btn_cansee_password)

        // Starts unselected, so the first click selects it and switches to the first input type
        // below.
        mSeePassword.isSelected = false
        mSeePassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Logger.i(mSeePassword.isSelected.toString())
                mSeePassword.isSelected = !mSeePassword.isSelected

                // selected: show the password as plain text
                if(mSeePassword.isSelected){
                    mEdtPwd!!.setInputType(0x91)
                }else{
                    mEdtPwd!!.setInputType(0xe1)
                }
                val textPaint = mEdtPwd!!.getPaint()
                textPaint.isFakeBoldText = true //加粗
                mEdtPwd!!.invalidate()
                // After the input type changes, the cursor is moved to the end of the current
                // text, or to 0 when the text is null.
                mEdtPwd!!.setSelection(mEdtPwd!!.text?.length?:0)
            }
        })

        btnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var code = mEdtCode.text.toString()
                // The code and the new password are sent exactly as typed, even when empty. No
                // check happens here, so the presenter's reply decides success or failure.
                mPresenter.resetPwd(phone, code, mEdtPwd.text.toString(),isPhone)
            }
        })
    }

    override fun handleMessage(msg: Message) {

    }

    override fun initListener() {
    }

    override fun loadData() {
    }

    private inner class ViewCallback : AccountModPresenter.ACCViewCallback {
        /**
         * Opens the login screen as a new task and then finishes this activity.
         */
        override fun onResetSuccess() {
            toastGo("设置成功")
            LoginActivity.actionStartNewTask(mContext)
            this@NewSMSActivity.finish()
        }

        override fun onCodeGet(phone: String, msg: String, isPhone: Boolean) {
            mBtnHandler.startCountdown()
        }

        override fun onPhoneNumGet(phone: String) {
        }

        override fun onCodeGetFailed(status: Int, msg: String) {
            toastGo("获取验证码失败:$msg")
        }

        override fun onResetFailed(msg: String) {
            toastGo("重设密码失败:$msg")
        }

        override fun onPhoneNumGetFailed() {
        }

        override fun onResetPhoneSuccess(phone: String){

        }

    }
}
