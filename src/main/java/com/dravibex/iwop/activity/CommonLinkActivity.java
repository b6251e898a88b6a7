/*
 * Turns an incoming link carrying an agent id and a login code into a single-sign-on login. On
 * Android M and above, permissions are requested first. getAgentInfo then fetches the agent's
 * target tenant and app and compares the returned server with the stored server settings. It
 * either logs in directly or first asks the user to switch servers. loginSSO hands the link's code
 * to LoginPresenter, whose ViewCallback results open MainActivity, the login screen or nothing.
 * mTarget and mIsUserChanged carry state from the agent response and the user check into
 * onTenantChanged.
 */
package com.dravibex.iwop.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.activity.main.MainActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.AppPreCheckHandler;
import com.dravibex.iwop.handler.PageTaskHandler;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.presenter.LoginPresenter;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class CommonLinkActivity extends AppBaseActivity {
    /**
     * Makes sure only the first permission result, granted or denied, starts getAgentInfo, even if
     * the callback fires again.
     */
    private boolean mHasPermissionChecked;
    private boolean mIsUserChanged;
    /**
     * Built from the agent response; stays null until that response arrives and is handed to
     * PageTaskHandler in onTenantChanged.
     */
    private PageTaskHandler.SSOTargetHolder mTarget;
    private LoginPresenter mPresenter;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, CommonLinkActivity.class));
    }

    @Override
    protected void initVar() {
        // The presenter reports login progress back through ViewCallback, which drives the rest of
        // the flow.
        mPresenter = LoginPresenter.create(new ViewCallback());
    }

    @Override
    protected void initView() {
        Logger.i(1, "initView");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Refreshes the stored URL set before any request is built from it.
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

        Uri uri = intent.getData();
        if (uri != null) {
            String code = uri.getQueryParameter("ticket");
        }
    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void loadData() {
        // Runtime permissions only exist from Android M. Both grant and denial continue to the
        // agent lookup, so a refused permission never blocks the link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this,
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            if (!mHasPermissionChecked) {
                                mHasPermissionChecked = true;
                                getAgentInfo();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            if (!mHasPermissionChecked) {
                                mHasPermissionChecked = true;
                                getAgentInfo();
                            }
                        }
                    });
        } else {
            getAgentInfo();
        }
    }

    /**
     * Looks up the agent named in the link and decides whether a server switch is needed before
     * logging in. Each outcome ends in loginSSO, the server dialog or goLoginPage.
     */
    private void getAgentInfo() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        // Both "agentId" and "code" are required. Without either one, control goes back to the
        // splash screen, or just closes when a main or login screen already exists.
        // A launch with no data URI is handled the same way.
        if (uri == null || (uri.getQueryParameter("agentId") == null) || uri.getQueryParameter("code") == null) {
            if (!isActivityInTask()) {
                startActivity(new Intent(mContext, SplashActivity.class));
            }
            finish();
            return;
        }

        int agentId = 10001;
        if (uri != null && uri.getQueryParameter("agentId") != null) {
            // A non-numeric agentId makes parseInt throw NumberFormatException here, before any
            // request is sent.
            agentId = Integer.parseInt(uri.getQueryParameter("agentId"));
        }

        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // An invalid stored base URL makes the code close the modified server info and read the
        // base URL again, so the request is built from the replacement value.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        LoginApi loginService = RetrofitManager.getInstance(baseUrl,
                ApplicationIWOP.getContext()).createReq(LoginApi.class);
        Call<ResponseBody> call = loginService.getAgentInfo(
                "https://portal.example/services/public/sso/agents",
                agentId);
        call.enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject res) {
                Logger.i(1, "res:" + res.toString());

                // optLong and optString give 0 or an empty string for missing keys, so an
                // incomplete response still builds a target instead of failing.
                mTarget = new PageTaskHandler.SSOTargetHolder(
                        res.optLong("tenantId"),
                        res.optString("appId"),
                        res.optString("appUrl"),
                        res.optString("externalUrl"));

                AppSettingManager.ModServerInfoHolder info = AppSettingManager.getInstance().getModServerInfo();
                boolean isHttps = res.optBoolean("isHttps");
                String address = res.optString("address");
                // Logs in directly only when the scheme, the domain and the mod-server flag all
                // match. The flag must be false exactly when the address is the fixed portal. For
                // example, a stored portal domain with https and flag false against a response of
                // the portal over https gives true, true and false != true, so loginSSO runs
                // without a dialog.
                if (info.mIsHttps == isHttps &&
                        TextUtils.equals(info.mDomain, address) &&
                        info.mIsModServer != ("portal.example".equals(address))) {
                    loginSSO();
                } else {
                    // Cancelling leads to the login page. Confirming saves the new server and
                    // continues the login. setCancelable(false) forces one of the two choices.
                    new AlertDialog.Builder(mContext)
                            .setTitle("切换服务器")
                            .setMessage("需要切换服务器")
                            .setNegativeButton("取消", (dialog, which) -> {
                                goLoginPage();
                            })
                            .setPositiveButton("确定", (dialog, which) -> {
                                // The mod-server flag is saved as false only for the portal over
                                // https; every other combination is stored with the flag true.
                                if (isHttps && "portal.example".equals(address)) {
                                    AppSettingManager.getInstance().saveModServerInfo(false, isHttps, address);
                                } else {
                                    AppSettingManager.getInstance().saveModServerInfo(true, isHttps, address);
                                }

                                // The URLs are rebuilt from the saved server info before loginSSO
                                // starts.
                                AppSettingManager.getInstance().updateUrls();
                                loginSSO();
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }

            // Both a data error and a network failure fall back to the login page.
            @Override
            public void onDataError(Call<ResponseBody> call, int code, String message) {
                Logger.i(1, "dataError");
                goLoginPage();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "fail");
                goLoginPage();
            }
        });

    }

    /**
     * Reads the code and agentId again from the launching intent. With no data URI, both are
     * passed as null.
     */
    private void loginSSO() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String code = uri.getQueryParameter("code");
            String agentId = uri.getQueryParameter("agentId");
            mPresenter.loginWithCommonSSO(agentId, code);
        } else {
            mPresenter.loginWithCommonSSO(null, null);
        }
    }

    /**
     * Opens the login screen in a new task only when isActivityInTask finds no main or login
     * screen, then always closes this screen.
     */
    private void goLoginPage() {
        if (!isActivityInTask()) {
            LoginActivity.actionStartNewTask(mContext);
        }

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.i(1, "result");
        // Passes the result on so PermissionsManager can call the action registered in loadData.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Receives the presenter's login results. Only the offline, failure, user-info and tenant
     * callbacks act; the others are left empty.
     */
    private class ViewCallback implements LoginPresenter.LoginViewCallback {

        /**
         * Closes this screen without opening another one.
         */
        @Override
        public void onOffLine(String info) {
            toastGo("登录失败,请检查网络");

            finish();
        }

        @Override
        public void onLoginFailed(int code, String failedString) {
            Logger.i(1, "onLoginFailed", code, failedString);

            toastGo("登录失败:" + failedString);

            // As in goLoginPage, the login screen opens only when no main or login screen exists
            // in a task.
            if (!isActivityInTask()) {
                LoginActivity.actionStartNewTask(mContext);
            }
            finish();
        }

        @Override
        public void onAutoLogin() {

        }

        @Override
        public void onShouldLogin() {

        }

        @Override
        public void onVerificationCheckFail(String errorInfo) {
        }

        @Override
        public void onVerificationGotFailed(String message) {

        }

        @Override
        public void onVerificationGot() {
        }

        /**
         * Marks a change when there is no user, or when a previous user exists but the new one has
         * no name. With no previous user, there is no change. Otherwise the ids are compared: new
         * id "a" against old id "b" marks a change, while a null new id never does.
         */
        @Override
        public void onUserInfoGet(UserBean user, UserBean lastUser) {
            if (user == null || (user.userName == null && lastUser != null)) {
                mIsUserChanged = true;
                return;
            }

            if (lastUser == null) {
                mIsUserChanged = false;
                Logger.i(1, "userNull", user == null,
                        lastUser == null);
                return;
            }

            Logger.i(1, "user", user.mId, lastUser.mId);

            if (user.mId != null && !user.mId.equals(lastUser.mId)) {
                mIsUserChanged = true;
            } else {
                mIsUserChanged = false;
            }
        }

        @Override
        public void onTenantChanged(String lastTenant, TenantBean tenant) {
            Logger.i(1, "onTenantChanged");

            // The target is handed over even when it is still null.
            PageTaskHandler.getInstance().setSSOTarget(mTarget);

            // A tenant mismatch or a changed user runs the tenant check before opening the main
            // screen. For example, target tenant 5 against current tenant 7 takes this branch,
            // while 7 against 7 with the same user opens the main screen at once.
            if ((mTarget != null && mTarget.tenantId != tenant.id)
                    || mIsUserChanged) {
                AppPreCheckHandler handler = new AppPreCheckHandler();
                handler.checkTenantAndGetMethodList(mTarget.tenantId, new AppPreCheckHandler.AppCheckCallback() {
                    @Override
                    public void onAppsGet(List<AppsBean> appsBeans) {
                        MainActivity.actionStartSingle(mContext, false, lastTenant, null);
                    }

                    @Override
                    public void onTargetChecked(AppsBean app) {

                    }
                });
            } else {
                MainActivity.actionStartSingle(mContext, false, lastTenant, null);
                finish();
                Logger.i(1, "isActivityInTask");
            }
        }

        @Override
        public void onLoginInPCFailed(String errStr) {

        }

        @Override
        public void onLoginInPCSuccessed(String account) {

        }

        @Override
        public void onGetAuthFailed(String errStr) {

        }

        @Override
        public void onAuthWxNeedBind(int code, String failedString) {
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Scans up to 100 running tasks in the order they are returned and matches substrings of each
     * base activity's short class name. The first task based on this activity gives false. The
     * first task based on the main or login screen gives true. If neither is found, the result is
     * false.
     */
    private boolean isActivityInTask() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);
        boolean ret = false;

        for (ActivityManager.RunningTaskInfo info : taskInfoList) {
            Logger.i(1,
                    "info:" + info.topActivity.getShortClassName(),
                    info.baseActivity.getShortClassName());

            if (info.baseActivity.getShortClassName().contains(".CommonLinkActivity")) {
                return false;
            }

            if (info.baseActivity.getShortClassName().contains(".activity.main.MainActivity")
                    || info.baseActivity.getShortClassName().contains(".activity.login.LoginActivity")) {
                return true;
            }
        }
        return ret;
    }
}
