/*
 * Starts password recovery. The account field is pre-filled from the "phone" extra. Done asks
 * AccountModPresenter for a verification code: by phone when CommonUtils.isPhoneNumber accepts the
 * text, and by id otherwise. Answers come back through ViewCallbackImp. A resolved phone number
 * triggers a phone-code request, a delivered code opens NewSMSActivity, and a failed request shows
 * a toast. The click handler and callbacks dereference mPresenter with !!, so they rely on initVar
 * having created it.
 */
package com.dravibex.iwop.activity.newLogin

import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.activity.newPhone.NewSMSActivity
import com.dravibex.iwop.presenter.AccountModPresenter
import com.dravibex.iwop.utils.CommonUtils

class NewForgetPasswordActivity : AppBaseActivity() {
    private lateinit var edtUserName: EditText
    private lateinit var btnDone: Button
    /**
     * Created in initVar together with the callback below, and null until then.
     */
    private var mPresenter: AccountModPresenter? = null
    override fun handleMessage(msg: Message) {

    }

    override fun loadData() {

    }

    override fun initVar() {
        mPresenter = AccountModPresenter.create(ViewCallbackImp())
    }

    override fun initView() {
        setContentView(R.layout.activity_sections_login_forget_password_new)
        initTitleSecondary(getString(R.string.sms_title))
        val phone = intent.getStringExtra("phone")
        edtUserName = findViewById(R.id.edt_user_name)
        // When the extra is absent or empty, the field keeps what the layout gives it.
        if (phone != null && phone.isNotEmpty()) {
            edtUserName.setText(phone)
        }
        val phoneDrawable = this.getDrawable(R.drawable.ic_login_mobile)
        if (phoneDrawable != null) {
            // setCompoundDrawables draws only drawables whose bounds are already set, so the icon
            // gets a fixed 50x50 box.
            phoneDrawable.setBounds(0, 0, 50, 50)
        }
        edtUserName.setCompoundDrawables(phoneDrawable, null, null, null)
        btnDone = findViewById(R.id.btnDone)
        btnDone.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val account = edtUserName.text!!.toString()
                // Text accepted by isPhoneNumber goes to getVerCode(account, true). Any other
                // text, such as an id, goes to getVerCodeById.
                if(CommonUtils.isPhoneNumber(account)){
                    mPresenter!!.getVerCode(account, true)
                }else{
                    mPresenter!!.getVerCodeById(account)
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
    }

    override fun initListener() {

    }

    private inner class ViewCallbackImp : AccountModPresenter.ACCViewCallback {
        override fun onPhoneNumGetFailed() {

        }

        override fun onResetSuccess() {

        }

        override fun onResetFailed(msg: String) {

        }

        override fun onPhoneNumGet(phone: String) {
            // A phone number found for the account feeds the same phone-code request that the
            // button makes for a typed number.
            mPresenter!!.getVerCode(phone, true)
        }

        override fun onCodeGet(phone: String, msg: String, isPhone: Boolean) {
            // Passes the phone and the isPhone flag on to NewSMSActivity. The msg argument is not
            // used.
            NewSMSActivity.actionStart(this@NewForgetPasswordActivity, phone, isPhone)
        }

        override fun onResetPhoneSuccess(phone: String) {

        }

        override fun onCodeGetFailed(status: Int, msg: String) {
            // The presenter's message is appended to the toast text. The status code is not shown.
            toastGo("获取验证码失败:$msg")
        }


    }
}
