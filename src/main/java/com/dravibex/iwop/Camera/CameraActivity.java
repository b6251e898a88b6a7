/*
 * Activity that hosts a watermark camera view for a caller that starts it for result, and returns
 * the captured photos or videos. The launch intent carries a callback id, a tag and a JSON
 * parameter string. initVar turns the string into a bean. initView locks portrait and, once camera
 * permission is granted on API 23 and later, builds the view from count and mediaType. loadData
 * separately fetches the location, then the address and weather from the server, and pushes them
 * into the view. A location edit screen can replace the address. Each exit echoes the callback id
 * and tag.
 */
package com.dravibex.iwop.Camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.LocationEditActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.LocationHandler;
import com.dravibex.iwop.models.CameraParamsBean;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.FileHandler;
import com.dravibex.networking.network.RetrofitManager;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 水印相机(V1)：连拍，照片合成所选水印(时间、地点、天气)
 */
public class CameraActivity extends AppBaseActivity {
    /**
     * Request code that actionStart passes to startActivityForResult, so the caller can match the
     * result.
     */
    public static final int REQUEST_CODE = 546;
    private CameraView mCameraView;
    private String mCallbackId;
    private String mParams;
    private String mFTag;
    private CameraParamsBean mParamsBean;
    /**
     * Lets only the first grant or denial callback act, so the camera is built, or the activity
     * cancelled, at most once.
     */
    private boolean mHasPermissionChecked;

    /**
     * mLocation and mWeather come from the server. mLocationModel is the address typed on the edit
     * screen, and mIsMod chooses which address the view shows.
     */
    private String mLocation;
    private String mWeather;
    private String mLocationModel;
    private boolean mIsMod;

    public interface ActionListener {
        void onLocationChoose();
    }

