/*
 * Screen where a user signs in with an account and password, or with a phone number and SMS code,
 * and then binds the wxData string received through the launching Intent to that account. Login
 * clicks go to LoginPresenter. Its onTenantChanged callback stores the tenant name and calls
 * bind(), which hands wxData to AuthPresenter. On onBindSuccess the screen refreshes user info,
 * opens MainActivity with the stored tenant and updates UserManager. Both presenters report
 * through ViewCallback instances that share this activity's fields. The account and phone fields
 * are restored from the global preference in onResume and written back in onPause.
 */
package com.dravibex.iwop;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.transition.Fade;
import android.support.transition.TransitionManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldenix.utils.DifCommonUtils;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.main.MainActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.TestHelper;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.VerificationBtnHandler;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.presenter.AuthPresenter;
import com.dravibex.iwop.presenter.LoginPresenter;
import com.dravibex.iwop.utils.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class BindAccountActivity extends AppBaseActivity {

    private EditText mEdtUserName, mEdtUserPass, mEdtPhoneNumber, mEdtSMSCode;
    private Button mBtnAccountLogin, mBtnSMSLogin;
    private Button mBtnToSMSLogin, mBtnToAccountLogin;
    private TextView mTvGetVerificationCode;
    private ViewGroup mAccountLoginBox, mSMSLoginBox;
    private View mIvLogin;

    /**
     * True while the SMS box is shown; starts false in initView and is flipped only by
     * transitionLoginState.
     */
    private boolean mIsSMSLogin;

    private AuthPresenter mPresenterAuth;
    private LoginPresenter mPresenterLogin;

    private VerificationBtnHandler mBtnHandler, mVeriHandler;

    /**
     * Opaque payload from the Intent extra "wxData", passed unchanged to bindWxAccount.
     */
    private String mWxData;
    /**
     * Set by onTenantChanged before bind() runs and cleared by onLoginFailed; onBindSuccess passes
     * it to MainActivity.
     */
    String mTenantName;

    /**
     * Callers must use the same "wxData" extra key that initVar reads back.
     */
    public static void actionStart(Context context, String wxData) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra("wxData", wxData);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the user-name field is reset from the stored
        // account each time.
        loadPreference();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps whatever the user typed in both fields, even if login was never
        // attempted.
        savePreference();
    }

    @Override
    protected void initVar() {
        // Each presenter gets its own ViewCallback instance, but both write the same activity
        // fields such as mTenantName.
        mPresenterAuth = AuthPresenter.create(new ViewCallback());
        mPresenterLogin = LoginPresenter.create(new ViewCallback());
        mWxData = getIntent().getStringExtra("wxData");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_account);
        initTitleSecondary("第三方登录");

        mAccountLoginBox = findViewById(R.id.box_login_acc);
        mEdtUserName = findViewById(R.id.edt_user_name);
        mEdtUserPass = findViewById(R.id.edt_user_pwd);
        mBtnAccountLogin = findViewById(R.id.btn_account_login);
        findViewById(R.id.btn_forget_password).setVisibility(View.GONE);

        mSMSLoginBox = findViewById(R.id.box_login_sms);
        mEdtPhoneNumber = findViewById(R.id.edt_phone_num);
        mEdtSMSCode = findViewById(R.id.edt_verification_code);
        mBtnSMSLogin = findViewById(R.id.btn_sms_login);
        mTvGetVerificationCode = findViewById(R.id.btn_get_verification_code);

        mTvGetVerificationCode.setOnClickListener(new ClickGetVerification());
        // The handler drives the countdown started in onVerificationGot; it begins enabled so a
        // code can be requested at once.
        mVeriHandler = VerificationBtnHandler.create(mTvGetVerificationCode);
        mVeriHandler.setEnable(true);

        mIsSMSLogin = false;
        mBtnToSMSLogin = findViewById(R.id.btn_to_sms_login);
        mBtnToSMSLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transitionLoginState();
                Logger.i(1,"toSMS");
            }
        });
        mBtnToAccountLogin = findViewById(R.id.btn_to_account_login);
        mBtnToAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transitionLoginState();
                Logger.i(1,"toACC");
            }
        });

        mBtnAccountLogin.setOnClickListener(new ClickAccountLogin());
        mBtnAccountLogin.setText("登录并绑定");
        mBtnSMSLogin.setOnClickListener(new ClickSMSLogin());
        mBtnSMSLogin.setText("登录并绑定");

        View title = findViewById(R.id.tv_title);
        // The title view and the account fields are handed to the test helper.
        TestHelper.create().setAutoLogin(title, mEdtUserName, mEdtUserPass);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Flips the mode, then copies a non-empty value across. Entering SMS mode copies the phone
     * field into the user-name field, and leaving it copies the user name into the phone field.
     * Both boxes then fade (300 ms) inside their shared parent.
     */
    private void transitionLoginState(){
        mIsSMSLogin = !mIsSMSLogin;
        int acc_v = mIsSMSLogin ? View.GONE : View.VISIBLE;
        int sms_v = mIsSMSLogin ? View.VISIBLE : View.GONE;
        if(mIsSMSLogin){
            if(!TextUtils.isEmpty(mEdtPhoneNumber.getText())){
                mEdtUserName.setText(mEdtPhoneNumber.getText());
            }
        }else{
            if(!TextUtils.isEmpty(mEdtUserName.getText())){
                mEdtPhoneNumber.setText(mEdtUserName.getText());
            }
        }
        // mBtnAccountLogin is disabled even when switching away from the account box.
        DifCommonUtils.disableViewForSeconds(mBtnAccountLogin,300);
        Fade accFade = new Fade();
        accFade.setStartDelay(0);
        accFade.setDuration(300);
        ViewGroup parentA = (ViewGroup)((ViewGroup) mAccountLoginBox.getParent());
        TransitionManager.beginDelayedTransition(parentA,accFade);
        mAccountLoginBox.setVisibility(acc_v);
        // A second delayed transition on the same parent, so the SMS box change is also animated
        // with the same Fade.
        TransitionManager.beginDelayedTransition(parentA,accFade);
        mSMSLoginBox.setVisibility(sms_v);
    }

    @SuppressWarnings("ConstantConditions")
    private void loadPreference() {
        mEdtUserName.setText(CommonUtils.getGlobalPreference().account);
        // The phone field is filled only in SMS mode and only when the stored account passes the
        // isPhoneNumber check.
        if (mIsSMSLogin && CommonUtils.isPhoneNumber(mEdtUserName.getText().toString()))
            mEdtPhoneNumber.setText(mEdtUserName.getText());
    }

    @SuppressWarnings("ConstantConditions")
    private void savePreference() {
        // Both values go into the same global preference object before one save call persists
        // them.
        CommonUtils.getGlobalPreference().account = mEdtUserName.getText().toString();
        CommonUtils.getGlobalPreference().phone = mEdtPhoneNumber.getText().toString();
        CommonUtils.saveGlobalPreference();
    }

    /**
     * Uses the wxData captured in initVar; the result arrives in onBindSuccess or onBindFail.
     */
    private void bind(){
        mPresenterAuth.bindWxAccount(mWxData);
    }

    private class ViewCallback implements AuthPresenter.AuthViewCallback, LoginPresenter.LoginViewCallback {
        @Override public void onUnBindFail(String msg) {
        }
        @Override public void onUnBindSuccess(String platform, String msg) {
        }

        /**
         * Refreshes user info for the new uid, opens MainActivity with the tenant set earlier, and
         * then copies the bind list and head URL into UserManager.
         */
        @Override public void onBindSuccess(String platform, String uid, String headurl, List<UserBean.BindInfo> bindInfoList) {
            mPresenterAuth.invalidateUserInfo(uid,true);
            MainActivity.actionStartSingle(mContext,false,mTenantName);
            closeProgressDialog();
            toastGo("绑定成功");
            UserManager.getInstance().update().bindInfoList(bindInfoList).headUrl(headurl).apply();
        }
        @Override public void onBindFail(String msg) {
            closeProgressDialog();
            toastGo("绑定失败:"+msg);
        }
        @Override public void onAutoLogin() {}
        @Override public void onShouldLogin() {
            closeProgressDialog();
        }
        @Override public void onVerificationGot() {
            closeProgressDialog();
            // Starts the 60-unit countdown on the verification button only after the request
            // succeeds.
            mVeriHandler.startCountdown(60);
        }
        @Override public void onVerificationGotFailed(String des) {
            toastGo("获取验证码失败:"+des);
            closeProgressDialog();
            Logger.i(1, "获取验证码失败:" + des);
        }
        @Override public void onVerificationCheckPass() {}
        @Override public void onVerificationCheckFail(String msg) {
            closeProgressDialog();
            toastGo(msg);
        }
        @Override public void onLoginSuccess(JSONObject sessionInfo, String username, String dsid) {}
        @Override public void onOffLine(String dsid) {}
        @Override public void onLoginFailed(int code, String msg) {
            closeProgressDialog();
            // Clearing the tenant ensures a later bind success cannot open MainActivity with a
            // tenant from a failed attempt.
            mTenantName = null;
            if(msg == null) toastGo("登录失败,请重试");
            else toastGo("登录失败:"+msg);
        }
        //第三方登录
        @Override public void onWxLoginFailed(int code, String msg) {
        }
        @Override public void onGetAuthFailed(String msg) {
        }
        @Override public void onAuthWxLoginFailed(int code, String msg) {
        }
        @Override public void onAuthWxNeedBind(String wxData) {
        }
        /**
         * Cookies from the presenter are stored through AppSettingManager.
         */
        @Override public void onCookieGet(List<String> cookies) {
            AppSettingManager.getInstance().saveCookie(cookies);
        }

        /**
         * This callback, not onLoginSuccess, starts binding. For example, login succeeds, the
         * tenant "t1" arrives, and bind() then runs with mTenantName "t1".
         */
        @Override
        public void onTenantChanged(String tenantName) {
            mTenantName = tenantName;
            bind();
        }
    }

    private class ClickAccountLogin implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is closed in the callbacks, such as onBindSuccess, onBindFail,
            // onLoginFailed or onShouldLogin.
            showProgressDialog("登录中...");
            mPresenterLogin.login(mEdtUserName.getText().toString(), mEdtUserPass.getText().toString());
        }
    }

    private class ClickSMSLogin implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showProgressDialog("登录中...");
            mPresenterLogin.loginWithVerification(mEdtPhoneNumber.getText().toString(),mEdtSMSCode.getText().toString());
        }
    }

    private class ClickGetVerification implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // No progress dialog is shown here, yet both verification callbacks call
            // closeProgressDialog.
            mPresenterLogin.getVerification(mEdtPhoneNumber.getText().toString());
        }
    }
}
