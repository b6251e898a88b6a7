/*
 * Runs the launch screen: it asks for privacy consent once, then signs the user in and moves on to
 * the login screen or the main screen. onCreate records a start time and a 2000 ms display budget,
 * builds a LoginPresenter around ViewCallback and calls loadData. loadData shows the privacy
 * dialog until a consent flag is stored. After that it logs in with a WeChat-style "launchParam"
 * extra if one is present, or else checks the login mode and auto-logs in. Presenter callbacks
 * post mRunnableToLogin or RunnableMain on mHandler after whatever is left of the budget, and
 * onDestroy drops any that are still pending.
 */
package com.dravibex.iwop.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.daldenix.utils.Logger;
import com.daldenix.utils.ToastUtils;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.newMain.NewMainActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.AppPreCheckHandler;
import com.dravibex.iwop.handler.LoginModeCheckHandler;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.presenter.LoginPresenter;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.FileHandler;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Shared by the online, offline and tenant callbacks, which set its fields before posting it.
     */
    private RunnableMain mRunnableMain;
    private Runnable mRunnableToLogin;
    public static void actionStart(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        context.startActivity(starter);
    }

    private TextView mTvLoading;
    private Handler mHandler;
    /**
     * Ensures the permission callbacks run loadData at most once, and blocks them once enterApp
     * has already continued.
     */
    private boolean mHasPermissionChecked;
    private LoginPresenter mLoginPresenter;
    /**
     * Set once in onCreate; each callback measures the elapsed time from here.
     */
    private long mFlagTime;
    /**
     * Remaining minimum display time in ms; each callback subtracts the elapsed time and clamps at
     * 0.
     */
    private long timeLeft;
    private View mPrg;
    private AlertDialog mPrivateDialog;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(1, "newIntent:" + intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending navigation runnables, so no activity is started and no finish runs
        // after this one is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the callbacks' arithmetic, a result 1500 ms after this leaves a 500 ms delay; one
        // after 2600 ms gives -600, clamped to 0, so navigation is immediate.
        timeLeft = 2000L;
        mFlagTime = System.currentTimeMillis();
        mLoginPresenter = LoginPresenter.create(new ViewCallback());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sections_splash);
        mTvLoading = findViewById(R.id.tv_loading);
        mPrg = findViewById(R.id.prg);
        AppSettingManager.getInstance().updateUrls();
        //清除临时下载目录
        FileHandler.clearTempDir(FileHandler.getTempDownloadPath(ApplicationIWOP.getContext()));
        // Passing this as the callback routes plain messages to handleMessage; posted runnables
        // skip it.
        mHandler = new Handler(this);
        mRunnableToLogin = () -> {
            // 进入登录页面
            CommonUtils.entryLoginActivity(SplashActivity.this);
            finish();
        };
        mRunnableMain = new RunnableMain();
        // Must come after the handler, runnables and views are set, because callbacks reached from
        // here use them.
        loadData();
    }

    /**
     * Shows a modal consent dialog while no privacy flag is stored; agreeing leads to enterApp and
     * cancelling leads to startFinish.
     */
    private void startDialog(){
        String isPrivacy = UserManager.getInstance().getIsPrivacy();
        if (isPrivacy == null || isPrivacy.length() < 1) {
            mPrivateDialog = new AlertDialog.Builder(this).create();
            mPrivateDialog.show();
            // Back and outside taps cannot dismiss it, so the user has to pick one of the two
            // buttons.
            mPrivateDialog.setCancelable(false);
            Window window = mPrivateDialog.getWindow();
            if (window != null) {
                //设置布局
                window.setContentView(R.layout.dialog_privacy);
                //设置居中显示
                window.setGravity(Gravity.CENTER);
                //设置显示的大小
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Assigning rather than OR-ing replaces every existing window flag with dim-behind
                // alone.
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.5f;//设置对话框以外背景透明度
                window.setAttributes(params);
                //初始化控件
                TextView tv_1 = window.findViewById(R.id.tv_1);
                TextView tvCancel = window.findViewById(R.id.tv_cancel);
                TextView tvAgree = window.findViewById(R.id.tv_agree);
                tvCancel.setOnClickListener(v -> {
                    startFinish();
                });
                tvAgree.setOnClickListener(v -> {
                    enterApp();
                });
                String privacyText = "感谢您选择我们的APP！我们非常重视您的个人信息和隐私保护。基于你的授权，我们可能获取您的设备号信息（Android ID用于推送" +
                        " SDCard用于选择文件）位置信息（用于水印相机位置信息的加载)，您有权拒绝和取消授权。为了更好地保障您的个人权益，在您使" +
                        "用我们的产品前，请务必审慎阅读《隐私政策》内的所有条款，如您对以上协议有任何疑问，可发邮件至support@company.example 与我们" +
                        "联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使" +
                        "用我们的产品和服务!";
                tv_1.setText(privacyText);

                String strClick = "《隐私政策》";
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(privacyText);
                // Assumes the link text occurs in privacyText. If it were absent, start would be -1 and
                // setSpan would throw.
                int start = privacyText.indexOf(strClick);
                // Makes only the policy title clickable; a tap opens the policy page in
                // CommonPageActivity.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CommonPageActivity.Companion.actionStart(SplashActivity.this, "https://docs.company.example/public/app/general_privacy_statement.html");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.isUnderlineText();
                    }
                }, start, start + strClick.length(), 0);
                //设置点击
                tv_1.setMovementMethod(LinkMovementMethod.getInstance());
                //设置文本
                tv_1.setText(builder, TextView.BufferType.SPANNABLE);
            }
        } else {
            // With the flag already set, it saves it again and continues to the login flow.
            UserManager.getInstance().saveIsPrivacy();
            loadData();
        }
    }

    /**
     * Saves consent before loadData, because loadData checks that flag and would otherwise show
     * the dialog again; SDK setup also waits until consent is given.
     */
    private void enterApp() {
        UserManager.getInstance().saveIsPrivacy();
        ApplicationIWOP.getInstance().initSDk();
        // Stops a later permission callback from calling loadData a second time.
        mHasPermissionChecked = true;
        loadData();
        mPrivateDialog.cancel();
    }

    /**
     * Clears any consent flag and leaves the app without logging in.
     */
    private void startFinish() {
        UserManager.getInstance().removeIsPrivacy();
        finish();
    }

    /**
     * Below Android M nothing is requested. On M and above, granted and denied results both lead
     * to a single loadData call.
     */
    private void Permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this,
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            if (!mHasPermissionChecked) {
                                mHasPermissionChecked = true;
                                loadData();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            if (!mHasPermissionChecked) {
                                mHasPermissionChecked = true;
                                loadData();
                            }
                        }
                    });
        }
    }

    /**
     * Each pass checks consent first; logging in begins only once the flag is non-empty, and the
     * loading text and spinner show only then.
     */
    private void loadData() {
        String isPrivacy = UserManager.getInstance().getIsPrivacy();
        if (isPrivacy == null || isPrivacy.length() < 1) {
            startDialog();
        } else {
            // A non-empty launch extra takes priority over the stored login mode.
            String wx = getWxData();
            if (TextUtils.isEmpty(wx)) {
                LoginModeCheckHandler handler = new LoginModeCheckHandler();
                // The chosen mode is saved before autoLogin, so later reads see the same mode.
                handler.checkLoginMode(loginMode -> {
                    AppSettingManager.getInstance().saveLoginMode(loginMode);
                    // 自动登录
                    mLoginPresenter.autoLogin(loginMode);
                });
            } else {
                Logger.i(1, "wx:" + wx);
                loginWx(wx);
            }
            mTvLoading.setVisibility(View.VISIBLE);
            mPrg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the launching intent has no "launchParam" extra.
     */
    private String getWxData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("launchParam");
        return data;
    }

    /**
     * Treats data as an encoded query string: "code=abc&state=xyz" gives code "abc" and state
     * "xyz". A missing key yields null.
     */
    private void loginWx(String data) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedQuery(data);
        Uri uri = builder.build();
        String code = uri.getQueryParameter("code");
        String state = uri.getQueryParameter("state");
        mLoginPresenter.loginWithWxCode(state, code);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        Logger.i(1, "result");
        PermissionsManager.getInstance()
                .notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Only runnables are posted; returning false hands any plain message to the Handler's default
     * handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Turns presenter outcomes into a delayed jump to login or main, shows the status text and
     * hides the spinner. Callbacks with empty bodies do nothing here.
     */
    private class ViewCallback implements LoginPresenter.LoginViewCallback {

        @Override
        public void onLoginFailed(int status, String errDesc) {
            long curTime = System.currentTimeMillis();
            timeLeft = timeLeft - (curTime - mFlagTime);
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            Logger.i(1, "timeLeft:" + timeLeft);
            // The failure text is still set and navigation still happens when errDesc is null;
            // only the toast is skipped.
            if (errDesc != null) {
                ToastUtils.showToast(SplashActivity.this, "登录失败:" + errDesc);
            }
            mHandler.postDelayed(mRunnableToLogin, timeLeft);
            mTvLoading.setText("登录失败");
            mPrg.setVisibility(View.GONE);
        }

        @Override
        public void onLoginInPCSuccessed(String msg) {

        }

        @Override
        public void onLoginInPCFailed(String errDesc) {

        }

        @Override
        public void onOffLine(String tenantName) {
            // Picks the tenant whose id matches the stored user's tenant, or the first one in the
            // list if none matches, and passes its name to the main screen.
            List<TenantBean> lst = (List<TenantBean>) AppSettingManager.getInstance().getTenantList(SplashActivity.this);
            if (lst != null && !lst.isEmpty()) {
                TenantBean cur = lst.get(0);
                long tenantCur = UserManager.getInstance().getUser().mTenantId;
                Logger.i(1, "currentTenant:" + tenantCur);
                int iCur = 0;
                for (int i = 0; i < lst.size(); i++) {
                    if (lst.get(i).id == tenantCur) {
                        cur = lst.get(i);
                        iCur = i;
                        break;
                    }
                }

                if (iCur != tenantCur) {
                    UserManager.getInstance().update()
                            .tenantId(cur.id)
                            .apply();
                }
                mRunnableMain.setTenant(cur.name);
            }
            long curTime = System.currentTimeMillis();
            timeLeft = timeLeft - (curTime - mFlagTime);
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            // 进入主页面
            mRunnableMain.setOffline();
            // Offline mode still respects the remaining display time before opening the main
            // screen.
            mHandler.postDelayed(mRunnableMain, timeLeft);
            mPrg.setVisibility(View.GONE);
            mTvLoading.setText("以离线模式进入...");
        }

        @Override
        public void onGetAuthFailed(String errCode) {
        }

        @Override
        public void onAuthWxNeedBind(int status, String errDesc) {

        }

        @Override
        public void onVerificationGotFailed(String errDesc) {

        }

        @Override
        public void onVerificationGot() {

        }

        @Override
        public void onVerificationCheckFail(String errDesc) {

        }

        /**
         * The main screen is posted only after the method list for the new tenant comes back,
         * carrying the resolved target, which may be null.
         */
        @Override
        public void onTenantChanged(String tenantName, TenantBean tenantBean) {
            AppPreCheckHandler handler = new AppPreCheckHandler();
            handler.getMethodList(tenantBean, target -> {
                long curTime = System.currentTimeMillis();
                timeLeft = timeLeft - (curTime - mFlagTime);
                if (timeLeft < 0) {
                    timeLeft = 0;
                }
                mRunnableMain.setTenant(tenantName);
                mRunnableMain.setTarget(target);
                // 进入主页面
                mHandler.postDelayed(mRunnableMain, timeLeft);
                String strTip = "登录成功";
                // A non-null target means the main screen will open a specific app, so the text
                // says it is redirecting.
                if (target != null) {
                    strTip = "自动跳转中";
                }
                mTvLoading.setText(strTip);
                mPrg.setVisibility(View.GONE);
            });

        }

        @Override
        public void onAutoLogin() {
        }

        /**
         * No stored session: the loading text and spinner are hidden and the login screen opens
         * after the remaining delay.
         */
        @Override
        public void onShouldLogin() {
            long curTime = System.currentTimeMillis();
            timeLeft = timeLeft - (curTime - mFlagTime);
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            Logger.i(1, "timeLeft:" + timeLeft);
            mHandler.postDelayed(mRunnableToLogin, timeLeft);
            mTvLoading.setVisibility(View.GONE);
            mPrg.setVisibility(View.GONE);
        }

        @Override
        public void onUserInfoGet(UserBean user, UserBean userSorc) {

        }
    }

    /**
     * Holds the options for NewMainActivity; the setters must run before it is posted, since run
     * reads the fields only then.
     */
    private class RunnableMain implements Runnable {
        private boolean mIsOffLine = false;
        private String mTenantName;
        private AppsBean mTarget;

        void setOffline() {
            mIsOffLine = true;
        }

        void setTenant(String tenant) {
            mTenantName = tenant;
        }

        void setTarget(AppsBean bean) {
            mTarget = bean;
        }

        @Override
        public void run() {
            // Finishing afterwards removes the splash screen from the back stack.
            NewMainActivity.Companion.actionStart(SplashActivity.this, this.mIsOffLine, this.mTenantName, this.mTarget);
            SplashActivity.this.finish();
        }
    }
}