    public static void actionStart(Activity activity, String callbackId, String params, String fTag) {
        Intent intent = new Intent();
        intent.setClass(activity, CameraActivity.class);
        intent.putExtra("id", callbackId);
        intent.putExtra("fTag", fTag);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initVar() {
        mCallbackId = getIntent().getStringExtra("id");
        mParams = getIntent().getStringExtra("params");
        mFTag = getIntent().getStringExtra("fTag");
        mParamsBean = new CameraParamsBean(mParams);
    }

    @Override
    protected void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Below API 23 permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            if (!mHasPermissionChecked) {
                                mHasPermissionChecked = true;
                                initCamera();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            if (!mHasPermissionChecked) {
                                mHasPermissionChecked = true;
                                toastGo("premission denied");
                                cancel();
                            }
                        }
                    });
        } else {
            initCamera();
        }
    }

    private void initCamera() {
        // Default values that stay in place when the parameters are missing or fail to parse; the
        // exception is only logged. mediaType "image" allows capture only, "video" allows
        // recording only, and any other value keeps both. Example: {"count":3,"mediaType":"video"}
        // gives a burst of 3 with recording only.
        int count = 6;
        int features = CameraView.BUTTON_STATE_BOTH;
        try {
            JSONObject json = new JSONObject(mParams);
            count = json.optInt("count", count);
            String mediaType = json.optString("mediaType", "mix");
            if ("image".equals(mediaType)) features = CameraView.BUTTON_STATE_ONLY_CAPTURE;
            else if ("video".equals(mediaType)) features = CameraView.BUTTON_STATE_ONLY_RECORDER;
        } catch (Exception e) {
            Logger.i(1, "camera params", e.getMessage());
        }

        mCameraView = new CameraView(this);
        setContentView(mCameraView);
        // The second argument is the watermark chosen last time, or -1 for no watermark.
        mCameraView.setData(mParamsBean.mWatermarks, findDefaultWatermarkIndex());
        mCameraView.setPicDir(FileHandler.getTempPath());
        mCameraView.setThemeType(1);
        mCameraView.setFeatures(features);
        mCameraView.setMaxBurstCount(count);
        //时长多加1秒
        mCameraView.setDuration(15 * 1000 + 1000);
        mCameraView.setMediaQuality(CameraView.MEDIA_QUALITY_MIDDLE, 70);
        // These can still be null here. The network callback in loadData calls the same setter
        // again when the data arrives.
        mCameraView.setLocationInfo(mLocation, mWeather);
        mCameraView.setErrorListener(new ErrorListener() {
            @Override
            public void onError() {
                cancel();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivity.this, "请到 设置-权限 打开录音权限", Toast.LENGTH_SHORT).show();
            }
        });
        // Opens the address editor with request code 1033 and the current address, edited address
        // and flag. The choice comes back in onActivityResult.
        mCameraView.setActionListener(() ->
                LocationEditActivity.Companion.actionStart(this, 1033, mLocation, mLocationModel, mIsMod));
        mCameraView.setJCameraListener(new JCameraListener() {
            @Override
            public void captureSuccess(ArrayList<ImageMedia> medias) {
                // Photos and videos end the activity with the same kind of result.
                backMsg(medias);
            }

            @Override
            public void recordSuccess(ArrayList<ImageMedia> medias) {
                backMsg(medias);
            }

            @Override
            public void quit() {
                cancel();
            }
        });
    }

    /**
     * 上次所选水印的位置，没有时为 -1(无水印)
     */
    private int findDefaultWatermarkIndex() {
        List<CameraParamsBean.WatermarkBean> list = mParamsBean.mWatermarks;
        long id = AppSettingManager.getInstance().getCurrentWatermarkId();
        // An id of 0 means no watermark was stored. Example: watermark ids [5, 9] with stored id 9
        // give index 1, and stored id 7 gives -1.
        if (list == null || id == 0) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mId == id) return i;
        }
        return -1;
    }

    private void backMsg(ArrayList<ImageMedia> medias) {
        Intent resultIntent = new Intent();
        // The media list plus the echoed callbackId, params and fTag let the caller route the
        // result back to the request that opened the camera.
        resultIntent.putExtra("photoUrls", medias);
        resultIntent.putExtra("callbackId", mCallbackId);
        resultIntent.putExtra("params", mParams);
        resultIntent.putExtra("fTag", mFTag);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void cancel() {
        Intent intent = new Intent();
        intent.putExtra("callbackId", mCallbackId);
        intent.putExtra("fTag", mFTag);
        // 4001 is neither RESULT_OK (-1) nor RESULT_CANCELED (0). It tells the caller the capture
        // was abandoned. Unlike backMsg, params are not echoed.
        setResult(4001, intent);
        finish();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        //位置与天气，用于水印
        if (mParamsBean.mWatermarks == null) return;
        LocationHandler.create(mContext, "wgs84").getLocation(new LocationHandler.OnLocationGetListener() {
            @Override
            public void onLocationGet(TencentLocation location) {
                String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
                // If the stored base URL fails the check, closeModServerInfo is called and the URL
                // is read again. The request then goes to whatever getUrlInfo returns after that.
                if (!CommonUtils.isBaseUrlValid(baseUrl)) {
                    AppSettingManager.getInstance().closeModServerInfo();
                    baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
                }
                RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                        .getLocation(location.getLatitude(), location.getLongitude(), true).enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject result) {
                        mLocation = result.optString("address");
                        JSONObject weather = result.optJSONObject("weather");
                        if (weather != null) {
                            // -200 marks a missing temperature, which leaves mWeather untouched.
                            // Example: weather "Sunny" and temperature 23 give "Sunny23℃".
                            int temperature = weather.optInt("temperature", -200);
                            if (temperature > -200) mWeather = weather.optString("weather") + temperature + "℃";
                        }
                        if (mCameraView != null) {
                            // An address the user edited takes priority over the fetched one.
                            mCameraView.setLocationInfo(mIsMod ? mLocationModel : mLocation, mWeather);
                        }
                    }

                    // Server errors and network failures are ignored. The watermark keeps whatever
                    // text it already had.
                    @Override
                    public void onDataError(Call<ResponseBody> call, int errorCode, String msg) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onLocationGetFailure(int error, String reason) {
                // The failure is only logged, and no address or weather request is made.
                Logger.i(1, "location fail", error, reason);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
    }

    //地址编辑页选择的地址通过intent传回来
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the address editor's request 1033 with an OK result and data. The extras
        // "location_mod" and "mod" carry the edited address and whether to use it.
        if (requestCode == 1033 && resultCode == RESULT_OK && data != null) {
            mLocationModel = data.getStringExtra("location_mod");
            mIsMod = data.getBooleanExtra("mod", false);
            if (mCameraView != null) mCameraView.setLocationInfo(mIsMod ? mLocationModel : mLocation, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is null until permission is granted and initCamera has run, so the lifecycle
        // calls are forwarded only after that.
        if (mCameraView != null) mCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCameraView != null) mCameraView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through cancel, so the caller receives code 4001 with its callback id
        // instead of a bare canceled result.
        cancel();
    }
}
