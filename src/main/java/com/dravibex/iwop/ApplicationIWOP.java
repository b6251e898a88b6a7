/*
 * Application subclass that keeps the process-wide instance and starts the services that need
 * privacy consent. onCreate stores the instance and, once a privacy answer is stored, starts push
 * and sharing at once. Before that, another caller must invoke initSDk. The push methods forward
 * to the push handler and do nothing until initSDk has created it. A connectivity receiver,
 * registered on demand at most once, starts a login handshake when a connection comes back while
 * the offline flag is set. The log client is built on first request.
 */
package com.dravibex.iwop;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.MobInitHandler;
import com.dravibex.iwop.handler.UmengPushHandler;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.presenter.HandShakeHandler;

public class ApplicationIWOP extends Application {

    /**
     * Assigned in onCreate. Until then getInstance returns null and getContext throws
     * NullPointerException.
     */
    private static ApplicationIWOP sInstance;

    private UmengPushHandler mUmengPushHandler;
    private LOGClient mSLSClient;
    private BroadcastReceiver mNetWorkReceiver;
    private boolean mIsOffLine;

    public static ApplicationIWOP getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initSDk, so code that reads the static instance during initialisation
        // sees this object.
        sInstance = this;
        // 已同意隐私政策时每次启动都初始化 SDK;首次同意由 SplashActivity 调用
        if (UserManager.getInstance().getIsPrivacy() != null) {
            initSDk();
        }
    }

    /**
     * 初始化需要用户同意隐私政策后才能启动的 SDK:推送、分享
     */
    public void initSDk() {
        mUmengPushHandler = UmengPushHandler.init(this);
        MobInitHandler.initMob(this);
        MobInitHandler.initPlatforms(this);
    }

    public String getUmengDeviceId() {
        // Returns an empty string rather than null while initSDk has not run yet.
        return mUmengPushHandler == null ? "" : mUmengPushHandler.getDeviceId();
    }

    public boolean isOffLine() {
        return mIsOffLine;
    }

    public void setIsOffLine(boolean isOffLine) {
        mIsOffLine = isOffLine;
    }

    /**
     * 网络恢复时与服务器握手,成功后继续未完成的上传任务
     */
    public void registerNetWorkReceiver() {
        // Repeated calls keep the first receiver, so only one receiver is ever registered.
        if (mNetWorkReceiver != null) {
            return;
        }
        mNetWorkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Connectivity broadcasts also arrive on disconnect. This check skips those, and
                // skips reconnects while the app is not flagged offline. The flag is not cleared
                // here.
                if (info != null && info.isConnected() && mIsOffLine) {
                    HandShakeHandler.getInstance().handShakeWithLogin(null);
                }
            }
        };
        registerReceiver(mNetWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void enablePush() {
        if (mUmengPushHandler != null) {
            mUmengPushHandler.enablePush();
        }
    }

    public void updateAlias() {
        if (mUmengPushHandler != null) {
            mUmengPushHandler.setAlias(UserManager.getInstance().getAlias());
        }
    }

    public void updateTenantTag(String[] tags) {
        if (mUmengPushHandler != null) {
            mUmengPushHandler.updateTenantTags(tags);
        }
    }

    public UrlBean getUrlBean() {
        return AppSettingManager.getInstance().getUrlInfo();
    }

    public LOGClient getSLSClient() {
        // Created on first use and reused afterwards. The endpoint and the credential pair are
        // read from string resources.
        if (mSLSClient == null) {
            mSLSClient = new LOGClient(this, getString(R.string.sls_endpoint),
                    new PlainTextAKSKCredentialProvider(getString(R.string.sls_access_key_id),
                            getString(R.string.sls_access_key_secret)));
        }
        return mSLSClient;
    }
}
