/*
 * A base class for activities. In onCreate, before the parent's onCreate runs, it sets up a status
 * bar handler, a white navigation bar with light-bar styling, and a fixed font scale; afterwards
 * it installs swipe-back and notifies the push agent of app start. It also gives subclasses
 * helpers for title bars, a vertical RecyclerView, a reused progress dialog, a reused
 * login-expired dialog and login handshake callbacks. Hook methods that subclasses override
 * default to true or to empty.
 */
package com.dravibex.iwop.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.handler.StatusHandler;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.widget.ProgressDialog;
import com.dravibex.iwop.widget.TitlePrimary;
import com.dravibex.iwop.widget.TitleSecondary;
import com.dravibex.iwop.widget.slide.SliderContainer;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 */

public abstract class AppBaseActivity extends BaseActivity {

    /**
     * Created on first use and reused for every later call.
     */
    private ProgressDialog mDialog;
    private AlertDialog mLoginDialog;
    private boolean mIsMIUIStatusEnable;

    private StatusHandler mStatusHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mStatusHandler = new StatusHandler(getWindow());
        setDarkNavigationIcon(true);
        // Subclasses override isAutoSetStatusBar to return false when they set up the status bar
        // themselves.
        if (isAutoSetStatusBar()) {
            mStatusHandler.initSimpleStatusBar(getWindow());
        }
        // Runs before super.onCreate, so the fixed scale is already set when the parent's onCreate
        // runs.
        initFontScale();
        super.onCreate(savedInstanceState);

        // A swipe-back gesture calls onSlideBack.
        SliderContainer.setUp(this, this::onSlideBack);
        PushAgent.getInstance(this).onAppStart();//统计应用与推送消息的关联性
    }

    /**
     * 初始化字号,防止用户的字号被调整之后导致视图显示不正常.所有子类继承自AppBaseActivity,故只在此处做统一处理即可.
     */
    public void initFontScale() {
        Resources res = getResources();
        Configuration configuration = res.getConfiguration();
        // For example, a system font scale of 1.3 becomes 1.0 for this activity's Resources.
        configuration.fontScale = 1; //设置默认正常比例，非正常缩放
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SliderContainer.updateConfig(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * No enter animation (0) for the revealed screen; the closing one uses trans_push_out.
     */
    protected void onSlideBack() {
        finish();
        overridePendingTransition(0, R.animator.trans_push_out);
    }

    /**
     * Acts only on API 26 and above. isDark sets the given color and adds the light navigation bar
     * flag; otherwise it sets black and clears the flag. Bit operations keep the other visibility
     * flags as they were.
     */
    protected void setDarkNavigationIcon(boolean isDark, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View viewDecor = getWindow().getDecorView();
            if (viewDecor != null) {
                int flag = viewDecor.getSystemUiVisibility();
                if (isDark) {
                    getWindow().setNavigationBarColor(color);
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    getWindow().setNavigationBarColor(Color.BLACK);
                    flag &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                viewDecor.setSystemUiVisibility(flag);
            }
        }
    }

    /**
     * Same as the two-argument version, except that the dark case always uses white.
     */
    protected void setDarkNavigationIcon(boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View viewDecor = getWindow().getDecorView();
            if (viewDecor != null) {
                int flag = viewDecor.getSystemUiVisibility();
                if (isDark) {
                    getWindow().setNavigationBarColor(Color.WHITE);
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    getWindow().setNavigationBarColor(Color.BLACK);
                    flag &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                viewDecor.setSystemUiVisibility(flag);
            }
        }
    }

    /**
     * Looks up the id from getRcId, which is rv_simple unless a subclass overrides it, and
     * attaches a default, vertical LinearLayoutManager.
     */
    protected RecyclerView initRvSimple() {
        RecyclerView rvContent = (RecyclerView) findViewById(getRcId());
        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        return rvContent;
    }

    protected TitlePrimary initTitlePrimary(String title) {
        TitlePrimary tp = (TitlePrimary) findViewById(R.id.titleBar);
        tp.setTitle(title);
        return tp;
    }

    protected TitleSecondary initTitleSecondary(String title) {
        TitleSecondary ts = (TitleSecondary) findViewById(R.id.titleBar);
        ts.setTitle(title);
        // The navigation button closes the activity. The title is also passed to
        // setGioPageVariable unless isAutoSetGio returns false.
        ts.setOnNavigationBtnClickListener(v -> finish());
        if (isAutoSetGio()) {
            setGioPageVariable(title);
        }
        return ts;
    }

    protected boolean isAutoSetStatusBar() {
        return true;
    }

    protected boolean isAutoSetGio() {
        return true;
    }

    protected void setGioPageVariable(String title) {
    }

    protected int getRcId() {
        return R.id.rv_simple;
    }

    protected void handShakeWithLogin(HandShakeHandler.shakeResultCallback callback) {
        HandShakeHandler.getInstance().handShakeWithLogin(callback);
    }

    /**
     * Routes the handshake result to onHandShakeSuccess and onHandShakeFailure, which subclasses
     * override.
     */
    protected void handShakeWithLogin() {
        HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
            @Override
            protected void onSuccess() {
                onHandShakeSuccess();
            }

            @Override
            protected void onCheckFailed(boolean needLogout, boolean checkSuccess) {
                onHandShakeFailure(needLogout, checkSuccess);
            }
        });
    }

    protected void onHandShakeSuccess() {
    }

    protected void onHandShakeFailure(boolean needLogout, boolean checkSuccess) {
    }


    protected void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    /**
     * Callers must pass at least one string; only msg[0] is used. The message is updated only when
     * the dialog is not already showing.
     */
    @Override
    public void showProgressDialog(String... msg) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext, msg[0]);
            mDialog.setMsg(msg[0]);
        }

        if (!mDialog.isShowing()) {
            mDialog.setMsg(msg[0]);
            mDialog.show();
        }
    }

    @Override
    public void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused. Showing it only when it is not visible keeps repeated
     * calls from stacking copies. "去登录" opens the login screen through actionStartClear.
     */
    public void showNeedLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new AlertDialog.Builder(mContext).setTitle("请登录")
                    .setMessage("您的登录信息已失效,可能长时间未登录或密码已修改,请重新登录!")
                    .setCancelable(false)
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LoginActivity.actionStartClear(mContext);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mLoginDialog.dismiss();

                        }
                    })
                    .create();
        }
        if (mLoginDialog != null && !mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }


    /**
     * Creates the handler on demand if it is requested before onCreate has set it.
     */
    public StatusHandler getStatusHandler() {
        if (mStatusHandler==null){
            mStatusHandler=new StatusHandler(getWindow());
        }
        return mStatusHandler;
    }
}
