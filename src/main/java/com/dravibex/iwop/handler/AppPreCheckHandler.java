/*
 * Decides which application to open for a tenant and how to launch it. checkTenantAndGetMethodList
 * switches the server-side tenant and then fetches the app list in one RxJava chain. getMethodList
 * fetches the list with a plain Retrofit call and falls back to the list stored for the tenant
 * when the request fails. Both store a fetched list through AppSettingManager.saveApps, and
 * getMethodList then hands it to checkMethodList, which picks the target app. checkApp turns a
 * chosen app into a URL, and every result goes back through AppCheckCallback rather than a return
 * value.
 */
package com.dravibex.iwop.handler;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.rxJava.RxSchedulersHelper;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.SimpleWebObserver;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.net.api.LoginApiObser;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.networking.network.RetrofitManager;

import java.io.File;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

//检测服务
public class AppPreCheckHandler {

    //换租户并获取应用列表
    public void checkTenantAndGetMethodList(long mTenantId, AppCheckCallback checkCallback) {

        RequestBody requestBody = ResHelper.create().put("tenantId", mTenantId).requestBody();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // When the stored base URL fails validation, the modified server info is closed and the
        // URL is read again, so the requests go to whatever AppSettingManager reports after that
        // reset.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // A final copy is needed because baseUrl is reassigned above and so cannot be captured by
        // the flatMap lambda.
        final String baseUrl2 = baseUrl;

        RetrofitManager.getInstance(baseUrl,
                ApplicationIWOP.getContext())
                .createReq(LoginApiObser.class)
                .changeTenants2(requestBody)
                .compose(RxSchedulersHelper.responseThread())
                .map(body -> {
                    /*返回一个标志给下一个操作符*/
                    //这里说明换租户无误
                    Logger.i(1, "cc tenant true");
                    // The stored tenant id changes only after the tenant switch request emitted a
                    // body; an error from that request skips this map and the flatMap and goes
                    // straight to the observer.
                    UserManager.getInstance()
                            .update()
                            .tenantId(mTenantId)
                            .apply();
                    return true;
                })
                .flatMap(b -> {
                    //此映射有效的遏制了换租户的错误
                    Logger.i(1, "cc flat apps ");
                    //当换租户的网络请求出错的时候，那么，这里获取的地址也是原地址吧
                    return RetrofitManager.getInstance(baseUrl2,
                            ApplicationIWOP.getContext())
                            .createReq(LoginApiObser.class)
                            .getApps().compose(RxSchedulersHelper.responseThread());
                })
                .map(body -> {
                    //返回类型是解析后的apps列表
                    JSONObject jsonObject = ResponseHandler.getResponseJSON(body);
                    Logger.i(1, "cc apps:" + jsonObject.toString());
                    // optJSONArray yields null when "data" is missing or not an array, and that
                    // null is what the parser receives; otherwise each element becomes an
                    // AppsBean.
                    return new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("data"),
                            AppsBean::new);
                })
                .subscribe(new SimpleWebObserver<List<AppsBean>>() {
                    @Override
                    public void onNext(List<AppsBean> datas) {
                        //若有问题，调用此接口的参数就是null
                        AppSettingManager.getInstance().saveApps(datas);

                        // Every outcome ends in onAppsGet: the parsed list here, null in both
                        // error handlers below.
                        checkCallback.onAppsGet(datas);
                    }

                    @Override
                    public void onError(int msgId, String msg, Throwable throwable) {
                        Logger.i(1
                                , "changeTenantError:", msgId, msg, throwable.toString());
                        checkCallback.onAppsGet(null);
                    }

                    @Override
                    protected void onNetError(int code, Throwable throwable) {
                        checkCallback.onAppsGet(null);
                    }
                });
    }

    //检测服务
    public void getMethodList(TenantBean tenant, AppCheckCallback checkCallback) {

        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        RetrofitManager.getInstance(baseUrl,
                ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .getApps()
                .enqueue(new ResponseCallback() {

                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonObject) {
                        //先转为列表
                        Logger.i(1, "response:" + jsonObject.toString());
                        // Unlike the Rx path, this list goes on to checkMethodList after saving,
                        // so the target app is picked from fresh server data.
                        List<AppsBean> apps = new JsonArrayParser()
                                .parasToObjects(
                                        //这里乃是 跟节点中的 data
                                        jsonObject.optJSONArray("data"),
                                        AppsBean::new
                                );

                        //保存列表
                        AppSettingManager.getInstance().saveApps(apps);
                        //然后 才是接下来的步骤
                        checkMethodList(apps, tenant, checkCallback);
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String message) {
                        //失败了直接获取本地应用列表
                        Logger.i(1,
                                "dataError:" + code + "," + message);
                        // Passing null makes checkMethodList load the app list saved earlier for
                        // tenant.id instead.
                        checkMethodList(null, tenant, checkCallback);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        checkMethodList(null, tenant, checkCallback);
                    }


                });
    }

    //检测服务
    private void checkMethodList(List<AppsBean> methods, TenantBean tenant, AppCheckCallback checkCallback) {
        //寻找需要打开的应用，以及其权限
        if (methods == null) {
            // With no fetched list and no tenant there is nothing to fall back on, so the callback
            // below receives null.
            methods = tenant == null ? null : AppSettingManager.getInstance().getAppList(tenant.id);
        }
        if (methods == null || methods.size() == 0) {
            checkCallback.onTargetChecked(null);
            return;
        }
        //若是返回的应用肯定有权限，所以不需要解析了
        //只获取需要的即可
        int maxValue = -1;
        // maxValue starts at -1 and aimSave at 0; only a positive mPreJumpPriority can move them,
        // and the strict comparison keeps the earliest app among equal priorities. Example:
        // priorities [0, 3, 5, 5] give maxValue 5 and aimSave 2.
        int aimSave = 0;
        for (int i = 0; i < methods.size(); i++) {
            int pri = methods.get(i).mPreJumpPriority;
            if (pri > 0) {
                if (pri > maxValue) {
                    maxValue = pri;
                    aimSave = i;
                }
            }
        }
        // A one-app list skips the priority test, so its only app is returned even with priority
        // 0; longer lists with no positive priority yield null.
        if (methods.size() != 1) {
            //此处代表没有一个要打开的应用
            if (maxValue <= 0) {
                checkCallback.onTargetChecked(null);
                return;
            }
        }
        checkCallback.onTargetChecked(methods.get(aimSave));

    }

    public void checkApp(Context context, AppsBean app, AppCheckCallback checkCallback) {
        // Only run mode "module" is served from local files; a null mode or any other value uses
        // app.url as it is.
        if (app.mRunMode != null && app.mRunMode.equals("module")) {
            File indexFile = new File(FileHandler.getAppsPath(context, app.mId), "index.html");
            // The module is expected unpacked under the apps path for app.mId with index.html at
            // its root; if that file is absent the callback gets a failure hint instead of a URL.
            if (!indexFile.exists()) {
                checkCallback.onNormalAppGoFail(app, "未知错误，请联系管理员");
            } else {
                //组合path
                checkCallback.onNormalAppGo(app, "file://" + FileHandler.getAppsPath(context, app.mId) + "/index.html");
            }
        } else {
            //非模块应用直接使用其url
            checkCallback.onNormalAppGo(app, app.url);
        }

    }

    /**
     * Only onTargetChecked must be implemented; the other three default to doing nothing, so
     * callers override just the steps they use.
     */
    public static interface AppCheckCallback {
        void onTargetChecked(AppsBean app);

        default void onAppsGet(List<AppsBean> beans) {

        }

        default void onNormalAppGo(AppsBean app, String realUrl) {

        }

        default void onNormalAppGoFail(AppsBean app, String hint) {
        }
    }
}
