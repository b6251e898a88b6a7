/*
 * Runs the network calls behind the camera tree fragments and reports each outcome through
 * ExpandViewCallback. getVmItems and getCameras fetch JSON from the configured base server, parse
 * its data array into VmItemBean or VmCameraBean objects and pass the list back. getCameraURL
 * sends a signed POST to the given api host to get one camera's URL. Each call resolves the base
 * URL first, calling closeModServerInfo and reading again when CommonUtils rejects the stored
 * value. Every response handler reports to the single mViewCallback supplied at creation.
 */
package com.dravibex.iwop.fragment;

import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.hk_v2.entityV2.VmCameraBean;
import com.dravibex.hk_v2.entityV2.VmItemBean;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.iwop.utils.SignUtil;
import com.dravibex.networking.network.RetrofitManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class HikV2ExpandPresenter {
    /**
     * Used by the org-scoped tree: orgId is sent with both list requests.
     */
    public static HikV2ExpandPresenter create(long orgId,ExpandViewCallback cb){
         return new HikV2ExpandPresenter(orgId,cb);
    }

    /**
     * Leaves mOrgId at 0. getCameraURL, the call HikV3ExpandListFragment makes, does not read it.
     */
    public static HikV2ExpandPresenter create(ExpandViewCallback cb){
        return new HikV2ExpandPresenter(cb);
    }

    private long mOrgId;
    private final ExpandViewCallback mViewCallback;
    private HikV2ExpandPresenter(long orgId,ExpandViewCallback cb){
        mViewCallback = cb;
        mOrgId = orgId;
    }

    private HikV2ExpandPresenter(ExpandViewCallback cb){
        mViewCallback = cb;
    }

    public void getVmItems(){
        // An invalid stored base URL triggers closeModServerInfo and a second read. The second
        // value is used without another check.
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if(!CommonUtils.isBaseUrlValid(baseUrl)){
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl,ApplicationIWOP.getContext())
                .createReq(LoginApi.class).getVmItems(mOrgId)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject response) {
                        // optJSONArray yields null when data is missing or not an array, and that
                        // null is what reaches the parser.
                        List<VmItemBean> list = new JsonArrayParser<VmItemBean>().parasToObjects(response.optJSONArray("data"),VmItemBean::new);
                        Logger.i(1,"list",list.toString());
                        mViewCallback.onRootInfoGet(list);
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String message) {
                        mViewCallback.onRootInfoGetFail();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onRootInfoGetFail();
                    }
                });
    }

    /**
     * vmId and adapterPosition are not used for the request state. They are carried in the closure
     * into onSubResGet so the fragment can find the root and its row.
     */
    public void getCameras(long vmId,int adapterPosition){
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if(!CommonUtils.isBaseUrlValid(baseUrl)){
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl,ApplicationIWOP.getContext())
                .createReq(LoginApi.class).getVmCameras(vmId,mOrgId)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject response) {
                        List<VmCameraBean> list = new JsonArrayParser<VmCameraBean>().parasToObjects(response.optJSONArray("data"),VmCameraBean::new);
                        Logger.i(1,"list",list.toString());
                        mViewCallback.onSubResGet(list,vmId,adapterPosition);
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String message) {
                        mViewCallback.onSubResGetFail();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onSubResGetFail();
                    }
                });

    }

    /**
     * Requests one camera's URL from apiHost, identifying with appKey and a signature computed
     * from appSecret. On success the URL is written into bean.mUrl and the same bean object goes
     * to onCameraUrlGet. Every other outcome becomes onCameraUrlGetFail with a short reason.
     */
    public void getCameraURL(String appKey,String appSecret,String apiHost,VmCameraBean bean){
        Map<String,String> headers = new HashMap<>();
        headers.put("x-ca-key",appKey);
        headers.put("Accept","*/*");
        headers.put("Content-Type","application/json");
        // A fresh random nonce and the current epoch-millisecond timestamp make each signed
        // request distinct.
        String nonce = UUID.randomUUID().toString();
        headers.put("x-ca-nonce",nonce);
        String time = String.valueOf(new Date().getTime());
        headers.put("x-ca-timestamp",time);
        // SignUtil.sign gets the map as it stands here, before the two signature headers below are
        // added. The path string must stay identical to the one appended to apiHost for the
        // request; otherwise the signed path and the requested path differ.
        String signature = SignUtil.sign(appSecret,"POST","/artemis/api/video/v1/cameras/previewURLs",headers,null,null,null);
        headers.put("X-Ca-Signature",signature);
        // Names, comma-joined, the three custom headers that were in the map at signing time.
        String headSign = "x-ca-key,x-ca-nonce,x-ca-timestamp";
        headers.put("X-Ca-Signature-Headers",headSign);
        // The body carries only the camera's mChannel, as cameraIndexCode.
        RequestBody body = ResHelper.create().put("cameraIndexCode",bean.mChannel).requestBody();
        // A base URL is still resolved because RetrofitManager.getInstance needs one, even though
        // the request itself is addressed by apiHost plus the path.
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if(!CommonUtils.isBaseUrlValid(baseUrl)){
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl,ApplicationIWOP.getContext())
                .createReq(LoginApi.class).getUrl(apiHost+"/artemis/api/video/v1/cameras/previewURLs",body,headers)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject response) {
                        if(response == null){
                            mViewCallback.onCameraUrlGetFail("null response");
                            return;
                        }
                        JSONObject obj1 = response.optJSONObject("data");
                        Logger.i(1,"re res",response.toString());
                        // A response without a data object becomes a failure message made by
                        // joining code and msg with no separator. For example, code "400" and msg
                        // "bad" give "400bad".
                        if(obj1 == null){
                            String code = response.optString("code");
                            String msg = response.optString("msg");
                            mViewCallback.onCameraUrlGetFail(code+msg);
                            return;
                        }
                        String url = obj1.optString("url");
                        // An empty or missing url field counts as a failure and is reported as
                        // "null url".
                        if(!TextUtils.isEmpty(url)){
                            bean.mUrl = url;
                            mViewCallback.onCameraUrlGet(bean);
                        }else {
                            mViewCallback.onCameraUrlGetFail("null url");
                        }
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String message) {
                        mViewCallback.onCameraUrlGetFail("data error");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The throwable's toString becomes the message the fragments show in a
                        // toast.
                        mViewCallback.onCameraUrlGetFail(t.toString());
                    }
                });
    }

    /**
     * One success and one failure method for each request: roots, the cameras of one root, and one
     * camera's URL.
     */
    public interface ExpandViewCallback{
        void onRootInfoGet(List<VmItemBean> list);
        void onRootInfoGetFail();
        void onSubResGet(List<VmCameraBean> list,long vmId,int adapterPosition);
        void onSubResGetFail();
        void onCameraUrlGet(VmCameraBean bean);
        void onCameraUrlGetFail(String msg);
    }
}
