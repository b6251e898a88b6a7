/*
 * Holds at most one deferred navigation, a push message target or an SSO target, tagged by mType,
 * until the main screen calls pushGoOn. pushGoPage opens a push target at once when a main
 * activity is in the task list; otherwise it stores the target and starts the splash screen.
 * setSSOTarget stores an SSO target the same way. Only the type decides what pushGoOn runs, so
 * setting a new task replaces the kind of the pending one. logOut clears the pending type and the
 * user state and ends on the login screen.
 */
package com.dravibex.iwop.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravibex.iwop.activity.AlertActivity;
import com.dravibex.iwop.activity.NoticeDetailsActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.activity.SplashActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.general.WebViewManager;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps one pending "open a page" task (a push target or an SSO link target) until the main
 * screen is up and runs it there; also the log-out paths.
 */
public class PageTaskHandler {
    private static final int TYPE_NONE = 0;
    private static final int TYPE_PUSH = 1;
    private static final int TYPE_SSO = 2;

    /**
     * Created lazily under the class lock by getInstance and shared by the whole process, so the
     * pending task survives the switch from splash to the main screen.
     */
    private static PageTaskHandler mInstance;
    private int mType = TYPE_NONE;
    private NotifyExtraBean mPushTarget;
    private SSOTargetHolder mSSOTarget;

    public static synchronized PageTaskHandler getInstance() {
        if (mInstance == null) {
            mInstance = new PageTaskHandler();
        }
        return mInstance;
    }

    public boolean hasType() {
        return mType != TYPE_NONE;
    }

    /**
     * Runs the pending task once; called by the main screen when it has loaded.
     */
    public void pushGoOn(Context context) {
        int type = mType;
        // The type is cleared before opening, so a second call, or one made during the open, finds
        // nothing to run. The stored targets stay in place but are ignored while the type is NONE.
        mType = TYPE_NONE;
        if (type == TYPE_PUSH) {
            openPush(context, mPushTarget);
        } else if (type == TYPE_SSO) {
            openSSO(context, mSSOTarget);
        }
    }

    /**
     * Opens the target of a tapped push message; when no main screen runs, the app is started
     * first and the main screen opens the target.
     */
    public void pushGoPage(Context context, NotifyExtraBean bean) {
        // When a main screen already runs, nothing is stored and any earlier pending task stays as
        // it was.
        if (isMainRunning(context)) {
            openPush(context, bean);
            return;
        }
        mPushTarget = bean;
        mType = TYPE_PUSH;
        Intent intent = new Intent(context, SplashActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The app of an SSO link, opened by the main screen after the link login.
     */
    public void setSSOTarget(SSOTargetHolder target) {
        mSSOTarget = target;
        // Passing null sets the type to NONE, which also drops a pending push task.
        mType = target == null ? TYPE_NONE : TYPE_SSO;
    }

    public void showLogoutAlert(Context context) {
        Intent intent = new Intent(context, AlertActivity.class);
        // SINGLE_TOP keeps repeated calls from stacking another alert when one is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Ends the session on the server, forgets the user and its auto-login, and goes to login.
     */
    public void logOut(Context context) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // An invalid base URL is replaced by reading the URL again after closeModServerInfo, so
        // the logout request goes to the address left after that reset.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager manager = RetrofitManager.getInstance(baseUrl, context.getApplicationContext());
        // the cookies go only after the logout request has used them
        manager.createReq(LoginApi.class).logout().enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                manager.clearCookie();
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                manager.clearCookie();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                manager.clearCookie();
            }
        });
        // The local session is cleared right away, without waiting for the server reply; only the
        // cookie clearing waits for the callback.
        UserManager.getInstance().removeBindId();
        UserManager.getInstance().clearUser();
        WebViewManager.getInstance().removeAllPageView();
        // Dropping the pending task keeps a push or SSO target from opening after the next login.
        mType = TYPE_NONE;
        LoginActivity.actionStartNewTask(context);
    }

    private void openPush(Context context, NotifyExtraBean bean) {
        if (bean == null) {
            return;
        }
        // A URL wins over a message id, and with both empty nothing opens.
        if (!TextUtils.isEmpty(bean.mUrl)) {
            PageActivity.Companion.actionStartNotify(context, bean, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!TextUtils.isEmpty(bean.mMsgId)) {
            NoticeDetailsActivity.actionStartNewTask(context, bean);
        }
    }

    private void openSSO(Context context, SSOTargetHolder target) {
        if (target == null) {
            return;
        }
        AppsBean app = AppSettingManager.getInstance().getApp(target.tenantId, target.appId);
        // The first non-empty value of externalUrl, appUrl and the stored app's url is used. With
        // only appUrl set and no stored app, appUrl opens and null is passed as both the app and
        // the SSO URL.
        String url = !TextUtils.isEmpty(target.externalUrl) ? target.externalUrl
                : !TextUtils.isEmpty(target.appUrl) ? target.appUrl : app != null ? app.url : null;
        if (url != null) {
            PageActivity.Companion.actionStart(context, app, url, target.appId,
                    app == null ? null : app.mSsoUrl, target.tenantId);
        }
    }

    private boolean isMainRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 100 tasks and matches each base activity's class name by suffix, so a
        // NewMainActivity or main.MainActivity in any package counts.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo info : tasks) {
                // A missing base activity becomes an empty name so endsWith can still be called.
                String base = info.baseActivity == null ? "" : info.baseActivity.getClassName();
                if (base.endsWith(".NewMainActivity") || base.endsWith(".main.MainActivity")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class SSOTargetHolder {
        public long tenantId;
        public String appId;
        public String appUrl;
        public String externalUrl;

        public SSOTargetHolder(long tenantId, String appId, String appUrl, String externalUrl) {
            this.tenantId = tenantId;
            this.appId = appId;
            this.appUrl = appUrl;
            this.externalUrl = externalUrl;
        }
    }
}
