/*
 * Handles external links only by routing them. It logs the incoming URI and closes itself. It
 * starts SplashActivity first when no main or login screen is found among the running tasks.
 */
package com.dravibex.iwop.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;

import java.util.List;

public class DeepLinkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        Logger.i(1, "uri:" + uri);

        if (uri != null) {
            String code = uri.getQueryParameter("code");

        }

        //外部跳转，如果任务中不存在首页和登录页，则拉起SplashActivity
        if (isActivityInTask()) {
            finish();
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Returns true at the first of up to 100 tasks whose top activity name contains MainActivity
     * or whose base activity name contains LoginActivity, and false otherwise.
     */
    private boolean isActivityInTask() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);
        boolean ret = false;

        for (ActivityManager.RunningTaskInfo info : taskInfoList) {
            Logger.i(1,
                    "info:" + info.topActivity.getShortClassName(),
                    info.baseActivity.getShortClassName());
            if (info.topActivity.getShortClassName().contains(".activity.main.MainActivity") ||
                    info.baseActivity.getShortClassName().contains(".activity.login.LoginActivity")) {
                return true;
            }
        }
        return ret;
    }
}
