/*
 * Hosts a web view that opens a login page given by the "url" extra and turns the page's result
 * into an app login. The page reports back through PluginCallback, which passes the state and code
 * to LoginPresenter. ViewCallback then handles the outcome: a failure shows a toast, a
 * need-to-bind result opens BindAccountActivity with the saved code, and a tenant change runs an
 * app pre-check before the main screen opens. The web view's timers are paused and resumed with
 * the activity, and the web view is detached and destroyed when the activity ends.
 */
package com.dravibex.iwop.open_id;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.BindAccountActivity;
import com.dravibex.iwop.activity.newMain.NewMainActivity;
import com.dravibex.iwop.general.LogAble;
import com.dravibex.iwop.handler.AppPreCheckHandler;
import com.dravibex.iwop.handler.LogCreator;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.iwop.plugins.AuthWebCallback;
import com.dravibex.iwop.presenter.LoginPresenter;
import com.dravibex.iwop.presenter.PagePresenter;
import com.dravibex.iwop.presenter.PageViewCallbackKt;
import com.dravibex.iwop.widget.TitlePage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OpenIdPageActivity extends AppBaseActivity implements LogAble {
    private TitlePage mTitleBar;
    private String mUrl;
    private OpenWebView mWebView;
    private PagePresenter mPresenter;
    private LoginPresenter mPresenterLogin;
    private View mWebBox;

    /**
     * Callers should start the screen through this method so the address is stored under the "url"
     * key that initView reads back.
     */
    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, OpenIdPageActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is assigned in initView, so this guard covers a resume that happens before
        // it exists.
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // WebView.pauseTimers pauses JavaScript timers for every web view in the process, not
            // only this one, so it is paired with resumeTimers in onResume.
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(1, "onDestroy");
        // The view is removed from its parent before destroy so it is out of the view tree when
        // released; the cast needs the view to still have a parent at this point.
        if (mWebView != null) {
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }

    @Override
    protected boolean isDispatchForInput() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onSlideBack() {
        super.onSlideBack();

    }

    @Override
    protected void initVar() {
        // Each presenter gets its own ViewCallback instance, and both instances act on this
        // activity through the inner class's outer reference.
        mPresenter = PagePresenter.Companion.create(new ViewCallback());
        mPresenterLogin = LoginPresenter.create(new ViewCallback());
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        Logger.i(1, "onCreate!");
        setContentView(R.layout.activity_open_id_page);
        mTitleBar = (TitlePage) findViewById(R.id.titleBar);
        mTitleBar.setTitle("认证登录");
        mTitleBar.hideRightAllBtn();
        mTitleBar.setOnNavigationBtnClickListener(new TitlePage.OnNavigationBtnClickListener() {
            @Override
            public void onTitleDoubleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onNotifyClick(View v) {

            }

            @Override
            public void onCloseClick(View v) {
                finish();
            }
        });


        // The address is read here, but the page is only loaded later, when loadData calls
        // loadWeb.
        mUrl = getIntent().getStringExtra("url");
        mWebBox = findViewById(R.id.web_box);
        mWebView = (OpenWebView) findViewById(R.id.forum_context);
        mWebView.setAuthWebCallback(new PluginCallback());
        // Cookies are synced here and again in loadWeb, so the page load does not depend on this
        // first call.
        mPresenter.syncCookie2(mContext, mUrl);
        Logger.i(1, "url:" + mUrl);
        View v = mWebView.getView();
        v.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

    }

    @Override
    protected void loadData() {
        loadWeb(mUrl);
    }

    /**
     * Records the address, syncs cookies for it, and then loads it with one extra request header,
     * "x-client-mobile: true".
     */
    private void loadWeb(String url) {
        mUrl = url;
        mPresenter.syncCookie2(mContext, url);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("x-client-mobile", "true");
        mWebView.loadUrl(mUrl, extraHeaders);
    }

    @Override
    public void handleMessage(Message msg) {

    }


    @Override
    public LogCreator.LogHolder LogGo(String... msg) {
        return LogCreator.log(LogCreator.TYPE.app_check, msg).I();
    }

    /**
     * Bridge object handed to OpenWebView, which the login page uses to report its result.
     */
    private class PluginCallback implements AuthWebCallback {
        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public void setAuthResult(String state, String code) {
            Logger.i(1, "setAuthResult", state, code);
            // The presenter takes the code first and the state second, which is the reverse of
            // this method's parameter order.
            mPresenterLogin.loginCrssgAuth(code, state);
            // The dialog stays open until a ViewCallback outcome (failure, bind, or tenant
            // pre-check) closes it.
            showProgressDialog("登录平台中");
            mCode = code;
        }
    }

    /**
     * Holds the last code from setAuthResult; onAuthCrssgNeedBind forwards it to the bind screen.
     */
    private String mCode;

    /**
     * Serves as the view for both LoginPresenter and PagePresenter; only the failure, bind and
     * tenant-change outcomes do any work here.
     */
    private class ViewCallback implements LoginPresenter.LoginViewCallback, PageViewCallbackKt {

        @Override
        public void onOffLine(String s) {

        }

        @Override
        public void onShouldLogin() {

        }

        @Override
        public void onAutoLogin() {

        }

        @Override
        public void onLoginFailed(int code, String msg) {
            closeProgressDialog();
            // A null message gives a generic retry toast; otherwise the server message is shown
            // after the prefix.
            if (msg == null) {
                toastGo("登录失败,请重试");
                return;
            }
            Logger.i(1, "登录失败", msg);
            toastGo("登录失败:" + msg);
        }

        @Override
        public void onAuthWxNeedBind(int code, String ret) {
        }

        @Override
        public void onAuthCrssgNeedBind() {
            // Opens the bind screen with the fixed value 106 and the saved code, then finishes so
            // that Back does not return to the login page.
            BindAccountActivity.actionStart(mContext, 106, mCode);
            closeProgressDialog();
            finish();
        }

        @Override
        public void onUserInfoGet(UserBean mUser, UserBean userLogin) {

        }

        @Override
        public void onVerificationCheckFail(String code) {

        }

        @Override
        public void onVerificationGot() {

        }

        @Override
        public void onVerificationGotFailed(String code) {

        }

        /**
         * The screen finishes only after the pre-check picks the app to open (or none).
         */
        @Override
        public void onTenantChanged(final String orgtenantid, final TenantBean value) {
            new AppPreCheckHandler().getMethodList(value, new AppPreCheckHandler.AppCheckCallback() {
                @Override
                public void onTargetChecked(AppsBean l) {
                    // Passes the tenant id and the app chosen by the pre-check to the main screen,
                    // which is started through actionStartSingle.
                    NewMainActivity.Companion.actionStartSingle(OpenIdPageActivity.this, false, orgtenantid, l);
                    closeProgressDialog();
                    finish();
                }
            });
        }

        @Override
        public void onLoginInPCSuccessed(String token) {

        }

        @Override
        public void onLoginInPCFailed(String msg) {

        }

        @Override
        public void onGetAuthFailed(String string) {

        }

        @Override
        public void triggerEvent(String msg, String callbackID) {

        }

        @Override
        public void triggerFail(String callbackID, WebCallbackBean jsonRet) {

        }

        @Override
        public void triggerFail(String error, String ext, String callbackID) {

        }

        @Override
        public void triggerSuccess(String result, String reBack) {

        }

        @Override
        public void triggerSuccess(String callbackID, JSONObject json) {

        }

        @Override
        public void onBoxingResultCompressed(String origin, List<? extends BaseMedia> value) {

        }
    }
}
