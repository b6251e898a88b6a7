/*
 * Lets the user reset a password with a verification code sent to the account passed in through
 * actionStart. The get-code button starts its countdown as soon as the view is built; tapping it
 * asks the presenter for a fresh code, and the countdown restarts in onCodeGet on success. Once at
 * least four characters of code are typed, the new-password field and done button are shown. Done
 * sends account, code, new password and the isPhone flag to the presenter. On success the login
 * screen is opened through actionStartNewTask and this screen finishes.
 */
package com.dravibex.iwop.activity.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldenix.listener_simpler.TextWatcherSimpler;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.handler.VerificationBtnHandler;
import com.dravibex.iwop.presenter.AccountModPresenter;

public class SMSActivity extends AppBaseActivity {

    /**
     * Key and values that mark what a bundle should lead to next; genPasswordBundle and
     * genPhoneBundle build them, and isPasswordBundle and isPhoneBundle test them.
     */
    public static final String BUNDLE_NEXT_TYPE = "nextType";
    public static final String BUNDLE_NEXT_TYPE_PASSWORD = "password";
    public static final String BUNDLE_NEXT_TYPE_PHONE = "phone";
    private View mBtnGetCode;
    private VerificationBtnHandler mBtnHandler;
    private EditText mEdtCode;
    private AccountModPresenter mPresenter;
    private TextInputLayout mTit;
    private String phone;
    private TextView mTvPhone;
    private EditText mEdtPwd;
    private boolean isPhone;
    private Button btnDone;

    /**
     * The account may be a phone number or another identifier; isPhone tells the presenter which,
     * and initVar reads both back under these same keys.
     */
    public static void actionStart(Context context, String phone, boolean isPhone) {
        Intent intent = new Intent(context, SMSActivity.class);
        intent.putExtra("account", phone);
        intent.putExtra("isPhone", isPhone);
        context.startActivity(intent);
    }

    public static Bundle genPasswordBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NEXT_TYPE, BUNDLE_NEXT_TYPE_PASSWORD);
        return bundle;
    }

    public static Bundle genPhoneBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NEXT_TYPE, BUNDLE_NEXT_TYPE_PHONE);
        return bundle;
    }

    public boolean isPasswordBundle(Bundle bundle) {
        // equals is called on the stored value, so the bundle must contain BUNDLE_NEXT_TYPE; the
        // same holds for isPhoneBundle.
        return bundle.getString(BUNDLE_NEXT_TYPE).equals(BUNDLE_NEXT_TYPE_PASSWORD);
    }

    public boolean isPhoneBundle(Bundle bundle) {
        return bundle.getString(BUNDLE_NEXT_TYPE).equals(BUNDLE_NEXT_TYPE_PHONE);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initVar() {
        mPresenter = AccountModPresenter.create(new ViewCallback());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are only logged here; the values actually used are read on the lines below.
            Logger.i(1, "phone:" + extras.toString());
        }
        // If the extra is absent, the account is treated as a phone number.
        isPhone = getIntent().getBooleanExtra("isPhone",true);
        phone = getIntent().getStringExtra("account");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sections_phone_sms_new);
        initTitleSecondary(getString(R.string.sms_title));
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvPhone.setText(phone);
        mBtnGetCode = findViewById(R.id.btn_get_verification_code);
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new code for the same account and flag that were passed in at start.
                mPresenter.getVerCode(phone, isPhone);
            }
        });
        mBtnHandler = VerificationBtnHandler.create((TextView) mBtnGetCode);
        // The countdown starts right away rather than after a request, so the button is already
        // counting down when the screen opens.
        mBtnHandler.startCountdown();

        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.edt_verification_code);
        mEdtCode = textInputLayout.getEditText();
        mEdtCode.addTextChangedListener(new TextWatcherSimpler() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Four characters is the threshold for revealing the password field and done
                // button, and nothing hides them again if the code is shortened. btnDone is
                // assigned further down in initView, which finishes before any typing can reach
                // this line.
                if (s.length() >= 4) {
                    findViewById(R.id.input_new_pwd).setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.VISIBLE);
                }

            }
        });

        mEdtPwd = ((TextInputLayout) findViewById(R.id.input_new_pwd)).getEditText();
        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEdtCode.getText().toString();
                // No local checks are made on the code or password; the presenter's answer decides
                // the outcome through onResetSuccess or onResetFailed.
                mPresenter.resetPwd(phone,code,mEdtPwd.getText().toString(),isPhone);
            }
        });

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    private class ViewCallback implements AccountModPresenter.ACCViewCallback {

        @Override
        public void onResetSuccess() {
            toastGo("设置成功");
            // finish follows the start call so this reset screen is closed once login is shown.
            LoginActivity.actionStartNewTask(mContext);
            finish();
        }

        @Override
        public void onCodeGet(String account, String code, boolean isPhone) {
            mBtnHandler.startCountdown();
        }

        @Override
        public void onCodeGetFailed(int errorCode, String errorMsg) {
            // errorMsg is appended as is, so a null message shows up as the text null.
            toastGo("获取验证码失败:" + errorMsg);
        }

        @Override
        public void onResetFailed(String msg) {
            toastGo("重设密码失败:" + msg);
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
