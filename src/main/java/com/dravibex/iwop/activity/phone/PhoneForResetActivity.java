/*
 * Lets the user bind a phone number to the current account by entering the number and an SMS
 * verification code. Both buttons check the number with CommonUtils.isPhoneNumber before calling
 * the presenter, and results come back through the inner ViewCallback. A successful code request
 * starts the countdown on the get-code button. A successful phone change writes the number into
 * UserManager's user, opens SmsForResetActivity and closes this screen. The presenter created in
 * initVar is shared by both click handlers.
 */
package com.dravibex.iwop.activity.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.VerificationBtnHandler;
import com.dravibex.iwop.presenter.AccountModPresenter;
import com.dravibex.iwop.utils.CommonUtils;

public class PhoneForResetActivity extends AppBaseActivity {

    private AccountModPresenter mPresenter;
    private EditText mEdtPhone;
    private EditText mEdtVerification;
    private View mBtnGetCode;
    private VerificationBtnHandler mBtnHandler;
    private View mBtnCommit;

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Starts this screen with no extras; everything it needs is typed in by the user.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PhoneForResetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
        // The callback is an inner class so its results can reach the button handler and other
        // fields set up in initView.
        mPresenter = AccountModPresenter.create(new ViewCallback());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_phone_for_reset);
        initTitleSecondary("设置手机号");
        TextInputLayout mTit = (TextInputLayout) findViewById(R.id.input_phone);
        mEdtPhone = mTit.getEditText();

        TextInputLayout layout = (TextInputLayout) findViewById(R.id.input_verification);
        mEdtVerification = layout.getEditText();

        mBtnGetCode = findViewById(R.id.btn_get_verification_code);
        // The handler wraps the get-code button as a TextView and is enabled at once, because on
        // this screen no code has been requested when it opens.
        mBtnHandler = VerificationBtnHandler.create((TextView) mBtnGetCode);
        mBtnHandler.setEnable(true);
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is not started here but in onCodeGet, so it begins only once the
                // presenter reports that a code was obtained.
                if (!CommonUtils.isPhoneNumber(mEdtPhone.getText().toString())) {
                    toastGo("请填写正确的手机号");
                    return;
                }
                mPresenter.getVerCode(mEdtPhone.getText().toString(),true,true);
            }
        });


        mBtnCommit = findViewById(R.id.btn_commit);
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isPhoneNumber(mEdtPhone.getText().toString())) {
                    toastGo("请填写正确的手机号");
                    return;
                }
                // The number is read again at click time, so any edit made after requesting a code
                // is what gets submitted.
                mPresenter.setPhone(mEdtPhone.getText().toString(),mEdtVerification.getText().toString()
                );
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListener() {

    }

    private class ViewCallback implements AccountModPresenter.ACCViewCallback {

        @Override
        public void onPhoneNumGet(String phone) {

        }

        @Override
        public void onPhoneNumGetFailed() {

        }

        @Override
        public void onResetPhoneSuccess(String phone) {
            toastGo("手机号设置成功");
            // The new number is written to the locally held user before leaving, so
            // SmsForResetActivity finds a non-empty phone in UserManager and does not redirect
            // back here.
            UserManager.getInstance().update().phone(phone).apply();

            SmsForResetActivity.actionStart(PhoneForResetActivity.this);
            finish();
        }

        @Override
        public void onResetFailed(String msg) {
            toastGo("手机号设置失败:"+msg);
        }

        @Override
        public void onResetSuccess() {

        }

        @Override
        public void onCodeGet(String account,String code,boolean isPhone) {
            mBtnHandler.startCountdown();
        }

        @Override
        public void onCodeGetFailed(int errorCode, String errorMsg) {
            // errorMsg may be null, in which case only the generic failure text is shown rather
            // than appending the word null.
            if (errorMsg!= null) {
                toastGo("获取验证码失败,"+errorMsg);
            }else {
                toastGo("获取验证码失败");
            }
        }

    }
}
