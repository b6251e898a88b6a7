/*
 * Resets the signed-in user's password by phone. The number comes from UserManager's current user;
 * if none is stored, the user is sent to PhoneForResetActivity and this screen closes. Otherwise
 * the number is prefilled but stays editable. A successful code request, or typing four or more
 * code characters, starts the reveal of the password field and commit button, and a successful
 * request also starts the countdown. Commit checks number, code and password in turn before asking
 * the presenter to reset, and success opens the login screen.
 */
package com.dravibex.iwop.activity.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldenix.listener_simpler.TextWatcherSimpler;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.VerificationBtnHandler;
import com.dravibex.iwop.presenter.AccountModPresenter;
import com.dravibex.iwop.utils.CommonUtils;

public class SmsForResetActivity extends AppBaseActivity {

    private VerificationBtnHandler mBtnHandler;
    private EditText mEdtCode;
    private AccountModPresenter mPresenter;
    private EditText mEdtAccount;
    private EditText mEdtNewPwd;
    private View mBtnGetCode;

    @Override
    public void handleMessage(Message msg) {

    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SmsForResetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
        mPresenter = AccountModPresenter.create(new ViewCallback());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sms_for_reset);
        initTitleSecondary("重设密码");

        String phone = UserManager.getInstance().getUser().mPhone;
        // A null or empty stored phone leaves nothing to send a code to. The return skips the rest
        // of initView, so no views are looked up after finish.
        if (TextUtils.isEmpty(phone)) {
            //如果为空，到手机号页
            PhoneForResetActivity.actionStart(mContext);
            finish();
            return;
        }
        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.edt_account);
        mEdtAccount = textInputLayout.getEditText();
        Logger.i(1,"user:" + UserManager.getInstance().getUser().toString());
        mEdtAccount.setText(phone);

        TextInputLayout input = (TextInputLayout) findViewById(R.id.edt_verification_code);
        mEdtCode = input.getEditText();
        // getEditText can return null when the layout holds no EditText, so the watcher is
        // attached only when a field is found.
        if (mEdtCode != null) {
            mEdtCode.addTextChangedListener(new TextWatcherSimpler() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This uses the same four-character threshold as SMSActivity, and onCodeGet
                    // also calls showPwdEdt, so the fields may already be visible.
                    if (s.length()>=4) {
                        showPwdEdt();
                    }
                }
            });
        }

        mBtnGetCode = findViewById(R.id.btn_get_verification_code);
        mBtnHandler = VerificationBtnHandler.create((TextView) mBtnGetCode);
        // The button is enabled at once, because no code has been requested when this screen
        // opens.
        mBtnHandler.setEnable(true);
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isPhoneNumber(mEdtAccount.getText().toString())) {
                    toastGo("请填写正确的手机号");
                    return;
                }
                // Sends the number currently in the field, which may differ from the stored one if
                // the user edited it.
                mPresenter.getVerCode(mEdtAccount.getText().toString(),true);
            }
        });

        View viewById = findViewById(R.id.btn_commit);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEdtAccount.getText().toString();
                // The checks run in order of number, code and password, and the first failure
                // shows its toast and stops.
                if (TextUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone) ) {
                    toastGo("请填写正确的手机号");
                    return;
                }

                String code = mEdtCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    toastGo("请填写验证码");
                    return;
                }
                String pwd = mEdtNewPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    toastGo("请填写密码");
                    return;
                }
                mPresenter.resetPwd(phone, code, pwd,true);
            }
        });
        // This is assigned after the click handler is registered; the handler reads mEdtNewPwd
        // only when clicked, after initView has finished.
        mEdtNewPwd = ((TextInputLayout) findViewById(R.id.input_new_pwd)).getEditText();
    }

    /**
     * This only sets visibility, so calling it again from both the watcher and onCodeGet has no
     * further effect.
     */
    private void showPwdEdt() {
        if (mEdtNewPwd!= null) {
            mEdtNewPwd.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_commit).setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListener() {

    }

    private class ViewCallback implements AccountModPresenter.ACCViewCallback {

        @Override
        public void onResetSuccess() {
            toastGo("设置成功");
            // On success the login screen is opened through actionStartNewTask.
            LoginActivity.actionStartNewTask(mContext);
        }

        @Override
        public void onCodeGet(String account, String code, boolean isPhone) {
            mBtnHandler.startCountdown();
            // A successful request also reveals the password field and commit button without
            // waiting for the code to be typed.
            showPwdEdt();
        }

        @Override
        public void onCodeGetFailed(int errorCode, String errorMsg) {
            // A null errorMsg falls back to the generic failure text instead of appending null.
            if (errorMsg!= null) {
                toastGo("获取验证码失败,"+errorMsg);
            }else {
                toastGo("获取验证码失败");
            }
        }

        @Override
        public void onResetFailed(String msg) {
            toastGo("重设密码失败:"+msg);
        }

        @Override
        public void onPhoneNumGet(String phone) {

        }

        @Override
        public void onPhoneNumGetFailed() {

        }

        @Override
        public void onResetPhoneSuccess(String phone) {

        }

    }
}
