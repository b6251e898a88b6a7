/*
 * Checks where a page may go and reports the outcome through a PageCheckViewCallback supplied to
 * the static create factory. checkWeb and checkoutTenant run RxJava chains that begin with an SSO
 * handshake, and checkoutTenant then switches tenant and refreshes the app list. checkUrl,
 * checkReplaceUrl and checkAppToOpen are synchronous: they resolve a link against the cached app
 * list and the configured base URLs into either a local file URL or a remote one. Results come
 * back only through callback methods, except checkoutTenant2, which hands its Observable to the
 * caller. Log entries are tagged with the app_check type through LogGo.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.LogAble;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.LogCreator;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.handler.error.SsoException;
import com.dravibex.iwop.handler.rxJava.RxSchedulersHelper;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.net.SimpleWebObserver;
import com.dravibex.iwop.net.api.LoginApiObser;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.networking.network.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 账户的点击链接检测
 */
public class PageCheckPresenter implements LogAble {

    /**
     * Set once in the constructor; every check reports its outcome through it.
     */
    private PageCheckViewCallback mViewCallback;

    public static PageCheckPresenter create(PageCheckViewCallback viewCallback) {
        return new PageCheckPresenter(viewCallback);
    }

    private PageCheckPresenter(PageCheckViewCallback viewCallback) {
        mViewCallback = viewCallback;
    }

