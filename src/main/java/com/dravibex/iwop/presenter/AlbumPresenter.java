/*
 * Loads a task's albums and a set of default templates from the server, and writes key/value
 * records to a local storage database. Results are reported through a ViewCallback. Both network
 * methods resolve the base URL, enqueue a LoginApi request and parse the response's "data" array
 * into beans. One TDataStorageDbManager is created in the constructor; setStorage writes through
 * it and getDBStorage returns it. Its listener passes results on to the view only when the event
 * key is == "get". setStorage submits its write as a DifWorker task instead of writing inline.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;

import com.daldenix.utils.DifWorker;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.db.StorageBean;
import com.dravibex.iwop.db.TDataStorageDbManager;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.AlbumBean;
import com.dravibex.iwop.models.TemplateBean;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.networking.network.RetrofitManager;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class AlbumPresenter {
    /**
     * Set once and shared by the network callbacks and the storage listener.
     */
    private final ViewCallback mViewCallback;
    private TDataStorageDbManager mStorageManager;

    private AlbumPresenter(Context context, ViewCallback callback) {
        this.mViewCallback = callback;
        // The manager is built with the application context. For a "get" event, success passes
        // res.getRes() to onStorageGetSuccess and failure calls onStorageGetFail. Events with any
        // other key are ignored.
        mStorageManager = new TDataStorageDbManager(ApplicationIWOP.getContext(), (key, res, isSuccess) -> {
            if (key == "get") {
                if (isSuccess) {
                    mViewCallback.onStorageGetSuccess(res.getRes());
                } else {
                    mViewCallback.onStorageGetFail();
                }
            }
        });
    }

    public static AlbumPresenter create(Context context, ViewCallback callback) {
        return new AlbumPresenter(context, callback);
    }

    public interface ViewCallback {
        /**
         * 相册获取成功
         *
         * @param lists 有效相册
         */
        void onAlbumGet(ArrayList<AlbumBean> lists);

        /**
         * 相册获取失败
         */
        void onDataFail();

        /**
         * 模板获取成功
         *
         * @param templates
         */
        void onTemplateGet(ArrayList<TemplateBean> templates);

        /**
         * 获取模板失败
         */
        void onTemplateDataFail();

        /**
         * 存储获取成功
         *
         * @param res
         */
        void onStorageGetSuccess(String res);

        /**
         * 存储获取失败
         */
        void onStorageGetFail();
    }

    /**
     * 根据任务获取相册GUID信息
     *
     * @param taskId 任务ID
     */
    public void getAlbums(String taskId) {

        //根据任务现有相册
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // The same base URL fallback as the other requests: if the URL is invalid, the mod server
        // info is closed and the URL is read again without a second check.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class).getAlbums(taskId).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject object) {
                // Each element of the "data" array becomes one AlbumBean.
                ArrayList<AlbumBean> lists = (ArrayList<AlbumBean>) new JsonArrayParser<AlbumBean>().parasToObjects(object.optJSONArray("data"), json -> {
                    return new AlbumBean(json);
                });
                ArrayList<AlbumBean> resultList = new ArrayList<>();
                for (int i = 0; i < lists.size(); i++) {
                    AlbumBean albumBean = lists.get(i);
                    // Entries whose id is 10000L are left out and the rest keep their order. For
                    // example, ids [1, 10000, 3] give [1, 3].
                    if (albumBean.id != 10000L) {
                        //过滤公表
                        resultList.add(albumBean);
                    }
                }
                // The list passed on may be empty when every album was filtered out.
                mViewCallback.onAlbumGet(resultList);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String msg) {
                Logger.i(1, "dataError:" + code + "," + msg);
                mViewCallback.onDataFail();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures reach the same onDataFail as data errors, without being
                // logged.
                mViewCallback.onDataFail();
            }

        });
    }


    /**
     * 获取默认模板
     *
     * @param mf
     */
    public void getDefaultTemplate(String mf) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // mf is passed to getDefaultTemplates unchanged.
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class).getDefaultTemplates(mf).enqueue(new ResponseCallback() {

            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject object) {
                ArrayList<TemplateBean> list = (ArrayList<TemplateBean>) new JsonArrayParser<TemplateBean>().parasToObjects(object.optJSONArray("data"), joa -> {
                    return new TemplateBean(joa);
                });
                Logger.i(1, "走起来response:" + list.toString());
                // Unlike albums, templates are passed on without filtering.
                mViewCallback.onTemplateGet(list);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String msg) {
                Logger.i(1, "dataError:" + code + "," + msg);
                mViewCallback.onTemplateDataFail();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onTemplateDataFail();
            }
        });
    }


    /**
     * 设置/写入低/非结构化数据
     */
    public void setStorage(String type, String key, String val) {
        DifWorker.getInstance().executeTask(() -> {
            // The user and URL are read when the task runs, not when setStorage is called. mId and
            // the tenant id come from the current user, and the tenant id is converted to a
            // String.
            UserBean userBean = UserManager.getInstance().getUser();
            UrlBean urlBean = ApplicationIWOP.getInstance().getUrlBean();
            //domain：知识库域名
            //userId:用户id
            //tenantId:租户id
            //appId:应用id
            //key:键
            StorageBean bean = new StorageBean(urlBean.domain, userBean.mId,
                    AppSettingManager.getInstance().getCurrentAppId(), String.valueOf(userBean.mTenantId), key, val);
            // addData's boolean result is only logged. No view callback reports whether the write
            // worked.
            boolean result = mStorageManager.addData(type, bean);
            Logger.i("保存成功", result);
        });
    }

    /**
     * Returns the manager shared with setStorage. Any "get" results it produces go to this
     * presenter's view callback through the constructor's listener.
     */
    public TDataStorageDbManager getDBStorage(String dbType) {
        return mStorageManager;
    }

}
