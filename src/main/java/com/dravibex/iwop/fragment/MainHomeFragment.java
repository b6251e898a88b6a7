/*
 * Home screen fragment that shows the current tenant, a notice banner and a list of app tiles, all
 * loaded through MainHomePresenter. The fragment sends requests for the app list, the notice, a
 * tenant switch and an app check, and the presenter answers through the inner ViewCallback. That
 * callback stops the swipe spinner, rebuilds the tile list or opens the chosen app. Each app row
 * is tagged with its app id, so later download callbacks find their row by that tag and update its
 * version text and its progress or error icon. Tenant changes, whether picked in the dialog here
 * or detected on resume, go through updateTenant, which stores the name and can reload apps and
 * notice.
 */
package com.dravibex.iwop.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.utils.Logger;
import com.daldenix.utils.ToastUtils;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.NoticeDetailsActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.presenter.MainHomePresenter;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.widget.ProgressDialog;
import com.dravibex.iwop.widget.TenantDialogHelper;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MainHomeFragment extends android.support.v4.app.Fragment implements IMainFragment {

    private ConstraintLayout mApp1;

    private MainHomePresenter mPresenter;
    private View mView;
    private SwipeRefreshLayout mRefresh;
    /**
     * Created by showPrg on first use and reused after that; closed by dissPrg.
     */
    private ProgressDialog mDialog;
    /**
     * Its tag holds the id of the notice on show, set in onNoticeGet and read when the notice box
     * is tapped.
     */
    private TextView mTvNotice;
    private View mNoticeBox;
    //当前租户名称
    private String mCurrentTenant;
    private View mFLayoutTenantBox;
    private TenantDialogHelper mTenantDialogHelper;
    private TextView mTvTenant;
    /**
     * Tenant id seen at the last onResume; a different one there means the tenant changed
     * elsewhere, and apps and notice are reloaded.
     */
    private long old;

    /**
     * Stores the tenant name under the "tenant" argument key; onTenantChanged later replaces the
     * arguments under the same key.
     */
    public static Fragment newInstance(String tenantName) {
        Fragment f = new MainHomeFragment();
        Bundle b = new Bundle();
        b.putString("tenant", tenantName);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onReLogin(String tenant, boolean needLogin) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume old is still 0, so nothing reloads. Later, if old differs from the
        // user's current tenant id, for example old 5 and current 7, updateTenant runs with
        // reload.
        long current = UserManager.getInstance().getUser().mTenantId;
        if (old > 0 && old != current)
            updateTenant(getCurrentTenantName(), true);
        old = current;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(1, "onCreateView");
        mView = inflater.inflate(R.layout.fragment_sections_main_home, container, false);
        mPresenter = new MainHomePresenter(new ViewCallback());
        mTvTenant = (TextView) mView.findViewById(R.id.main_home_tenant);
        mFLayoutTenantBox = mView.findViewById(R.id.f_layout_tenant_box);
        // The tenant picker is built on the first tap and reused after that; it preselects
        // mCurrentTenant, which updateTenant keeps current.
        mFLayoutTenantBox.setOnClickListener(v -> {
            if (mTenantDialogHelper == null)
                mTenantDialogHelper = new TenantDialogHelper();
            mTenantDialogHelper.createDialog(getActivity(), mCurrentTenant, new TenantDialogHelper.OnDialogItemSelected() {
                @Override
                public void onItemSelected(TenantBean tenant) {
                    // The selection is acted on after a 400 ms delay posted on the root view. A
                    // non-null tenant starts changeTenant, whose result arrives in onTenantChanged
                    // or onTenantChangeFailed, and the dialog is dismissed in both cases.
                    mView.postDelayed(() -> {
                        if (tenant != null) mPresenter.changeTenant(tenant);
                        mTenantDialogHelper.dismiss();
                    }, 400);
                }
            });
        });
        mRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh calls getMethodListShake, while the first load calls
                // getMethodList. Results come back through onDataGet, onOffline or the failure
                // callbacks, and these stop the spinner.
                mPresenter.getMethodListShake();
                mPresenter.getNotice();
            }
        });

        mNoticeBox = mView.findViewById(R.id.f_layout_notice);
        mNoticeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice id is read from the tag at tap time; until onNoticeGet has set one it
                // is null and the tap does nothing. mTvNotice is assigned a few lines below, and
                // the listener reads it only when the box is tapped.
                String id = (String) mTvNotice.getTag();
                if (id != null) {
                    NoticeDetailsActivity.actionStart(getActivity(), mTvNotice.getText().toString(), id);
                }
            }
        });
        mTvNotice = (TextView) mView.findViewById(R.id.tv_notice);

        // Initial load of apps and notice. The tenant label is then filled from UserManager, not
        // from the fragment arguments.
        mPresenter.getMethodList();
        mPresenter.getNotice();

        mTvTenant.setSaveEnabled(true);
        updateTenant(getCurrentTenantName());
        return mView;
    }

    /**
     * Rebuilds the tile list from scratch. The container is cleared first, so a detached fragment
     * with a null activity ends up with an empty list. A null list falls back to the app list
     * stored by AppSettingManager, which onOffline relies on; if that is also null, no tiles are
     * shown. Each row is tagged with bean.mId so that setVersionState and updateAppVersion can
     * find it.
     */
    public void addApps(List<AppsBean> methods) {
        ViewGroup viewGroup = (ViewGroup) mView.findViewById(R.id.l_layout_app_box);
        viewGroup.removeAllViews();
        FragmentActivity context = getActivity();
        if (context == null) return;
        if (methods == null) {
            methods = AppSettingManager.getInstance().getAppList();
            if (methods == null) return;
        }
        for (int i = 0; i < methods.size(); i++) {
            AppsBean bean = methods.get(i);
            View item = context.getLayoutInflater().inflate(R.layout.item_main_home_app, viewGroup, false);
            item.setTag(bean.mId);

            ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
            loadAppIcon(icon, bean.icon);
            ((TextView) item.findViewById(R.id.tv_app_title)).setText(bean.name);
            // Version text and a version check apply only to local or "module" apps that carry a
            // version; other rows keep the layout's default version text.
            if (bean.mLocal || bean.mRunMode.equals("module")) {
                if (!TextUtils.isEmpty(methods.get(i).mVersion)) {
                    String versionInfo;
                    // When checkVersionName returns -1, the text shows the installed version with
                    // the listed one in parentheses. For example, installed "1.0" and listed "1.2"
                    // give "ver: 1.0 (1.2)", and no installed version gives "ver:  (1.2)".
                    // Otherwise the text is "ver: 1.2".
                    if (CommonUtils.checkVersionName(bean.mId, bean.mVersion) == -1) {
                        String curVersion = CommonUtils.getVersionName(bean.mId);
                        versionInfo = String.format("ver: %s (%s)", curVersion == null ? "" : curVersion, bean.mVersion);
                    } else {
                        versionInfo = "ver: " + bean.mVersion;
                    }
                    ((TextView) item.findViewById(R.id.tv_version)).setText(versionInfo);
                    // checkAppVersion reports back through onAppDownloadStart, onAppDownloadError
                    // and onAppDownloaded, which find this row by its tag.
                    mPresenter.checkAppVersion(bean);
                }
            }
            viewGroup.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog stays up until one of the launch callbacks closes it:
                    // query failed, standalone go, normal go or normal go failed.
                    showPrg();
                    mPresenter.checkApp(ApplicationIWOP.getContext(), bean);
                }
            });
        }

    }

    /**
     * The icon path is trimmed and appended to the configured base URL. The cookies that OkHttp's
     * cookie jar holds for that URL are sent as a Cookie header, so the image request carries the
     * same session as the API calls. An empty path or a URL that cannot be parsed leaves the
     * ImageView as inflated.
     */
    private void loadAppIcon(ImageView icon, String url) {
        if (TextUtils.isEmpty(url)) return;
        String baseUrl = ApplicationIWOP.getInstance().getUrlBean().baseURL;
        String iconUrl = baseUrl + url.trim();
        Logger.i(1, "iconUrl:" + iconUrl);
        HttpUrl httpUrl = HttpUrl.parse(iconUrl);
        if (httpUrl == null) return;
        List<Cookie> cookies = OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(httpUrl);
        GlideUrl glideUrl = new GlideUrl(iconUrl, new LazyHeaders.Builder().addHeader("Cookie", cookieHeader(cookies)).build());
        Glide.with(ApplicationIWOP.getInstance()).load(glideUrl).crossFade().into(icon);
    }

    /**
     * 启动独立应用
     */
    public void openStandaloneApp(String url, String downloadUrl, Map<String, String> params) {
        Intent intent = new Intent();
        intent.setAction("i.dravibex.vip");
        Uri o = Uri.parse(url);
        if (params != null && !params.isEmpty()) {
            Uri.Builder b = o.buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
            o = b.build();
        }
        intent.setData(o);
        // The action is switched only when the custom one finds no handler, so a custom action
        // that has a handler is kept.
        if (!isIntentMatch(intent)) intent.setAction(Intent.ACTION_VIEW);
        if (isIntentMatch(intent)) {
            Logger.i(1, "uri:" + o.toString());
            startActivity(intent);
        } else {
            // If no activity handles either action, an available download URL leads to an install
            // prompt; without one, a toast is shown.
            if (!TextUtils.isEmpty(downloadUrl)) {
                final String finalDownloadUrl = downloadUrl;
                new AlertDialog.Builder(mView.getContext())
                        .setTitle("应用未安装")
                        .setMessage("应用还没有安装,是否去安装?")
                        .setPositiveButton("去安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The install button reuses the same intent, which by then carries
                                // ACTION_VIEW, with the download URL as its data.
                                intent.setData(Uri.parse(finalDownloadUrl));
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null)
                        .create()
                        .show();
            } else {
                ToastUtils.showToast(mView.getContext(), "应用未安装,请安装应用后重试!");
            }
        }
    }

    /**
     * 判断是否有能处理该 intent 的应用
     *
     * @param intent
     */
    public boolean isIntentMatch(Intent intent) {
        // Returns true when at least one activity resolves the intent with the given query flags.
        // It uses the root view's context, so onCreateView must have run first.
        PackageManager pms = mView.getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = pms.queryIntentActivities(intent, 0x10000);
        return resolveInfos.size() > 0;
    }

    /**
     * Joins cookies as name=value pairs separated by "; ". For example, cookies a=1 and b=2 give
     * "a=1; b=2", and an empty list gives an empty string.
     */
    private String cookieHeader(List<Cookie> cookies) {
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    private String getCurrentTenantName() {
        String tName = UserManager.getInstance().getTenantName();
        Logger.i(1, "tenantName:" + tName);
        return tName;
    }

    /**
     * Returns when the fragment is detached. The dialog and its message are set only when the
     * dialog is first created, and it is reused after that.
     */
    private void showPrg() {
        Context context = getContext();
        if (context == null) return;
        if (mDialog == null) {
            mDialog = new ProgressDialog(context, "加载中");
            mDialog.setMsg("认证应用中...");
        }
        mDialog.show();
    }

    /**
     * The message applies only when this call creates the dialog; a dialog that already exists
     * keeps its earlier message.
     */
    private void showPrg(String msg) {
        Context context = getContext();
        if (context == null) return;
        if (mDialog == null) {
            mDialog = new ProgressDialog(context, "加载中");
            mDialog.setMsg(msg);
        }
        mDialog.show();
    }

    private void dissPrg() {
        // Dismisses the dialog only while it is showing, so repeated calls from the callbacks do
        // nothing.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    /**
     * State 1 shows the download spinner; 0 hides the spinner and the error icon, 2 shows the error
     * icon; other values change nothing. Only rows whose String tag equals id are touched.
     */
    public void setVersionState(String id, int state) {
        ViewGroup l = (ViewGroup) mView.findViewById(R.id.l_layout_app_box);
        for (int i = 0; i < l.getChildCount(); i++) {
            View child = l.getChildAt(i);
            Object tag = child.getTag();
            // Rows without a String tag are skipped. Every row whose tag matches is updated, not
            // just the first.
            if (!(tag instanceof String)) continue;
            if (!id.equals(tag)) continue;
            switch (state) {
                case 1:
                    child.findViewById(R.id.iv_err).setVisibility(View.GONE);
                    child.findViewById(R.id.prg).setVisibility(View.VISIBLE);
                    break;
                case 0:
                    child.findViewById(R.id.iv_err).setVisibility(View.GONE);
                    child.findViewById(R.id.prg).setVisibility(View.GONE);
                    break;
                case 2:
                    child.findViewById(R.id.iv_err).setVisibility(View.VISIBLE);
                    child.findViewById(R.id.prg).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the version text with the raw value, so after a download "ver: 1.0 (1.2)" becomes,
     * for example, "1.2" without the "ver: " prefix.
     */
    public void updateAppVersion(String id, String version) {
        ViewGroup l = (ViewGroup) mView.findViewById(R.id.l_layout_app_box);
        for (int i = 0; i < l.getChildCount(); i++) {
            View child = l.getChildAt(i);
            Object tag = child.getTag();
            if (!(tag instanceof String)) continue;
            if (!id.equals(tag)) continue;
            ((TextView) child.findViewById(R.id.tv_version)).setText(version);
        }
    }

    /**
     * 更新租户信息
     *
     * @param tenantName
     */
    public void updateTenant(String tenantName) {
        updateTenant(tenantName, false);
    }

    /**
     * 更新租户信息
     *
     * @param tenantName 租户名
     * @param reLoad     是否重新加载数据
     */
    public void updateTenant(String tenantName, boolean reLoad) {
        Logger.i(1, "updateT:" + tenantName);
        // The name is stored before the null view checks, so the picker dialog sees it even when
        // this is called before onCreateView.
        mCurrentTenant = tenantName;
        // A reload needs the refresh layout, so before onCreateView a reload request only stores
        // the name. The spinner started here is stopped later by the data callbacks.
        if (reLoad && mRefresh != null) {
            mRefresh.setRefreshing(true);
            mPresenter.getMethodListShake();
            mPresenter.getNotice();
        }
        if (mTvTenant == null) return;
        // A null name shows a prompt to pick a tenant instead.
        if (tenantName != null) {
            mTvTenant.setText(tenantName);
        } else {
            mTvTenant.setText("当前没有租户,点击选取");
        }
    }

    public void setIsOffLine(boolean isOffLine) {

    }

    /**
     * Receives presenter results on behalf of the fragment. The data callbacks clear the swipe
     * spinner, whether a pull or an updateTenant reload started it.
     */
    private class ViewCallback implements MainHomePresenter.MainHomeViewCallback {

        @Override
        public void onFeedbackPath(String baseURL) {

        }

        @Override
        public void onDataFaile(String msg) {
            mRefresh.setRefreshing(false);

        }

        @Override
        public void onOffline() {
            mRefresh.setRefreshing(false);
            // With no network data, addApps(null) shows the app list stored by AppSettingManager.
            addApps(null);
        }

        @Override
        public void onSessionCheckFailed() {
            mRefresh.setRefreshing(false);
        }

        @Override
        public void onReLogin(String tenantName) {
            mRefresh.setRefreshing(false);
            updateTenant(tenantName);
        }

        @Override
        public void onAppDownloadStart(String id) {
            Logger.i(1, "downloadStart:" + id);
            setVersionState(id, 1);
        }

        @Override
        public void onAppDownloadError(String id, String msg) {
            Logger.i(1, "downloadErr:" + id);
            setVersionState(id, 2);
        }

        @Override
        public void onAppDownloaded(String id, String version) {
            // The version text is updated first; the state reset then hides both the spinner and
            // the error icon.
            updateAppVersion(id, version);
            setVersionState(id, 0);
        }

        @Override
        public void onDataGet(List<AppsBean> app) {
            Logger.i(1, "dataGet:" + app.toString());
            mRefresh.setRefreshing(false);
            addApps(app);
        }

        @Override
        public void onDataGet(List<AppsBean> cached, List<AppsBean> manageBeans, List<AppsBean> local, List<AppsBean> param) {

        }

        @Override
        public void onAppQueryFailed(String msg) {
            dissPrg();
            ToastUtils.showToast(mView.getContext(), msg);
        }

        @Override
        public void onStandAloneAppGo(AppsBean bean, Map<String, String> params) {
            dissPrg();
            // Opens the app's own URL, and falls back to its package download URL when no activity
            // can open it.
            openStandaloneApp(bean.url, bean.mPackageUrl, params);
        }

        @Override
        public void onNormalAppGo(AppsBean bean, String token) {
            dissPrg();
            Logger.i(441);
            // Normal apps open in PageActivity with the bean, the presenter's token and the app's
            // SSO URL.
            PageActivity.Companion.actionStart(mView.getContext(), bean, token, bean.mId, bean.mSsoUrl, -1L);
        }

        @Override
        public void onNormalAppGoFail(AppsBean bean, String msg) {
            dissPrg();
            if (msg != null) ToastUtils.showToast(mView.getContext(), msg);

        }

        @Override
        public void onNetConnected() {

        }

        @Override
        public void onNoticeGet(String notice, String id) {
            // A null notice hides the banner. Otherwise the id goes into the tag that the banner's
            // tap handler reads.
            if (notice == null) {
                mNoticeBox.setVisibility(View.GONE);
                return;
            }
            mNoticeBox.setVisibility(View.VISIBLE);
            mTvNotice.setTag(id);
            mTvNotice.setText(notice);
        }

        @Override
        public void onTenantChanged(String tenantName) {
            dissPrg();

            //改变fragment携带的tenantName
            Bundle bundle = new Bundle();
            // The arguments are replaced so they hold the new tenant name under the key
            // newInstance used.
            bundle.putString("tenant", tenantName);
            setArguments(bundle);

            ToastUtils.showToast(ApplicationIWOP.getContext(), "切换工作空间成功");
            // Reloads apps and notice for the new tenant and updates the label.
            updateTenant(tenantName, true);
        }

        @Override
        public void onTenantChangeFailed(int code, String msg) {
            dissPrg();
            ToastUtils.showToast(ApplicationIWOP.getContext(), "切换租户失败,请稍后重试");
        }
    }
}
