/*
 * Connects a home screen to the server and reports every outcome to the MainHomeViewCallback given
 * at construction. Each public method builds a request against the stored separator base URL and
 * sends it through Retrofit (callback or RxJava style) or OkHttp. It then parses the JSON reply
 * and calls one or more view callback methods. App and module lists from the server are parsed
 * into AppsBean lists and saved in AppSettingManager before the view receives them. checkApp picks
 * how to open an app from its run mode. checkAppVersion and download fetch and unpack a package
 * when the installed version is behind or its index.html is missing. Some flows run a
 * HandShakeHandler handshake first and continue only when it succeeds.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.okhttp.callback.FileCallBack;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.BundleManager;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.handler.rxJava.RxSchedulersHelper;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.SimpleWebObserver;
import com.dravibex.iwop.net.StringResCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.net.api.LoginApiObser;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.networking.network.RetrofitManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * All replies arrive through asynchronous callbacks after the calling method has returned, so the
 * view must be ready to receive them at any later point.
 */
public class MainHomePresenter {
    /**
     * Must not be null: every result path calls it without a null check.
     */
    private MainHomeViewCallback mViewCallback;
    /**
     * Shared handshake singleton taken at construction; only getMethodListShake goes through this
     * field, while the other methods fetch HandShakeHandler.getInstance() themselves.
     */
    private HandShakeHandler mShakeHandler;

    /**
     * Each method is one result event; several flows fire two in a row, such as onDataFaile
     * followed by onOffline on transport failures.
     */
    public interface MainHomeViewCallback {
        void onFeedbackPath(String url);
        /**
         * Receives the parsed app list from getMethodList and getMethodListShake2, and null from
         * updateNewPortal after a successful save.
         */
        void onDataGet(List<AppsBean> list);
        void onNetConnected();
        void onOffline();
        void onReLogin(String msg);

        /**
         * Fired whenever the handshake check fails; when the failure is an offline one, onOffline
         * is fired just before it.
         */
        void onSessionCheckFailed();

        /**
         * Every call site in this presenter passes an empty string.
         */
        void onDataFaile(String msg);
        void onNoticeGet(String title,String message);

        void onTenantChanged(String name);
        void onTenantChangeFailed(int code,String message);

        void onStandAloneAppGo(AppsBean appsBean, Map<String,String> elements);
        void onAppDownloadStart(String appID);
        void onAppDownloadError(String appID,String msg);
        void onAppDownloaded(String appID,String version);
        void onNormalAppGo(AppsBean appsBean,String url);
        void onAppQueryFailed(String msg);
        void onNormalAppGoFail(AppsBean appsBean,String msg);

        /**
         * Called only by getNewMethodList, with the four lists in the order pinned, all apps,
         * pinned modules, all modules.
         */
        void onDataGet(List<AppsBean> defApps, List<AppsBean> userApps, List<AppsBean> defModuldes, List<AppsBean> userModules);
    }

    /**
     * Static factory equivalent to calling the constructor.
     */
    public static MainHomePresenter create(MainHomeViewCallback callback) {
        return new MainHomePresenter(callback);
    }

    public MainHomePresenter(MainHomeViewCallback callback) {
        mViewCallback = callback;
        mShakeHandler = HandShakeHandler.getInstance();
    }