    /**
     * An SsoException flagged offline still counts as success, so an offline device is not
     * blocked. Other errors and network errors report failure.
     */
    public void checkWeb(String data) {
        HandShakeHandler.getInstance().getSSOOb(data)
                .subscribe(new SimpleWebObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        mViewCallback.onWebCheckSuccess();
                    }

                    @Override
                    public void onError(int errcode, String err, Throwable throwable) {
                        Logger.i(1, "error", errcode, err);
                        if (throwable instanceof SsoException) {
                            SsoException ssoException = (SsoException) throwable;
                            if (ssoException.isOffLine) {
                                mViewCallback.onWebCheckSuccess();
                                return;
                            }
                        }

                        mViewCallback.onWebCheckFailed();
                    }

                    @Override
                    protected void onNetError(int errcode, Throwable throwable) {
                        mViewCallback.onWebCheckFailed();
                    }
                });

    }

    /**
     * True only when tenantId is non-negative and differs from the current user's tenant; for
     * example, -1 gives false.
     */
    private boolean isNeedCheckoutTenant(long tenantId) {
        return tenantId >= 0 && tenantId != UserManager.getInstance().getUser().mTenantId;
    }

    /**
     * Builds the tenantId body and returns the composed Observable without subscribing, so the
     * caller handles both result and errors.
     */
    public Observable<ResponseBody> checkoutTenant2(long tenantId) {
        RequestBody requestBody = ResHelper.create().put("tenantId", tenantId).requestBody();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        return RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApiObser.class).changeTenants2(requestBody)
                .compose(RxSchedulersHelper.responseThread());
    }

    /**
     * The chain runs handshake, tenant change, then app list fetch. The base URL is resolved once
     * and captured as a final variable so that both requests in the chain use the same value.
     */
    public void checkoutTenant(long tenantId) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        final String finalBaseUrl = baseUrl;
        HandShakeHandler.getInstance().handObMap()
                .compose(RxSchedulersHelper.<SsoException.SsoExceptionHolder>io_main())
                .map(new Function<SsoException.SsoExceptionHolder, SsoException.SsoExceptionHolder>() {
                    @Override
                    public SsoException.SsoExceptionHolder apply
                            (SsoException.SsoExceptionHolder holder) throws Exception {
                        Logger.i(1, "cc hand", holder.isOffLine, holder.isNeedLogin);
                        // A handshake that needs login throws here, which skips the remaining
                        // steps and ends in onError; an offline holder alone continues to the
                        // tenant change.
                        if (holder.isNeedLogin) {
                            holder.throwError();
                        }
                        return holder;
                    }
                })
                .flatMap(new Function<SsoException.SsoExceptionHolder,
                        ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply
                            (SsoException.SsoExceptionHolder holder) throws Exception {
                        Logger.i(1, "cc tenant");
                        RequestBody requestBody = ResHelper.create()
                                .put("tenantId", tenantId).requestBody();
                        return RetrofitManager.getInstance(finalBaseUrl,
                                ApplicationIWOP.getContext())
                                .createReq(LoginApiObser.class).changeTenants2(requestBody)
                                .compose(RxSchedulersHelper.responseThread());
                    }

                })
                .map(new Function<ResponseBody, Boolean>() {
                    // The response value is discarded; true only signals that the tenant change
                    // completed, so the app list fetch can start.
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        Logger.i(1, "cc tenant true");
                        return true;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(Boolean aBoolean) throws Exception {
                        Logger.i(1, "cc flat apps ");
                        return RetrofitManager.getInstance(finalBaseUrl, ApplicationIWOP.getContext())
                                .createReq(LoginApiObser.class).getApps()
                                .compose(RxSchedulersHelper.responseThread())
                                ;
                    }
                }).map(new Function<ResponseBody, List<AppsBean>>() {
            // Parses the "data" array into apps. An empty result falls back to the cached app
            // list, and a null cache becomes an empty list. For example, "data":[] with no cached
            // list yields an empty list, so hasApps is reported false.
            @Override
            public List<AppsBean> apply(ResponseBody body) throws Exception {
                JSONObject jsonObject = ResponseHandler.getResponseJSON(body);
                List<AppsBean> appList = new JsonArrayParser<AppsBean>()
                        .parasToObjects(jsonObject.optJSONArray("data"),
                                new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                                    @Override
                                    public AppsBean parasJsonObject(JSONObject jsonObject) {
                                        return new AppsBean(jsonObject);
                                    }
                                });

                if (appList.isEmpty()) {
                    appList = AppSettingManager.getInstance().getAppList();
                }

                List<AppsBean> appsBeans = appList == null ? new ArrayList<AppsBean>() : appList;
                Logger.i(1, "cc apps:" + jsonObject.toString());
                return appsBeans;
            }
        }).subscribe(new SimpleWebObserver<List<AppsBean>>() {
            @Override
            public void onNext(List<AppsBean> appsBeans) {
                Logger.i(1, "cc next", appsBeans.toString());
                // The new tenant is stored on the user only after the whole chain has succeeded.
                UserManager.getInstance().update().tenantId(tenantId).apply();
                mViewCallback.onTenantChecked(true, !appsBeans.isEmpty());
            }

            @Override
            public void onError(int errcode, String err, Throwable throwable) {
                Logger.i(1, "cc error", errcode, err, throwable.toString());
                PageCheckPresenter.this.LogGo("checkout tenant error,", throwable.toString()).save();
                // A server error or a login requirement reports that the tenant was not changed.
                mViewCallback.onTenantChecked(false, false);
            }

            @Override
            protected void onNetError(int errcode, Throwable throwable) {
                // A network error is treated as a completed switch: the tenant is stored and
                // hasApps is taken from the cached app list.
                Logger.i(1, "cc onNetError");
                UserManager.getInstance().update().tenantId(tenantId).apply();
                List<AppsBean> appsBeans = AppSettingManager.getInstance().getAppList();
                boolean hasApp = appsBeans != null && !appsBeans.isEmpty();
                mViewCallback.onTenantChecked(true, hasApp);
            }
        });
    }

    public void checkUrl(Context context, String data, long tenantId) {
        LogGo("checkUrl", data, String.valueOf(tenantId)).save();
        // The file and http prefixes are tested before the "://" check because those URLs also
        // contain "://".
        if (data.startsWith("file")) {
            mViewCallback.onUrlValidate(data, null, null);
        } else if (data.startsWith("http")) {
            mViewCallback.onUrlValidate(data, null, null);
        } else if (!data.contains("://")) {
            if (!data.startsWith("/")) {
                data = "/" + data;
            }
            data = ApplicationIWOP.getInstance().getUrlBean().baseURL + data;
            mViewCallback.onUrlValidate(data, null, null);
        } else {
            long reqTenantId = tenantId;
            int finalIndex = data.indexOf("://");
            String finalAppId = data.substring(0, finalIndex);
            String tailUrl = data.substring(finalIndex + 3, data.length());
            if (reqTenantId <= 0) {
                reqTenantId = UserManager.getInstance().getUser().mTenantId;
            }
            AppsBean appBean = null;
            List<AppsBean> appList = AppSettingManager.getInstance().getAppList();
            if (appList != null) {
                for (AppsBean appsBean : appList) {
                    if (finalAppId.equals(appsBean.mId)) {
                        appBean = appsBean;
                        break;
                    }
                }
            }

            // An id not found in the app list, or a null list, is reported as missing permission.
            if (appBean == null) {
                mViewCallback.onUrlCheckFailure(data, "对不起,您没有此应用权限");
                return;
            } else {
                LogGo("app runMod", appBean.mRunMode).save();
                // Apps in "module" run mode are served from their downloaded files; every other
                // run mode is sent to the remote server.
                if (appBean.mRunMode.equals("module")) {
                    String appPath = FileHandler.getAppsPath(context, finalAppId);
                    String prePath;
                    if (tailUrl.contains("#")) {
                        int index = tailUrl.indexOf("#");
                        tailUrl.substring(0, index);
                    }

                    if (tailUrl.contains("?")) {
                        int index = tailUrl.indexOf("?");
                        tailUrl.substring(0, index);
                    }

                    prePath = "file://" + appPath + File.separator + tailUrl;
                    Logger.i(1, "prePath:" + prePath);
                    File home = new File(appPath);
                    // The containment check comes before the existence check, so a tail such as
                    // "../other/x.html" is reported invalid even when the app is not downloaded.
                    if (!isInsideFolder(home, tailUrl)) {
                        mViewCallback.onUrlCheckFailure(prePath, "无效的地址");
                    } else if (!home.exists()) {
                        mViewCallback.onUrlCheckFailure(prePath, "应用没有下载");
                    } else {
                        mViewCallback.onUrlValidate(prePath, finalAppId, appBean.mSsoUrl);
                    }
                } else {
                    // baseURL_SERPARATOR is joined straight to the tail with no separator added
                    // here.
                    data = ApplicationIWOP.getInstance().getUrlBean().baseURL_SERPARATOR + tailUrl;
                    mViewCallback.onUrlValidate(data, finalAppId, appBean.mSsoUrl);
                }
            }
        }
    }

    /**
     * Strips the fragment and then the query, resolves both paths canonically, and accepts the
     * target only if it equals home or lies under home plus a separator. The separator keeps
     * "/apps/app1x" from matching "/apps/app1". With home "/data/apps/app1", "../app2/i.html"
     * resolves to "/data/apps/app2/i.html" and is rejected. "a.html?x#y" is cut at '#' to
     * "a.html?x", then at '?' to "a.html". An IOException rejects the path.
     */
    private static boolean isInsideFolder(File home, String relativeUrl) {
        String relativePath = relativeUrl;
        int cut = relativePath.indexOf('#');
        if (cut >= 0) {
            relativePath = relativePath.substring(0, cut);
        }
        cut = relativePath.indexOf('?');
        if (cut >= 0) {
            relativePath = relativePath.substring(0, cut);
        }
        try {
            String basePath = home.getCanonicalPath();
            String targetPath = new File(home, relativePath).getCanonicalPath();
            return targetPath.equals(basePath)
                    || targetPath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null or empty reqUrl fails. A relative reqUrl is joined to baseURL with one slash, as checkUrl does.
     */
    public void checkReplaceUrl(String data,String reqUrl) {
        if (TextUtils.isEmpty(reqUrl)) {
            mViewCallback.onReplaceUrlCheckFailure(data,null);
        } else {
            // Any value starting with "http", https included, is kept as it is.
            if (!reqUrl.startsWith("http")) {
                if (!reqUrl.startsWith("/")) {
                    reqUrl = "/" + reqUrl;
                }
                reqUrl = AppSettingManager.getInstance().getUrlInfo().baseURL + reqUrl;
            }
            mViewCallback.onReplaceUrlChecked(data, reqUrl);
        }
    }

    /**
     * Fails on an empty id, an id not in the cached app list (a null list counts as empty), or a
     * standalone app. A module app must have a local index.html, whose file URL is written into
     * the found bean's url field. Other run modes, including a null one, pass with url unchanged.
     */
    public void checkAppToOpen(Context context, String data, String reqAppId) {
        if (TextUtils.isEmpty(reqAppId)) {
            mViewCallback.onAppCheckFailure(data, "无效的appId");
            return;
        }
        AppsBean destBean = null;
        List<AppsBean> appsBeans = AppSettingManager.getInstance().getAppList();
        for (AppsBean appsBean : appsBeans == null ? new ArrayList<AppsBean>() : appsBeans) {
            if (reqAppId.equals(appsBean.mId)) {
                destBean = appsBean;
                break;
            }
        }
        if (destBean == null) {
            mViewCallback.onAppCheckFailure(data, "没有找到应用");
            return;
        }
        if (destBean.mRunMode != null && destBean.mRunMode.equals("standalone")) {
            mViewCallback.onAppCheckFailure(data, "此应用不支持跳转");
            return;
        }
        if (destBean.mRunMode != null && destBean.mRunMode.equals("module")) {
            File file = new File(FileHandler.getAppsPath(context, destBean.mId),
                    "index.html");
            if (file.exists()) {
                destBean.url = "file://" + FileHandler.getAppsPath(context, destBean.mId) + "/index.html";
            } else {
                mViewCallback.onAppCheckFailure(data, "应用没有下载");
                return;
            }
        }
        mViewCallback.onAppCheckede(data, destBean);
    }

    @Override
    public LogCreator.LogHolder LogGo(String... data) {
        return LogCreator.log(LogCreator.TYPE.app_check, data).I();
    }

    /**
     * For onTenantChecked, isNeedChange is true when the tenant was stored and hasApps says
     * whether any app is available afterwards.
     */
    public interface PageCheckViewCallback {
        void onTenantChecked(boolean isNeedChange, boolean hasApps);

        void onUrlValidate(String data, String appId, String sso);

        void onUrlCheckFailure(String data, String err);

        void onAppCheckede(String data, AppsBean appsBean);

        void onReplaceUrlChecked(String data, String replaceUrl);

        void onReplaceUrlCheckFailure(String data, String replaceUrl);

        void onAppCheckFailure(String data, String err);

        void onWebCheckSuccess();

        void onWebCheckFailed();
    }


}
