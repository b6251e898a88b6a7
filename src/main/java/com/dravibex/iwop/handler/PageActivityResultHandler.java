/*
 * Turns an activity result into one call on a PageResultCallback, picking the case by result code
 * and request code in a fixed order. A resultCode of 4001 is tested first and reports a cancel for
 * any request. Scan results come next, then signature results, and both are handled before the
 * RESULT_OK check. Any other non-OK result is then dropped without a callback. The remaining codes
 * route to preview, camera and media-picker callbacks. mediasToJSON and fixImgMedia are helpers
 * that shape picked media for the caller.
 */
package com.dravibex.iwop.handler;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.daldenix.utils.Logger;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.utils.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 打开插件界面结果处理
 *
 */

public class PageActivityResultHandler {

    /**
     * 创建
     *
     * @return 通知处理器
     */
    public static PageActivityResultHandler create() {
        // Each call returns a fresh instance whose callbackIdScan is null.
        return new PageActivityResultHandler();
    }

    /**
     * 调用callback的多种方法来通知，以不同回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param callback
     */
    public void result(int requestCode, int resultCode,Intent data,PageResultCallback callback) {

        // Because this test runs before any request-code check, a 4001 result from any page ends
        // in onCancel with the callbackId extra of the returned intent.
        if(resultCode == 4001){
            String callbackId = data.getStringExtra("callbackId");
            //取消
            callback.onCancel(callbackId);
            Logger.i(1, "trigger cancel:" + callbackId);
            return;
        }

        // Scan results do not carry their callback id in the intent; it comes from the
        // callbackIdScan field, and while that field is null the result is ignored.
        if(requestCode == REQUEST_CODE_SCAN){
            //扫描结果特殊
            if(callbackIdScan ==null){
                return;
            }
            if(resultCode != Activity.RESULT_OK){
                Logger.i(1, "扫描取消");
                callback.onCancel(callbackIdScan);
                return;
            }

            String result = data.getStringExtra("scanResult");
            // The scanned text is passed on under the key "code", built through ResHelper.
            String s = ResHelper.create()
                    .put("code",result)
                    .JsonStr();
            callback.onScanCodeResult(callbackIdScan,s);
            return;
        }
        //闪电签章
        if(requestCode == 1036){
            // This branch runs for any result code, provided data and a signatureUrl extra are
            // present.
            if(data == null){
                return;
            }
            String callbackId = data.getStringExtra("callbackId");
            String signatureUrl = data.getStringExtra("signatureUrl");
            if(signatureUrl == null){
                return;
            }

            File f = new File(signatureUrl);
            //转换data到uri的地址
            String urlPath = FileHandler.fixPathToUrl(signatureUrl);

            //模拟返回选择对象，命名规范是 tempFiles\tempFilePaths
            JSONObject temp = new JSONObject();
            // File.length() gives 0 for a missing file, so a signature path that does not exist
            // reports size 0.
            long size = f.length() > 0 ? f.length() : 0;
            try {
                temp.put("path",urlPath)
                        .put("size",size);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Single-file shape, for example {"tempFilePath": url, "tempFile": {"path": url,
            // "size": 2048}}, unlike the array form of mediasToJSON.
            JSONObject resultJsonObject = new JSONObject();
            try {
                resultJsonObject.put("tempFilePath",urlPath)
                        .put("tempFile",temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSignUpResult(callbackId,resultJsonObject.toString());
            return;
        }

        // From here on, every result other than RESULT_OK ends silently, with no onCancel.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        Logger.i(1, requestCode, resultCode, data.toString());
        data.getStringExtra("params");


        //预览结束
        if(requestCode == 9086){
            String callbackId = data.getStringExtra("callbackId");
            callback.onPreviewEnd(callbackId);
            return;
        }
        //处理相机的拍照结果
        if(requestCode == 546){

            String callbackId = data.getStringExtra("callbackId");
            ArrayList<ImageMedia> photoUrls = data.getParcelableArrayListExtra("photoUrls");
            ArrayList<BaseMedia> list = new ArrayList<>();

            Logger.i(1,"走起来list:"+list.toString());
            // The ImageMedia list is copied into a BaseMedia list, so fixImgMedia can switch each
            // entry to its compressed path before the callback.
            Collections.addAll(list, photoUrls.toArray(new BaseMedia[0]));
            fixImgMedia(list);

            callback.onCameraTaken(callbackId,list);
            return;
        }



        ArrayList<BaseMedia> medias = Boxing.getResult(data);
        String callbackId = data.getStringExtra("callbackId");
        Logger.i(1, "id:" + callbackId);
        // When the extra is absent, isOriginal defaults to false, which makes isComp true, so
        // compression is assumed unless the original was requested.
        boolean isOriginal = data.getBooleanExtra("isOriginal", false);
        boolean isComp = !isOriginal;
        //原图标识
        Logger.i(1, "isComp:" + isComp);
        //选择图片/视频和自定义选择合并，统一回调
        if(requestCode == 1024){
            callback.onMediaSelected(callbackId,medias,isComp);
        }else if (requestCode == 2048){
            callback.onMediaSelected(callbackId,medias,isComp);
        }
    }

    /**
     * 通用的通知接口
     */
    public interface PageResultCallback {
        /**
         * Each method's first argument is the callback id, taken from the result intent or, for
         * scans, from callbackIdScan.
         */
        void onCameraTaken(String params,List<BaseMedia> medias);

        void onMediaSelected( String params,ArrayList<BaseMedia> medias,boolean isComp);

        void onPreviewEnd( String params);

        void onCancel(String params);

        void onScanCodeResult(String callbackId,String jsonParams);

        void onSignUpResult(String callbackId,String jsonParams);
    }

    /**
     * 得到返回结果mediaJson
     *
     * @param medias
     * @return
     */
    public String mediasToJSON(List<BaseMedia> medias) {
        // Example: two medias give
        // {"tempFiles":[{path,size},{path,size}],"tempFilePaths":[url1,url2]} in list order. If a
        // put throws inside the loop, the arrays are never attached and "{}" is returned.
        JSONObject mediaJSON = new JSONObject();

        try {
            JSONArray urlArray = new JSONArray();
            JSONArray tempArray = new JSONArray();
            for (BaseMedia media : medias) {
                String urlPath = FileHandler.fixPathToUrl3(media.getPath(), true);
                urlArray.put(urlPath);
                JSONObject temp = new JSONObject();
                Logger.i(1, "path:" + media.getPath());
                temp.put("path", urlPath);
                temp.put("size", media.getSize());
                tempArray.put(temp);
            }
            mediaJSON.put("tempFiles", tempArray);
            mediaJSON.put("tempFilePaths", urlArray);
            Logger.i(1, "json:" + mediaJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaJSON.toString();
    }

    /**
     * 图片使用压缩后的路径
     *
     * @param medias
     */
    public static void fixImgMedia(List<BaseMedia> medias) {
        // Changes the given list in place: only ImageMedia entries that have a compressed path get
        // their path replaced, and every other entry keeps its path.
        for (BaseMedia media : medias) {
            if (media instanceof ImageMedia) {
                String compPath = ((ImageMedia) media).getCompressPath();
                if (compPath != null) {
                    media.setPath(compPath);
                }
            }
        }
    }


    public static final int REQUEST_CODE_SCAN = 3001;
    /**
     * Must be set before a REQUEST_CODE_SCAN result arrives, since result() reads the scan's
     * callback id from this field alone.
     */
    public String callbackIdScan = null;

}
