/*
 * Runs a camera screen that takes photos over selectable templates, album choices and a location
 * and weather watermark, then returns the gathered photos to the caller. actionStart launches it
 * for a result, initVar parses the params and starts the album load, and initView asks for camera
 * permission before initCamera wires up the view. loadData fetches the address and weather,
 * onResume reloads the templates, and the ViewCallback results are merged with stored album
 * choices. Photos come back through a local broadcast into mPhotoUrls, and onBackPressed reports
 * them with RESULT_OK, or with 4001 when there are none.
 */
package com.dravibex.iwop.Camera;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingCameraViewActivity;
import com.daldenix.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.LocationEditActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.LocationHandler;
import com.dravibex.iwop.models.AlbumBean;
import com.dravibex.iwop.models.CameraParamsBean;
import com.dravibex.iwop.models.TemplateBean;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.presenter.AlbumPresenter;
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
 * 拍摄类
 */
public class CameraActivityV2 extends AppBaseActivity {
    /**
     * Request code that actionStart passes to startActivityForResult, so the caller can match this
     * activity's result.
     */
    public static final int REQUEST_CODE = 546;
    private CameraViewV2 mCameraView;

    /**
     * Media gathered from "action.backUrlList" broadcasts; whether it is empty decides the result
     * code in onBackPressed.
     */
    private ArrayList<BaseMedia> mPhotoUrls;
    private String mCallbackId;
    /**
     * Set on the first permission callback so that initCamera, or the denial handling, runs only
     * once even if the callback fires again.
     */
    private boolean mHasPermissionChecked;

    /**
     * Raw params string from the launching intent; it is parsed into mParamsBean and returned
     * unchanged in backMsg.
     */
    private String mParams;
    private String mLocation;
    private String mLocalImgUrl;//本地模板大图
    private String mLocalOutlineImgUrl;
    private String mUpdateUrl;
    private String mWeather;
    private String mLocationModel;

    private AlbumPresenter mPresenter;

    private String mFTag;
    /**
     * Set from the location editor's result; when true, the edited mLocationModel is shown in
     * place of the fetched mLocation.
     */
    private boolean mIsMod;
    private CameraParamsBean mParamsBean;
    private ArrayList<AlbumBean> mAlbumsList;
    private ArrayList<TemplateBean> mTemplateList;
    /**
     * Ids of selected albums; null counts as zero selected, and a non-empty list makes
     * captureSuccess send isNotSaveInLocal as true.
     */
    private ArrayList<Long> mSelectedAlbumIdsList;

    /**
     * Registered in initVar and unregistered in onDestroy; it handles template changes and
     * returned photo lists.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getAction();
            if ("action.changeTemplate".equals(result)){
                //收到更换模板消息
                String imgUrl = intent.getStringExtra("imgUrl");
                String outlineImgUrl = intent.getStringExtra("outlineImgUrl");
                // The fixed -1 index is passed with the new template images.
                int index = -1;
                // The view is null until initCamera runs after permission is granted, so a
                // broadcast arriving earlier only logs.
                if (mCameraView != null) mCameraView.setLocalImg(imgUrl, outlineImgUrl, index);
                Logger.i("走起来手动信号" + imgUrl + outlineImgUrl );
            } else if ("action.backUrlList".equals(result)){
                ArrayList<BaseMedia> backList = intent.getParcelableArrayListExtra("backList");
                // mPhotoUrls is created in initVar before this receiver is registered, so it is
                // never null here; each broadcast appends and never replaces.
                if (backList != null) mPhotoUrls.addAll(backList);
            }
        }
    };

    /**
     * Single callback for choosing a location.
     */
    interface ActionListener{
        void onLocationChoose();
    }

