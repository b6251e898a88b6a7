/*
 * Loads the tenants a user can switch to, either from locally saved settings or from the server,
 * and switches the active tenant on the server. Every outcome goes to the TenantViewCallback given
 * at construction. Both network calls first read the separator base URL from AppSettingManager. If
 * CommonUtils rejects that URL, they close the modified server info and read it again before
 * building the Retrofit request. Results arrive later through enqueue callbacks, and a successful
 * switch records the new tenant id in UserManager before the view is told.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.networking.network.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TenantSelectPresenter {

    /**
     * Receives every list and switch result; it is set once in the constructor and never replaced.
     */
    private TenantViewCallback mViewCallback;

    public TenantSelectPresenter(TenantViewCallback viewCallback){
        mViewCallback = viewCallback;
    }

    public static TenantSelectPresenter create(TenantViewCallback viewCallback) {
        return new TenantSelectPresenter(viewCallback);
    }


    /**
     * Runs synchronously and copies the stored tenant list into a typed list; because the raw list
     * is cast during the loop, any stored element that is not a TenantBean throws
     * ClassCastException there.
     */
    public void getTenantsList(Context context) {
        List tenantBeans = AppSettingManager.getInstance().getTenantList(context);

        List<TenantBean> beans = new ArrayList<>();
        for (TenantBean bean : (List<TenantBean>) tenantBeans) {
            beans.add(bean);
        }
        mViewCallback.onTenantListGet(beans);

    }

    /**
     * Asynchronous server variant; the result reaches the view callback only from the enqueue
     * callbacks, never from this method directly.
     */
    public void getTenantsList() {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // The URL is read again after closeModServerInfo rather than reused, so the request uses
        // whatever that call leaves in the settings.
        if(!CommonUtils.isBaseUrlValid(baseUrl)){
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .getTenants()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject json) {
                        Logger.i(1, "onRes:" + json.toString());
                        // Each object in the "data" array becomes a TenantBean through its JSON
                        // constructor; when "data" is absent, optJSONArray passes null to the
                        // parser.
                        final List<TenantBean> tenantBeans = new JsonArrayParser<TenantBean>().parasToObjects(json.optJSONArray("data"), new JsonArrayParser.JsonObjectParseIt<TenantBean>() {
                            @Override
                            public TenantBean parasJsonObject(JSONObject jsonObject) {
                                return new TenantBean(jsonObject);
                            }
                        });
                        mViewCallback.onTenantListGet(tenantBeans);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "onFailure");
                        // Network failures report an empty message, while data errors pass on the
                        // server's msg.
                        mViewCallback.onTenantListGetFailed("");
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                        mViewCallback.onTenantListGetFailed(msg);
                    }
                });
    }

    /**
     * Sends the tenant's id and name plus the id of its first product, so products must not be
     * empty: get(0) on an empty list throws before any request is made.
     */
    public void changeTenant(final TenantBean tenantBean) {

        Logger.i(1, "tenant:" +tenantBean.toString());

        RequestBody body = ResHelper.create().put("tenantId", tenantBean.id)
                .put("tenantName", tenantBean.name)
                .put("productId", tenantBean.products.get(0).productId)
                .requestBody();

        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if(!CommonUtils.isBaseUrlValid(baseUrl)){
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .changeTenants2(body)
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "更改成功");
                        // The stored tenant id changes only after an HTTP 200, so a failed switch
                        // leaves the local user record as it was.
                        UserManager.getInstance().update().tenantId(tenantBean.id)
                                .apply();
                        // The cookies parsed from the response headers are only logged here and
                        // are not stored by this code.
                        List<Cookie> coo = Cookie.parseAll(call.request().url(), response.headers());
                        Logger.i(1, "coo:" + coo.toString());

                        mViewCallback.onTenantChanged(tenantBean.name);

                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                        // Both error paths report -1 with an empty message, so the view cannot
                        // tell a server error from a network failure.
                        mViewCallback.onTenantChangeFailed(-1, "");

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onTenantChangeFailed(-1, "");
                    }
                });
    }

    public interface TenantViewCallback {

        void onTenantListGet(List<TenantBean> tenants);

        void onTenantListGetFailed(String msg);

        void onTenantChanged(String tenantName);

        void onTenantChangeFailed(int result, String msg);
    }


}
