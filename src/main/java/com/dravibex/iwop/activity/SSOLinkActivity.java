/*
 * Takes a link carrying an SSO ticket, logs in with it and then opens the main screen. On API 23
 * and above, loadData first requests the manifest permissions, and either outcome triggers login
 * once, guarded by mHasPermissionChecked; below 23 it logs in directly. A link delivered later
 * through onNewIntent starts another login. LoginPresenter answers through ViewCallback: user info
 * sets mIsUserChanged, a tenant change fetches a method list and starts MainActivity, and offline
 * or failed login shows a toast and closes the screen.
 */
package com.dravibex.iwop.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.WindowManager;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.main.MainActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.AppPreCheckHandler;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.presenter.LoginPresenter;

import java.util.List;

public class SSOLinkActivity extends AppBaseActivity {
    /**
     * The intent carries no data URI, so login finds no ticket and sends nothing.
     */
    public static void actionStart(Context context){
        context.startActivity(new Intent(context,SSOLinkActivity.class));
    }

    private LoginPresenter mPresenter;

    private boolean mHasPermissionChecked;
    private boolean mIsUserChanged;

    @Override
    protected void initVar() {
        mPresenter = LoginPresenter.create(new ViewCallback());
    }

    @Override
    protected void initView() {
        Logger.i(1, "initView");
        // The fullscreen flag is set before setContentView, so the layout is shown without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //初始化地址
        AppSettingManager.getInstance().updateUrls();
        setContentView(R.layout.activity_ssolink);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(1, "onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(1, "onNewIntent");
        // Uses the same ticket handling as login(), for a link delivered to an instance that
        // already exists. A URI without a ticket parameter passes null to loginWithSSO.
        Uri u = intent.getData();
        if(u != null){
            String ticket = u.getQueryParameter("ticket");
            mPresenter.loginWithSSO(ticket,"crtg");
        }
    }

    @Override
    protected void loadData(){
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this,
                    new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    // The flag makes login run once even when the action reports several outcomes,
                    // such as a denial for each refused permission.
                    if(!mHasPermissionChecked) {
                        mHasPermissionChecked = true;
                        login();
                    }
                }

                @Override
                public void onDenied(String permission) {
                    if(!mHasPermissionChecked) {
                        mHasPermissionChecked = true;
                        login();
                    }
                }
            });
        }
        else{
            login();
        }

        isActivityInTask();
    }

    private void login(){
        Intent intent = getIntent();
        Uri u = intent.getData();
        if(u != null){
            String ticket = u.getQueryParameter("ticket");
            mPresenter.loginWithSSO(ticket,"crtg");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.i(1, "result");
        // Forwards the results to PermissionsManager so that the pending PermissionsResultAction
        // gets its callbacks.
        PermissionsManager.getInstance()
                .notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Scans up to 100 running tasks in order, and the first whose base activity matches decides
     * the answer. This activity's own task gives false, and the main or login screen gives true.
     * If no task matches, the result is false.
     */
    private boolean isActivityInTask() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
            Logger.i(1, new Object[]{"info:" + taskInfo.topActivity.getShortClassName(),
                    taskInfo.baseActivity.getShortClassName()});
            if (taskInfo.baseActivity.getShortClassName().contains(".SSOLinkActivity")) {
                return false;
            }
            if (taskInfo.baseActivity.getShortClassName().contains(".activity.main.MainActivity") ||
                    taskInfo.baseActivity.getShortClassName().contains(".activity.login.LoginActivity")) {
                //拉起crtg or 已登陆
                return true;
            }
        }
        return false;
    }


    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initListener() {

    }

    private class ViewCallback implements LoginPresenter.LoginViewCallback {

        @Override
        public void onAuthWxNeedBind(int teantCount, String wxCode) {

        }

        @Override
        public void onGetAuthFailed(String msg) {

        }

        @Override
        public void onAutoLogin() {

        }

        @Override
        public void onShouldLogin() {

        }

        @Override
        public void onOffLine(String msg) {
            // Without a network the login cannot go on, so the screen closes after the toast.
            toastGo("登录失败,请检查网络");
            finish();
        }

        @Override
        public void onUserInfoGet(UserBean user, UserBean otherUser) {
            // Both users must be present. Differing ids mark a change: ids "a" and "b" give true,
            // while a null user.mId or equal ids give false.
            if(user != null && otherUser != null){
                Logger.i(1, new Object[]{"user", user.mId, otherUser.mId});
                if(user.mId != null && !user.mId.equals(otherUser.mId)){
                    mIsUserChanged = true;
                }
                else{
                    mIsUserChanged = false;
                }
            }
            else{
                mIsUserChanged = false;
                Logger.i(1, new Object[]{"userNull", user == null, otherUser == null});
            }
        }

        @Override
        public void onLoginFailed(int errorCode, String error) {
            Logger.i(1, new Object[]{"onLoginFailed", errorCode, error});
            // The toast shows the presenter's error text, and the screen closes after it.
            toastGo("登录失败:" + error);
            finish();
        }

        @Override
        public void onTenantChanged(String tanentId, TenantBean tanent) {
            Logger.i(1, "onTenantChanged");
            AppPreCheckHandler handler = new AppPreCheckHandler();
            // The method list arrives through a callback. Either value of mIsUserChanged starts
            // MainActivity with the tenant id and methods, then closes this screen.
            handler.getMethodList(tanent, methods -> {
                if(mIsUserChanged){
                    MainActivity.actionStartSingle(mContext,false,tanentId,methods);
                    finish();
                }
                else{
                    MainActivity.actionStartSingle(mContext,false,tanentId,methods);
                    finish();
                    Logger.i(1, "isActivityInTask");
                }
            });
        }

        @Override
        public void onLoginInPCSuccessed(String inserviceId) {

        }

        @Override
        public void onLoginInPCFailed(String msg) {

        }

        @Override
        public void onVerificationCheckFail(String phone) {

        }

        @Override
        public void onVerificationGot() {

        }

        @Override
        public void onVerificationGotFailed(String msg) {

        }
    }
}