    /**
     * Packs the callback id, params and fTag that initVar reads back, and starts this activity
     * with REQUEST_CODE.
     */
    public static void actionStart(Activity activity, String callbackId, String params, String fTag) {
        Intent intent = new Intent();
        intent.setClass(activity, CameraActivityV2.class);
        intent.putExtra("filePath",activity.getFilesDir().getAbsolutePath());
        intent.putExtra("id",callbackId);
        intent.putExtra("fTag",fTag);
        intent.putExtra("params",params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initVar() {
        // Resets the stored template id to 0, so findDefaultTemplateIndex picks the first template
        // until another one is chosen.
        AppSettingManager.getInstance().saveCurrentTemplateId(0);
        // The presenter must exist before getAlbums is called; its results come back through
        // ViewCallback.onAlbumGet.
        mPresenter = AlbumPresenter.create(mContext, new ViewCallback());
        mPhotoUrls = new ArrayList<>();
        mCallbackId = getIntent().getStringExtra("id");
	mParams = getIntent().getStringExtra("params");
        // mParamsBean is built here, and every later read of mTemplates or mWatermarks depends on
        // it.
        mParamsBean = new CameraParamsBean(mParams);
        mFTag = getIntent().getStringExtra("fTag");

        //加载各种云端数据
        mPresenter.getAlbums(mParamsBean.mTemplates.mAlbumUrl);

        mUpdateUrl = mParamsBean.mTemplates.mUpdateAlbumUrl;

        //这里是创建广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.changeTemplate");
        intentFilter.addAction("action.backUrlList");
        // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it. Older versions restrict the receiver to this app through
        // the manifest's signature permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stateChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateChangeReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }


    @Override
    protected void initView() {
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//横竖屏
        setContentView(R.layout.activity_camera_v2);
        //权限
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, the camera permission is requested at runtime, and the view is
            // set up only in onGranted.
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
                            // On denial the screen shows a toast and goes back; mPhotoUrls is
                            // still empty, so the caller gets result code 4001.
                            toastGo("premission denied");
                            onBackPressed();
                        }
                    }
                });
        } else {
            // Below API 23 the permission is granted at install time, so the camera is set up at
            // once.
            initCamera();
        }
    }


    // albumsList = 云端数据， localList存的是存id和show位信息的对象数组
    private void changeAlbumList(ArrayList<AlbumBean> localAlbumList, Boolean isLoadTemplate) {

        //albumsList+localList合并到newAlbumList，在根据newAlbumList生成帮助ArrayList<Long> sList
        ArrayList<AlbumBean> newAlbumList = new ArrayList<AlbumBean>();
        // Collects the ids of selected albums. For example, cloud albums 1, 2 and 3 with stored
        // entries {2 selected, 3 not} give [2]; album 1 keeps its cloud isSelected value but is
        // not added.
        ArrayList<Long> sList = new ArrayList<Long>();
        for (AlbumBean item : mAlbumsList) {
            // Nested match by id; if the stored list holds the same id twice, the last entry's
            // isSelected wins, and the id can be added twice when more than one entry is selected.
            for (AlbumBean local : localAlbumList) {
                if (item.id == local.id) {
                    item.isSelected = local.isSelected;
                    if (item.isSelected) {
                        sList.add(item.id);
                    }
                }
            }
            // Every cloud album is kept in its cloud order whether or not a stored entry matched,
            // so stored albums missing from the cloud are dropped.
            newAlbumList.add(item);
        }
        //更新状态
        changeAlbumSelectedIdList(sList);
        // The merged list is saved under "AlbumCamera", the key that onAlbumGet reads back and
        // onStorageGetSuccess parses with Gson as a list of AlbumBean.
        mPresenter.setStorage("set", "AlbumCamera", newAlbumList.toString());

        // Only the storage callbacks pass true and push the list into the view; the view's own
        // album listener passes false, which refreshes only the count and the storage.
        if (isLoadTemplate && mCameraView != null) {
            mCameraView.setAlbumList(newAlbumList);
        }
    }

    private void changeAlbumSelectedIdList(ArrayList<Long> sList){
        mSelectedAlbumIdsList = sList;
        // A null list shows a count of 0.
        if (mSelectedAlbumIdsList==null){
            changeAlbumText(0);
        }else{
            changeAlbumText(mSelectedAlbumIdsList.size());//只更新number
        }

    }

    /**
     * Returns the photos with the original callback id, params and fTag under RESULT_OK and closes
     * the screen.
     */
    private void backMsg() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("photoUrls",mPhotoUrls);
        resultIntent.putExtra("callbackId",mCallbackId);
        resultIntent.putExtra("params", mParams);
        resultIntent.putExtra("fTag", mFTag);
        setResult(Activity.RESULT_OK,resultIntent);
        Logger.i("走起来 行不行" + mPhotoUrls + mParams);
        finish();
    }

    //将图像media path修正为压缩后的路径
    private void fixImgMedia(List<BaseMedia> medias) {
        for (BaseMedia media : medias) {
            if (media instanceof ImageMedia) {
                String path = ((ImageMedia) media).getCompressPath();
                if (path != null) {
                    media.setPath(path);
                }
            }
        }
    }


    private void changeAlbumText(Integer mNumberSelectedNumber){
        // Skipped while the camera view has not yet been set up.
        if (mCameraView != null) mCameraView.changeAlbumText(mNumberSelectedNumber);
    }

    //将相机model加载并加载监听回调
    private void initCamera() {
        Intent intent = getIntent();
        // Defaults when the launcher sets no extras: quality 70 and a maximum duration of 15,000
        // ms.
        int quality = intent.getIntExtra("quality",70);
        intent.getBooleanExtra("allowVideo",false);
        int duration = intent.getIntExtra("maxDuration",15*1000);

        mCameraView = findViewById(R.id.jcameraview);
        //时长多加1秒
        mCameraView.setDuration(duration + 1000);
        mCameraView.setTemplatePageUrl(mParamsBean.mTemplates.mTemplateAlbumPageUrl);
        mCameraView.setAlbumPageUrl(mParamsBean.mTemplates.mAlbumPageUrl);
        mCameraView.setPicDir(FileHandler.getTempPath());
        mCameraView.setThemeType(1);
        //未设置资料库更新url时隐藏按钮
        if (mParamsBean.mTemplates.mUpdateAlbumUrl.length() == 0) {
            mCameraView.hideButton();
        }
        // The first argument works out to 1,600,000; the quality comes from the intent.
        mCameraView.setMediaQuality(1600*2*500,quality);
        // A camera error closes the screen without setting a result; a missing audio permission
        // only shows a toast.
        mCameraView.setErrorListener(new ErrorListener() {
            @Override
            public void onError() {
                finish();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivityV2.this,"请到 设置-权限 打开录音权限",Toast.LENGTH_SHORT).show();
            }
        });
        mCameraView.setActionListener(() -> {
            //打开地址编辑页
            LocationEditActivity.Companion.actionStart((Activity)mContext, 1033, mLocation, mLocationModel, mIsMod);
        });
        mCameraView.setBackActionListener(view -> onBackPressed());
        mCameraView.setAlbumListener2((selectedAlbumIdsList) -> {
            // The raw selection is stored first, but changeAlbumList then writes the merged list
            // under the same key, so the merged list is the value that remains.
            mPresenter.setStorage("set", "AlbumCamera", selectedAlbumIdsList.toString());
            changeAlbumList(selectedAlbumIdsList, false);
        });
        mCameraView.setJCameraListener(new JCameraListener() {
            @Override
            public void captureSuccess(ArrayList<ImageMedia> imageMediaList) {
                int defaultIndex = 0;

                // Falls back to the default server info when the configured base URL fails
                // validation, then reads the URL again.
                String base_Url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;

                if (!CommonUtils.isBaseUrlValid(base_Url)) {// 判断此接口是否合法
                    AppSettingManager.getInstance().closeModServerInfo();
                    base_Url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
                }
                // True when at least one album is selected.
                boolean isNotSaveInLocal = (mSelectedAlbumIdsList != null && mSelectedAlbumIdsList.size() > 0) ? true : false;
                ArrayList<BaseMedia> medias = new ArrayList<>();

                for (int i = 0; i < imageMediaList.size(); i++) {
                    medias.add(imageMediaList.get(i));
                    // medias holds the same objects as imageMediaList, so the rewritten paths also
                    // appear in the list sent to the preview.
                    imageMediaList.get(i).setPath(FileHandler.fixPathToUrl3(imageMediaList.get(i).getPath(), true));
                }

                // isBackMsg is true only when no album-update URL is configured, the same case in
                // which initCamera hides the button.
                boolean isBackMsg = mParamsBean.mTemplates.mUpdateAlbumUrl.length() != 0 ? false : true;


                Boxing boxing = Boxing.get().withIntent(mContext, BoxingCameraViewActivity.class, medias, defaultIndex);
                // medias.get(0) requires the capture to return at least one image; it also
                // supplies the path for "filePath".
                boxing.getIntent().putExtra("product", "intelli-quantity")
                    .putExtra("filePath", medias.get(0).getPath())
                    .putExtra("userId", UserManager.getInstance().getUser().mId)
                    .putExtra("baseUrl", base_Url)
                    .putExtra("server", ApplicationIWOP.getInstance().getUrlBean().domain)
                    .putExtra("main", AppSettingManager.getInstance().getValidUrlMain())
                    .putExtra("appId", AppSettingManager.getInstance().getCurrentAppId())
                    .putExtra("tenantId", String.valueOf(UserManager.getInstance().getUser().mTenantId))
                    .putExtra("isNotSaveInLocal", isNotSaveInLocal)
                    .putExtra("isBackMsg", isBackMsg)
                    .putExtra("local_BaseUrl", ApplicationIWOP.getContext().getFilesDir().getAbsolutePath())
                    .putExtra("updateUrl", mUpdateUrl)
                    .putExtra("selectedAlbumIds", mSelectedAlbumIdsList);
                // Starts the preview with request code 9086, which onActivityResult here does not
                // handle.
                boxing.start((Activity) mContext, 9086);
            }

            @Override
            public void recordSuccess(ArrayList<ImageMedia> medias) {
                Intent resultIntent = new Intent();
                // Recorded media go back straight away with custom result code 102, without
                // passing through mPhotoUrls.
                resultIntent.putExtra("photoUrls",medias);
                setResult(102,resultIntent);
                finish();
            }

            @Override
            public void quit() {
                finish();
            }
        });
    }




    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

        //位置
        if (mParamsBean.mWatermarks != null) {
            // Requests a location fix in "wgs84" coordinates, then asks the server for the address
            // and weather at that point.
            LocationHandler.create(mContext, "wgs84").getLocation(new LocationHandler.OnLocationGetListener() {
                @Override
                public void onLocationGet(TencentLocation location) {
                    Logger.i(1, "location" ,location.getAddress());
                    // Same fallback to the default server as in captureSuccess, used when the base
                    // URL is not valid.
                    String base_service_url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;

                    if (!CommonUtils.isBaseUrlValid(base_service_url)) {// 判断此接口是否合法
                        AppSettingManager.getInstance().closeModServerInfo();
                        base_service_url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
                    }

                    RetrofitManager.getInstance(base_service_url, ApplicationIWOP.getContext()).createReq(LoginApi.class).getLocation(location.getLatitude(),location.getLongitude(),true).enqueue(new ResponseCallback() {
                        @Override
                        public void onResponseToJSON(Call<ResponseBody> call, JSONObject result) {

                            // optString returns an empty string when "address" is missing, so
                            // mLocation is never set to null here.
                            mLocation = result.optString("address");

                            JSONObject jsonObject = result.optJSONObject("weather");
                            if (jsonObject != null) {
                                // -200 marks a missing temperature. For example, weather "Sunny"
                                // with 25 gives "Sunny25℃"; with no weather field, optString gives
                                // an empty string and the text is "25℃".
                                int temperature = jsonObject.optInt("temperature",-200);
                                String weather = jsonObject.optString("weather");

                                if (temperature > -200 && weather!= null) {
                                    mWeather = weather + temperature + "℃";
                                }
                            }

                            // The view may not exist yet if the permission dialog is still open;
                            // in that case the address stays only in mLocation.
                            if (mCameraView != null){
                                //将地址,天气信息set到JCameraView
                                mCameraView.setLocationInfo(mLocation, mWeather);
                            }
                        }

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

                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    //地址编辑页选择的地址通过intent传回来
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the location editor's result; a cancel, or a result arriving before the
        // view exists, is ignored.
        if (requestCode == 1033 && resultCode == RESULT_OK && mCameraView != null) {
            mLocationModel = data.getStringExtra("location_mod");
            Logger.i(1, "走起来 location:" + mLocationModel);

            mIsMod = data.getBooleanExtra("mod",false);
            // Weather is passed as null here while the address is updated.
            mCameraView.setLocationInfo(mIsMod? mLocationModel : mLocation, null);
        }
    }

    private class ViewCallback implements AlbumPresenter.ViewCallback {

        @Override
        public void onTemplateGet(ArrayList<TemplateBean> templateList) {
            // Stored so that findDefaultTemplateIndex can search it.
            mTemplateList = templateList;
            if (mCameraView != null) mCameraView.setTemplatesData(mTemplateList, findDefaultTemplateIndex());
        }

        @Override
        public void onAlbumGet(ArrayList<AlbumBean> albumBeanList) {
            mAlbumsList = albumBeanList;
            // Album loading is two-step: the cloud list is saved first, then the stored selections
            // are read, and they arrive in onStorageGetSuccess or onStorageGetFail.
            mPresenter.getDBStorage("get").getDataByKeyForHL("get", "AlbumCamera");
        }

        @Override
        public void onDataFail() {
            Logger.i("dd ");
        }


        @Override
        public void onTemplateDataFail() {

        }

        @Override
        public void onStorageGetSuccess(String data) {
            //本地存储的资料库数组
            ArrayList<AlbumBean> localAlbumList = new Gson().fromJson(data, new TypeToken<List<AlbumBean>>(){}.getType());
            // Gson returns null for empty or "null" input, so the list is replaced by an empty one
            // before merging.
            localAlbumList = localAlbumList == null ? new ArrayList<AlbumBean>() : localAlbumList;
            changeAlbumList(localAlbumList, true);
        }

        @Override
        public void onStorageGetFail() {
            // With nothing stored, the merge keeps each album's cloud isSelected value.
            ArrayList<AlbumBean> localAlbumList = new ArrayList<AlbumBean>();
            changeAlbumList(localAlbumList, true);
            Logger.i("走起来 取出失败");
        }
    }

    /**
     * Maps the saved template id to a position. For example, id 0 gives 0, an id that matches the
     * template at position 3 gives 3, and an unknown or negative id falls back to 0.
     */
    private int findDefaultTemplateIndex() {
        if (mTemplateList == null) {
            return 0;
        }

		long templateId = AppSettingManager.getInstance().getCurrentTemplateId();

		if (templateId == 0) {//默认第一个相机模板
			return 0;
		}

        if (templateId > 0) {
            Logger.i("走起来xyz" + templateId + mTemplateList.toString());
			for (int index = 0; index < mTemplateList.size(); index++) {
				if (mTemplateList.get(index).id == templateId) {
					return index;
				}
			}
		}

		return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //重新加载模板，完成一次重选模板的目的，这里也包括进入时的加载

        Logger.i("走起来复活了" );
        // Runs on every resume, the first included, so a template chosen elsewhere is applied when
        // the user comes back.
        mPresenter.getDefaultTemplate(mParamsBean.mTemplates.mTemplateAlbumUrl);
        if (mCameraView != null) mCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCameraView != null) mCameraView.onPause();
    }

    @Override
    public void onBackPressed() {
        Logger.i("走起来 笑毁了");
        // Clears the saved template, so the next launch begins at the first template.
        AppSettingManager.getInstance().saveCurrentTemplateId(0);

        if(mPhotoUrls.size() > 0){
            backMsg();
        }else{
            Intent intent = new Intent();
            intent.putExtra("callbackId",mCallbackId);
            intent.putExtra("fTag", mFTag);
            // 4001 tells the caller that no photos were returned.
            setResult(4001, intent);
        }
        super.onBackPressed();
    }

    // 记得取消注册广播
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVar.
        unregisterReceiver(stateChangeReceiver);
    }

}