    /**
     * Reactive version of the home list load: the handshake observable runs first, then flatMap
     * issues getApps on the chosen URL, and its reply is turned into a JSONObject before reaching
     * the observer.
     */
    public void getMethodListShake2(){
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // If the saved base URL fails validation, closeModServerInfo is called and the URL is read
        // again, so the request goes to whatever setting remains after that call; the same
        // fallback precedes every Retrofit request in this class.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // baseUrl may be reassigned above, so the lambda needs this effectively final copy.
        final String requestUrl = baseUrl;
        HandShakeHandler.getInstance().handOb()
                .compose(RxSchedulersHelper.io_main())
                .flatMap(o -> RetrofitManager.getInstance(requestUrl, ApplicationIWOP.getContext()).createReq(LoginApiObser.class)
                        .getApps()
                        .compose(RxSchedulersHelper.responseThread()))
                .map(ResponseHandler::getResponseJSON)
        .subscribe(new SimpleWebObserver<JSONObject>() {
            @Override
            protected void onNetError(int code, Throwable t) {
                // A network-level error is reported both as a data failure and as offline, in that
                // order.
                Logger.i(1,"netERROR");
                mViewCallback.onDataFaile("");
                mViewCallback.onOffline();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // The view hears it is connected before the list is parsed and delivered.
                mViewCallback.onNetConnected();
                Logger.i(1,"response:"+jsonObject.toString());
                // Every element of the "data" array becomes one AppsBean, and the list is saved
                // before the view gets it, so stored and shown apps match.
                List<AppsBean> list = new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("data"), new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                    @Override
                    public AppsBean parasJsonObject(JSONObject object) {
                        return new AppsBean(object);
                    }
                });
                AppSettingManager.getInstance().saveApps(list);
                mViewCallback.onDataGet(list);
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                Logger.i(1,"error",code,msg,e.toString());
                mViewCallback.onDataFaile("");
            }

            @Override
            protected boolean onInvalidateError(boolean isOffline, boolean isSessionFailed) {
                Logger.i(1,"invalidate",isOffline,isSessionFailed);
                // Offline is reported only when isOffline is set, but onSessionCheckFailed follows
                // in both cases.
                if (isOffline){
                    // 离线会话
                    mViewCallback.onOffline();
                }
                mViewCallback.onSessionCheckFailed();
                return true;
            }
        });
    }

    /**
     * Callback version of the list load: on a successful handshake it reports connected and then
     * runs getMethodList, so the app request starts only after the handshake passes.
     */
    public void getMethodListShake() {
        mShakeHandler.handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
            @Override
            public void onSuccess() {
                mViewCallback.onNetConnected();
                getMethodList();
            }

            @Override
            protected void onCheckFailed(boolean offline, boolean sessionFailed) {
                // Same ordering as the reactive path: onOffline first when offline, then
                // onSessionCheckFailed regardless.
                if(offline){
                    mViewCallback.onOffline();
                }
                mViewCallback.onSessionCheckFailed();
            }
        });
    }

    /**
     * Loads the home app list without the handshake; onDataError covers an error reply from the
     * server, onResponseToJSON a parsed success and onFailure a transport failure.
     */
    public void getMethodList() {
        // 无登录状态访问
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .getApps()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                        Logger.i(1,"dataError:"+code+","+msg);
                        mViewCallback.onDataFaile("");
                    }

                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonObject) {
                        // Same parsing as getMethodListShake2: each "data" element becomes an
                        // AppsBean, which is saved before the view is given the list.
                        Logger.i(1,"response:"+jsonObject.toString());
                        List<AppsBean> list = new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("data"), new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                            @Override
                            public AppsBean parasJsonObject(JSONObject object) {
                                return new AppsBean(object);
                            }
                        });
                        AppSettingManager.getInstance().saveApps(list);
                        mViewCallback.onDataGet(list);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Only a transport failure is treated as offline; a server data error
                        // reports the failure alone.
                        mViewCallback.onDataFaile("");
                        mViewCallback.onOffline();
                    }
                });
    }

    /**
     *修改用户的新4种模式APP
     * @param userApps
     * @param userModules
     */
    public void updateNewPortal(List<String> userApps,List<String> userModules) throws JSONException {
        // Only one list is sent: apps win, and modules go out only when the app list is empty. For
        // example, apps [a] with modules [m] sends just topUserMobileAppIds [a]. Both lists must
        // be non-null, since size() is called on them. When both are empty, requestBody stays
        // null.
        RequestBody requestBody = null;
        if(userApps.size()>0){
            requestBody = ResHelper.create()
                    .putStringArray("topUserMobileAppIds",userApps)
                    .requestBody();
        }else if(userModules.size()>0){
            requestBody = ResHelper.create()
                    .putStringArray("topUserMobileModuleIds",userModules)
                    .requestBody();
        }
        // 无登录状态访问
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .updateNewPortal(requestBody)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                        Logger.i(1,"dataError:"+code+","+msg);
                        mViewCallback.onDataFaile("");
                    }

                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonObject) {
                        Logger.i("成功了");
                        // Success carries no list, so the view's onDataGet must accept null here.
                        mViewCallback.onDataGet(null);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onDataFaile("");
                    }
                });
    }

    /**
     * Sends the code to the loginInPC endpoint; no outcome of this call is passed on to the view.
     */
    public void loginInPC(String code) {
        // 无登录状态访问
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .loginInPC(code)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                    }

                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonObject) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    public void getFeedbackPath(String id) {
        Logger.i(1,"id:"+id);
        // The id is appended after a slash, so id "42" gives the path "services/rag-bot-link/42",
        // sent along with the fixed argument "true".
        String path = "services/rag-bot-link" + '/' +id;
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .getFeedbackPath(path,"true")
                .enqueue(new StringResCallback() {
                    @Override
                    public void onResponseString(Call<ResponseBody> call, String body) {
                        Logger.i(1,"feedback1:"+body.toString());
                        mViewCallback.onFeedbackPath(body);
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Loads the newer portal layout of four lists instead of the single app list.
     */
    public void getNewMethodList() {
        // 无登录状态访问
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // The old-service flag is switched off before asking for the new portal. Only a 404 reply
        // switches it back on, so a server lacking this endpoint leaves the app marked for the old
        // service, while other errors leave the flag off.
        AppSettingManager.getInstance().offOldService();
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .getNewPortal()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                        if(code==404){
                            AppSettingManager.getInstance().onOldService();
                        }
                        Logger.i(1,"dataError:"+code+","+msg);
                        mViewCallback.onDataFaile("");

                    }

                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonObject) {
                        Logger.i(1,"response:"+jsonObject.toString());
                        // The four arrays are parsed in turn, and each is saved to its own store
                        // before the next is read: topUserMobileApps through saveApps,
                        // userMobileApps through saveAllApps, topUserMobileModules through
                        // saveModules and userMobileModules through saveAllModules.
                        List<AppsBean> defApps = new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("topUserMobileApps"), new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                            @Override
                            public AppsBean parasJsonObject(JSONObject object) {
                                return new AppsBean(object);
                            }
                        });
                        AppSettingManager.getInstance().saveApps(defApps);
                        List<AppsBean> userApps = new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("userMobileApps"), new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                            @Override
                            public AppsBean parasJsonObject(JSONObject object) {
                                return new AppsBean(object);
                            }
                        });
                        AppSettingManager.getInstance().saveAllApps(userApps);
                        List<AppsBean> defModuldes = new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("topUserMobileModules"), new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                            @Override
                            public AppsBean parasJsonObject(JSONObject object) {
                                return new AppsBean(object);
                            }
                        });
                        AppSettingManager.getInstance().saveModules(defModuldes);
                        List<AppsBean> userModules = new JsonArrayParser<AppsBean>().parasToObjects(jsonObject.optJSONArray("userMobileModules"), new JsonArrayParser.JsonObjectParseIt<AppsBean>() {
                            @Override
                            public AppsBean parasJsonObject(JSONObject object) {
                                return new AppsBean(object);
                            }
                        });
                        AppSettingManager.getInstance().saveAllModules(userModules);

                        // All four lists reach the view together, only after every save above has
                        // run.
                        mViewCallback.onDataGet(defApps,userApps,defModuldes,userModules);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onDataFaile("");
                        mViewCallback.onOffline();
                    }
                });
    }

    /**
     * Acts only for beans marked local or running in "module" mode; for any other bean the method
     * does nothing.
     */
    public void checkAppVersion(final AppsBean bean) {
        if (bean.mLocal || "module".equals(bean.mRunMode)) {
            String toast = "";
            if (CommonUtils.checkVersionName(bean.mId, bean.mVersion) == -1) {
                // need update
                final String iver = CommonUtils.getVersionName(bean.mId);
                toast = String.format("ver: %s (%s)", iver == null ? "" : iver, bean.mVersion);
            } else {
                toast = bean.mVersion;
            }

            // A download starts when checkVersionName returns -1 for the stored version against
            // bean.mVersion, or when the app's index.html is missing, even if the versions agree.
            if (CommonUtils.checkVersionName(bean.mId, bean.mVersion) == -1||!isAppExist(bean.mId)) {
                // 需要下载或者是index文件丢失
                String url = bean.mPackageUrl;
                // Any URL beginning with "http", which includes "https", is used as is. Relative
                // ones are joined by plain concatenation, so root "R" with package "pkg/a.zip"
                // gives "Rpkg/a.zip". mRequestRoot is used when non-empty, otherwise baseURL
                // rather than the separator URL.
                if (!url.startsWith("http")) {
                    if (!TextUtils.isEmpty(bean.mRequestRoot)) {
                        // 优先使用 mRequestRoot
                        url = bean.mRequestRoot + url;
                    } else {
                        url = AppSettingManager.getInstance().getUrlInfo().baseURL + url;
                    }
                }
                // The start event fires before the request is queued, so the view can show
                // progress before any download result arrives.
                mViewCallback.onAppDownloadStart(bean.mId);
                download(ApplicationIWOP.getContext(), url, bean.mId, bean.mVersion);
            }
        }
    }

    /**
     *
     * @param id
     * @return 是否自下载
     */
    private boolean isAppExist(String id){
        // An app counts as present when index.html exists in its apps directory, the same file
        // checkApp opens for module apps.
        File indexFile = new File(FileHandler.getAppsPath(ApplicationIWOP.getContext(),id),"index.html");
        if(indexFile.exists()){
            return true;
        }
        return false;
    }

    /**
     * Downloads a package to the temp download directory, naming the file after the URL, then
     * unpacks it into the app's directory. The request is tagged "down_" plus the app id, so app
     * X's download carries the tag down_X.
     */
    public void download(final Context context, String url, final String appId, final String version) {
        String path = FileHandler.getTempDownloadPath(context);
        Logger.i(1,"url:"+url);
        String fileName = FileHandler.getFileName(url);
        OkHttpUtils.get()
                .url(url)
                .tag("down_"+appId)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public File parseNetworkResponse(Response response, int id) throws Exception {
                        Logger.i(1,"re:"+response.code());
                        // A non-success status, a missing body or a contentLength of zero or below
                        // returns null instead of writing a file. That includes OkHttp's -1 for an
                        // unknown length. onResponse then turns the null into a download error.
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body == null || body.contentLength() <= 0) {
                                return null;
                            } else {
                                return super.parseNetworkResponse(response, id);
                            }
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        Logger.i(1,"download error:" + e.toString()+"--"+call.request().url());
                        mViewCallback.onAppDownloadError(appId,e.toString());
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Only delegates to FileCallBack; progress is not passed to the view.
                        super.inProgress(progress, total, id);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // A null file here is the result of the rejections in
                        // parseNetworkResponse, so it is reported as a download error with a fixed
                        // message.
                        if(file==null){
                            mViewCallback.onAppDownloadError(appId,"下载文件失败");
                            return;
                        }
                        Logger.i(1,"appDownload:"+file.getAbsolutePath());
                        // The unpack result decides the recorded version: on success the
                        // downloaded version is saved and the view told. On failure the stored
                        // version is set to null before the error is reported.
                        new BundleManager((bundleId, bundleInfo, success) -> {
                            if (success) {

                                CommonUtils.saveIversionName(appId, version);
                                mViewCallback.onAppDownloaded(appId,version);
                            } else {
                                CommonUtils.saveIversionName(appId, null);
                                mViewCallback.onAppDownloadError(appId,"解压失败");
                            }
                        }).unBundleApp(file.getAbsolutePath(), appId);
                    }
                });
    }

    /**
     * Reactive standalone-data request: startWith places the handshake result ahead of the
     * getStandaloneData reply in the stream. Each item is turned into JSON, and the observer only
     * logs what arrives, without calling the view.
     */
    public void getAppData2(final AppsBean bean) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApiObser.class)
                .getStandaloneData(bean.mId)
                .compose(RxSchedulersHelper.responseThread())
                .startWith(HandShakeHandler.getInstance().handRes())
                .map(ResponseHandler::getResponseJSON)
                .subscribe(new SimpleWebObserver<JSONObject>() {
                    @Override
                    protected void onNetError(int code, Throwable t) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Logger.i(1,"res:"+jsonObject.toString());
                    }

                    @Override
                    public void onError(int code, String msg, Throwable e) {
                        Logger.i(1,"onError",code,msg,e.toString());
                    }
                });
    }

    public void checkApp(final Context context, final AppsBean bean) {
        // Chooses how to open an app from mRunMode. "standalone" runs a handshake and then
        // getAppData. "module" opens the local index.html. Anything else, including a null run
        // mode, opens bean.url directly.
        if (bean.mRunMode != null && bean.mRunMode.equals("standalone")) {
            // 独立应用 向服务器请求相应的地址

            HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
                @Override
                protected void onSuccess() {
                    getAppData(bean);
                }


                @Override
                protected void onCheckFailed(boolean offline, boolean sessionFailed) {
                    // Offline and session failures both give the same retry message through
                    // onNormalAppGoFail.
                    mViewCallback.onNormalAppGoFail(bean,"网络连接不畅,请稍后再试");
                }
            });

        } else if (bean.mRunMode != null && bean.mRunMode.equals("module")) {
            // 独立模块 加载本地应用
            File indexFile = new File(FileHandler.getAppsPath(context, bean.mId), "index.html");
            if (indexFile.exists()) {
                String url = "file://" + FileHandler.getAppsPath(context, bean.mId) + "/index.html";
                mViewCallback.onNormalAppGo(bean,url);
            } else {
                mViewCallback.onNormalAppGoFail(bean,"未知错误，请联系管理员");
            }
        } else {
            // 直接使用服务器给出的Url进行跳转
            mViewCallback.onNormalAppGo(bean,bean.url);
        }
    }

    /**
     * Fetches the server data a standalone app needs and passes it to the view as a flat string
     * map; data errors and transport failures both give the same onAppQueryFailed message.
     */
    public void getAppData(final AppsBean bean) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .getStandaloneData(bean.mId)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                        mViewCallback.onAppQueryFailed("应用数据获取失败,请稍后重试");
                    }

                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonObject) {
                        Logger.i(1,"res:"+jsonObject.toString());
                        // Every top-level key of the reply becomes one map entry. optString gives
                        // each value in string form, so numbers arrive as text and nested objects
                        // as their JSON text.
                        Map<String, String> addressMap = new ArrayMap<>();
                        String eleName = null;
                        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                            eleName = it.next();
                            String eleVal = jsonObject.optString(eleName);
                            if ( eleVal != null) {
                                addressMap.put(eleName, eleVal);
                            }
                        }
                        // The bean travels with the map so the view knows which app the address
                        // data belongs to.
                        mViewCallback.onStandAloneAppGo(bean, addressMap);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onAppQueryFailed("应用数据获取失败,请稍后重试");
                    }
                });
    }


    /**
     * Asks for the maintenance notice; the view receives a title and message when the reply holds
     * a "maintenance" object, and null for both otherwise.
     */
    public void getNotice() {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApiObser.class)
                .getMainIntenance()
                .compose(RxSchedulersHelper.responseThread())
                .map(ResponseHandler::getResponseJSON)
                .subscribe(new SimpleWebObserver<JSONObject>() {
                    @Override
                    protected void onNetError(int code, Throwable t) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Logger.i(1,"notice:"+jsonObject.toString());
                        JSONObject notice = jsonObject.optJSONObject("maintenance");
                        if(notice!=null){
                            String title = notice.optString("title");
                            String message = notice.optString("message");
                            mViewCallback.onNoticeGet(title, message);
                        }else{
                            // A null pair is how the view learns there is no notice, both here and
                            // on an error reply.
                            mViewCallback.onNoticeGet(null,null);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Throwable e) {
                        mViewCallback.onNoticeGet(null,null);
                    }
                });
    }

    /**
     * Switches the user's tenant on the server and records the new tenant id locally.
     * bean.products must hold at least one entry, because the first product's id is read unguarded
     * and get(0) on an empty list throws.
     */
    public void changeTenant(final TenantBean bean) {
        Logger.i(1,"tenant:"+bean.toString());
        RequestBody body = ResHelper.create()
                .put("tenantId",bean.id)
                .put("tenantName",bean.name)
                .put("productId",bean.products.get(0).productId)
                .requestBody();

        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApiObser.class)
                .changeTenants2(body)
                .compose(RxSchedulersHelper.responseThread())
                .map(ResponseHandler::getResponseJSON)
                .subscribe(new SimpleWebObserver<JSONObject>() {
                    @Override
                    protected void onNetError(int code, Throwable t) {
                        // On a network error the tenant id is still stored locally and the change
                        // is reported as done; only an error reply goes to onTenantChangeFailed.
                        UserManager.getInstance().update()
                                .tenantId(bean.id)
                                .apply();
                        mViewCallback.onTenantChanged(bean.name);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Logger.i(1,"changeTenant:"+jsonObject.toString());
                        // A successful reply stores the tenant id through UserManager before the
                        // view is told, so the view can read the new tenant from UserManager when
                        // handling onTenantChanged.
                        UserManager.getInstance().update()
                                .tenantId(bean.id)
                                .apply();
                        mViewCallback.onTenantChanged(bean.name);

                    }

                    @Override
                    public void onError(int code, String msg, Throwable e) {
                        Logger.i(1,"changeTenantError:",code,msg,e.toString());
                        // Failures always report code -1 with an empty message, so the view cannot
                        // tell one error reply from another.
                        mViewCallback.onTenantChangeFailed(-1,"");
                    }
                });
    }
}
