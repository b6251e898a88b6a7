/*
 * Turns JSON messages from a web page into calls on native handlers. exec reads the command name,
 * callbackId and params object from a message. It finds a method declared on the runtime class
 * with that name and a (String, JSONObject) signature, and invokes it by reflection. Each command
 * method unpacks params into typed arguments, fills in defaults, and forwards them to the
 * PluginCallback given at construction. Failures go back through the same callback, keyed by
 * callbackId. Each two-argument constructor sets exactly one of the two callbacks, and exec and
 * every command method use mCallback.
 */
package com.dravibex.iwop.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.handler.error.ApiException;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.iwop.widget.TitlePageConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugins{
    
    /**
     * Receives every forwarded command and every error reply from exec, so a Plugins used with
     * exec needs the constructor that takes a PluginCallback.
     */
    private PluginCallback mCallback;

    /**
     * Set only by the PluginSSOCallback constructor, and no shown command method reads it.
     */
    private PluginSSOCallback mCallbackSSO;

    private Context mContext;

    /**
     * Leaves both callbacks and the context null.
     */
    public Plugins(){

    }

    public Plugins(Context context, PluginCallback callback){
        this.mContext = context;
        mCallback = callback;
    }
    
    public Plugins(Context context , PluginSSOCallback callbackSSO){
        this.mContext = context;
        mCallbackSSO = callbackSSO;
    }
    
    /**
     * Keys read from an incoming message, e.g.
     * {"command":"getSystemInfo","callbackId":"7","params":{}}; the command value must equal a
     * command method's name exactly.
     */
    public static final String MSG_COMMAND = "command";
    public static final String MSG_CALLBACK_ID = "callbackId";
    public static final String MSG_PARAMS = "params";
    
    public void exec(JSONObject msgObject){
        // Starts as "" so that, if the callbackId key itself is missing, the failure reply still
        // has a non-null id.
        String callbackId = "";
        try {
            // The id is read before command and params so that a missing command or params is
            // reported under the right id. getJSONObject throws when params is absent or not an
            // object, so every message needs a params object, even an empty one.
            callbackId = msgObject.getString(MSG_CALLBACK_ID);
            invoke(msgObject.getString(MSG_COMMAND), callbackId,msgObject.getJSONObject(MSG_PARAMS));
        } catch (NoSuchMethodException e) {
            Logger.w(1,"没找到方法");
            e.printStackTrace();
            mCallback.callbackNotFound(callbackId);
        } catch (IllegalAccessException | JSONException e) {
            e.printStackTrace();
            mCallback.callbackFail(callbackId, e.toString());
        } catch (InvocationTargetException e1) {
            if(e1.getTargetException() instanceof ApiException) {
                e1.getTargetException().printStackTrace();
                // An ApiException's key becomes the error code and falls back to
                // "ERR_COMMAND_INVOKE" when null. Its message becomes the error text, through the
                // three-argument callbackFail.
                String errorCode=((ApiException)e1.getTargetException()).getKey();
                if(errorCode == null ) {
                    errorCode = "ERR_COMMAND_INVOKE";
                }
                mCallback.callbackFail(callbackId, errorCode,e1.getTargetException().getMessage());
            }else{
                Logger.e(1, "exception:" + e1.toString());
                e1.getTargetException().printStackTrace();
                mCallback.callbackFail(callbackId,"java has caused a exception:"+e1.getTargetException().toString());
            }
        }
    }
    
    /**
     * Reports whether a (String, JSONObject) method with this name is declared on the runtime
     * class. getDeclaredMethod throws instead of returning null, so reaching the null check
     * already means a match.
     */
    private boolean isVoidParamJSON(String methodName){
        boolean result=false;
        
        try {
            Method method = getClass().getDeclaredMethod(methodName ,String.class, JSONObject.class);
            if(method!=null){
                result=true;
            }
        } catch (NoSuchMethodException e) {
            result=false;
        }

        return result;
    }
    
    
    /**
     * Variant that looks up a (String, String) method and passes params as raw text. exec calls
     * only the JSONObject overload.
     */
    private void invoke(String methodName , String callbackId , String params) 
            throws NoSuchMethodException , InvocationTargetException ,IllegalAccessException {

        Logger.i(1, "invoke:" + methodName + "--" + callbackId + "--" + params);
            Method method = getClass().getDeclaredMethod(methodName ,String.class, String.class);
             method.invoke(this ,callbackId, params);
    }
    
    /**
     * getDeclaredMethod on getClass() sees only methods declared directly on the runtime class, so
     * in a subclass the private commands here would not be found. Calling private methods works
     * because the call is made from inside this class.
     */
    private void invoke(String methodName , String callbackId , JSONObject params) 
            throws NoSuchMethodException , InvocationTargetException ,IllegalAccessException {

            Logger.i(1, "invoke:" + methodName + "--" + callbackId + "--" + params);
            Method method = getClass().getDeclaredMethod(methodName ,String.class, JSONObject.class);
            method.invoke(this ,callbackId, params);
    
    }
    
    /**
     * Lets callers check a command name before sending it; uses the same lookup as invoke, so a
     * true result means exec will find the method. A miss prints a stack trace and returns false.
     */
    public boolean isApiExist(String apiName){
        boolean result=false;
        
            try {
                Method method = getClass().getDeclaredMethod(apiName ,String.class, JSONObject.class);
                if(method!=null){
                    result=true;
                } else{
                    result = false;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                result = false;
            } 

        return result;
    }
    
    ///////////////////////////
    //////command//////
    ///////////////////////////

    private void noMethodCallback(String callbackId,JSONObject params){
        // Passes the callbackId as both the id and the error message; it is reachable by sending
        // "noMethodCallback" as a command.
        mCallback.callbackFail(callbackId, callbackId);
    }

    private void command(String callbackId,JSONObject params){
        // Only logs the id and params, so the page gets no reply through the callback.
        Logger.i(1, MSG_CALLBACK_ID,callbackId,MSG_PARAMS,params);
    }

    private void testGo(String callbackId, JSONObject msgParams) {
        // The params object is handed on as its JSON text rather than parsed.
        mCallback.testGo(callbackId,msgParams.toString());
    }
    
    private void getSystemInfo(String callbackId,JSONObject msgParams){
        mCallback.getSystemInfo(callbackId);
    }

    private void chooseImage(String callbackId, JSONObject params) {

        // Builds the source list from params.sourceType. An absent or empty array gives the
        // default album and camera.
        List<String> sourceType = new ArrayList<>();
        JSONArray sourceTypeArray = params.optJSONArray("sourceType");
        if (sourceTypeArray != null) {
            for(int i = 0; i < sourceTypeArray.length(); i++){
                sourceType.add(sourceTypeArray.optString(i));
            }
        }
        if(sourceType.size()==0){
            sourceType.add("album");
            sourceType.add("camera");
        }

        // The check comes after the default, so a request of only ["audio"] leaves one entry,
        // skips the default, and then goes out as an empty list. List.remove(Object) drops just
        // the first "audio" if it appears twice.
        if(sourceType.contains("audio")){
            sourceType.remove("audio");
        }

        // The full params are also passed as JSON text, so the handler can read options not
        // unpacked here.
        mCallback.chooseImage(callbackId,sourceType,params.toString());
    }

    /**
     * Same unpacking as chooseImage, but the default adds audio and audio is never removed.
     */
    private void chooseAttachments(String callbackId, JSONObject params) {

        List<String> sourceType = new ArrayList<>();
        JSONArray sourceTypeArray = params.optJSONArray("sourceType");
        if (sourceTypeArray != null) {
            for(int i = 0; i < sourceTypeArray.length(); i++){
                sourceType.add(sourceTypeArray.optString(i));
            }
        }
        if(sourceType.size()==0){
            sourceType.add("album");
            sourceType.add("camera");
            sourceType.add("audio");
        }

        mCallback.chooseAttachments(callbackId,sourceType,params.toString());
    }

    private void recordAudio(String callbackId, JSONObject params) {
        // optString gives "" when recordType is absent.
        String recordType = params.optString("recordType");
        mCallback.recordAudio(callbackId,recordType);
    }

    private void getImageInfo(String callbackId, JSONObject params) throws JSONException {
        // src is required, and a missing src fails through the generic invocation-error reply.
        String src = params.getString("src");
        int width = -1;
        int height = -1;
        // isNull is true both when thumbnail is missing and when it is JSON null. Then width and
        // height stay -1, while a thumbnail object without those fields gives 0 for them.
        if(!params.isNull("thumbnail")){
            JSONObject thumbnail = params.optJSONObject("thumbnail");
            width = thumbnail.optInt("width");
            height = thumbnail.optInt("height");
        }

        mCallback.getImageInfo(callbackId ,src ,width ,height);
    }

    private void previewImage(String callbackId, JSONObject params) {
        List<String> urls = new ArrayList<>();
        JSONArray urlsArray = params.optJSONArray("urls");

        // thumbnails is optional and becomes an empty list when absent.
        JSONArray thumbnailArray = params.optJSONArray("thumbnails");
        List<String> thumbnails = new ArrayList<>();
        if (thumbnailArray != null) {
            for (int i = 0; i < thumbnailArray.length(); i++) {
                thumbnails.add(thumbnailArray.optString(i));
            }
        }

        // current defaults to "" when absent.
        String current = params.optString("current");

        // urls has no absence check, so a message must include a urls array or the command fails
        // with the generic invocation-error reply.
        for(int i = 0; i < urlsArray.length(); i++){
            urls.add(urlsArray.optString(i));
        }
        mCallback.previewImage(callbackId ,urls ,thumbnails ,current);
    }

    private void getLocation(String callbackId, JSONObject params) {
        String coordType = params.optString("type");

        // A missing or empty type falls back to "wgs84".
        if (TextUtils.isEmpty(coordType)) {
            coordType = "wgs84";

        }

        mCallback.getLocation(callbackId, coordType);
    }

    private void showHikVisionV2(String callbackId, JSONObject params) {
        // optLong gives 0 when orgId is absent or not numeric.
        mCallback.showHikVisionV2(callbackId, params.optLong("orgId"));
    }

    private void showHikVisionV3(String callbackId, JSONObject params) {
        mCallback.showHikVisionV3(callbackId, params.optString("apiHost"), params.optString("appKey"),
                params.optString("appSecret"), params.optString("vmName"), params.optString("channels"));
    }

    private void uploadFile(String callbackId, JSONObject params) {
        // The whole params object is forwarded, so the handler reads its own keys.
        mCallback.uploadFile(callbackId, params);
    }

    private void downloadFile(String callbackId, JSONObject params) {
        mCallback.downloadFile(callbackId, params.optString("url"));
    }

    private void getSavedFileList(String callbackId, JSONObject params) {
        mCallback.getSavedFileList(callbackId);
    }

    private void removeSavedFile(String callbackId, JSONObject params) {
        mCallback.removeSavedFile(callbackId, params.optString("filePath"));
    }

    private void unBundleFile(String callbackId, JSONObject params) throws JSONException {
        // filePath is required (getString), while bundleName falls back to "".
        mCallback.unBundleFile(callbackId, params.getString("filePath"), params.optString("bundleName"));
    }

    private void getBundleList(String callbackId, JSONObject params) {
        mCallback.getBundleList(callbackId);
    }

    private void removeBundle(String callbackId, JSONObject params) throws JSONException {
        // bundlePath is required, and a missing one fails through the generic invocation-error
        // reply.
        mCallback.removeBundle(callbackId, params.getString("bundlePath"));
    }

    private void getFileInfo(String callbackId, JSONObject params) throws JSONException {
        // filePath is required. The digest defaults to "MD5" and returnContent to false.
        mCallback.getFileInfo(callbackId, params.getString("filePath"), params.optString("digestAlgorithm", "MD5"), params.optBoolean("returnContent", false));
    }

    private void getFileInfoInBundle(String callbackId, JSONObject params) {
        // Unlike getFileInfo, both paths are optional here and become "" when absent.
        mCallback.getFileInfoInBundle(callbackId, params.optString("bundlePath"), params.optString("filePath"), params.optString("digestAlgorithm", "MD5"), params.optBoolean("returnContent", false));
    }

    private void openDocument(String callbackId, JSONObject params) throws JSONException {
        mCallback.openDocument(callbackId, params.getString("filePath"));
    }

    private void saveFile(String callbackId, JSONObject params) {
        mCallback.saveFile(callbackId, params.optString("tempFilePath"));
    }

    private void request(String callbackId, JSONObject params) {
        // The method defaults to "GET". header is null when absent or not an object, and data is
        // "" when absent.
        mCallback.request(callbackId, params.optString("url"), params.optString("method", "GET"), params.optJSONObject("header"), params.optString("data"));
    }

    private void saveImageToPhotosAlbum(String callbackId, JSONObject params) {
        mCallback.saveImageToPhotosAlbum(callbackId, params.optString("filePath"));
    }

    private void addUploadTask(String callbackId, JSONObject params) throws JSONException {
        // url, data and attachments are all required, and the first one missing stops the command
        // before the callback runs.
        String url = params.getString("url");
        String data = params.getString("data");
        JSONArray attachments = params.getJSONArray("attachments");

        mCallback.addUploadTask(callbackId, url, data, attachments);
    }

    private void getUploadTaskList(String callbackId, JSONObject params) {
        JSONArray tasksArray = params.optJSONArray("taskIds");

        // Stays null when taskIds is absent, so the handler can tell "no filter" from an empty
        // array.
        int[] taskIds = null;
        if (tasksArray != null) {
            taskIds = new int[tasksArray.length()];
            for (int i = 0; i < tasksArray.length(); i++) {
                // Entries that cannot be read as ints become -1, e.g. [3,"x"] gives {3, -1}.
                taskIds[i] = tasksArray.optInt(i, -1);
            }
        }

        mCallback.getUploadTaskList(callbackId, taskIds);
    }

    private void removeUploadTask(String callbackId, JSONObject params) {
        // -1 stands for an absent or non-numeric taskId.
        int taskId = params.optInt("taskId", -1);

        mCallback.removeUploadTask(callbackId, taskId);
    }

    private void stopUploadTask(String callbackId, JSONObject params) {
        int taskId = params.optInt("taskId", -1);

        mCallback.stopUploadTask(callbackId, taskId);
    }

    private void clearUploadTask(String callbackId, JSONObject params) {
        // The command name is clearUploadTask while the callback method is clearUploadTaskList, so
        // pages must send "clearUploadTask".
        mCallback.clearUploadTaskList(callbackId);
    }

    private void setStorage(String callbackId, JSONObject params) throws JSONException {
        // Both key and data are required.
        String key = params.getString("key");
        String data = params.getString("data");
        mCallback.setStorage(callbackId, key, data);
    }
    private void getStorage(String callbackId, JSONObject params) throws JSONException {
        // key is required here and in removeStorage.
        String key = params.getString("key");
        mCallback.getStorage(callbackId, key);
    }
    private void getStorageInfo(String callbackId, JSONObject params) throws JSONException {
        mCallback.getStorageInfo(callbackId);
    }
    private void removeStorage(String callbackId, JSONObject params) throws JSONException {
        String key = params.getString("key");
        mCallback.removeStorage(callbackId,key);
    }
    private void clearStorage(String callbackId, JSONObject params) {

        mCallback.clearStorage(callbackId);
    }

    private void scanCode(String callbackId, JSONObject params) throws JSONException {
        mCallback.scanCode(callbackId);
    }

    private void checkSession(String callbackId, JSONObject params) {
        mCallback.checkSession(callbackId);
    }

    private void getUserInfo(String callbackId, JSONObject params) {
        mCallback.getUserInfo(callbackId);
    }

    private void setNavigationBarTitle(String callbackId, JSONObject params) throws JSONException {
        // title is required, and the value goes to the callback's setTitle.
        String title =  params.getString("title");
        mCallback.setTitle(callbackId,title);
    }

    private void signUp(String callbackId, JSONObject params) {
        // optBoolean gives false when portrait is absent, and the value is autoboxed for the
        // Boolean parameter.
        mCallback.signUp(callbackId,params.optBoolean("portrait"));
    }

    private void setCameraTemplate(String callbackId, JSONObject params) {
        String imgUrl =  params.optString("imgUrl");
        String outlineImgUrl =  params.optString("outlineImgUrl");
        mCallback.setCameraTemplate(callbackId,imgUrl,outlineImgUrl);
    }

    private void setNavigationBarConfig(String callbackId, JSONObject params) throws JSONException {
        // usableKeys acts as a whitelist and must be present. Only listed keys that also appear in
        // params are copied, each as a string. For example, usableKeys ["color","title"] with
        // params holding color and an extra key yields {"color":…} alone, because title is absent
        // and the extra key is not listed.
        JSONArray usableKeys = params.optJSONArray("usableKeys");
        JSONObject jsonObject = new JSONObject();
        for(int i=0,size=usableKeys.length();i<size;i++){
            String key = usableKeys.optString(i);
            if(params.has(key)) {
                String value = params.optString(key);
                jsonObject.put(key, value);
            }
        }
        TitlePageConfig config = new TitlePageConfig(jsonObject);
        mCallback.updateTitleConfig(callbackId,config);
    }

    private void getNavigationBarConfig(String callbackId, JSONObject params) {
        mCallback.getTitleConfig(callbackId);
    }

    private void closeBLEConnection(String callbackId, JSONObject params) {
        mCallback.closeBLEConnection(callbackId, params.optString("deviceId"));
    }

    private void createBLEConnection(String callbackId, JSONObject params) {
        // timeout defaults to -1 when absent.
        mCallback.createBLEConnection(callbackId, params.optString("deviceId"), params.optInt("timeout", -1));
    }

    private void getBLEDeviceCharacteristics(String callbackId, JSONObject params) {
        mCallback.getBLEDeviceCharacteristics(callbackId, params.optString("deviceId"), params.optString("serviceId"));
    }

    private void getBLEDeviceServices(String callbackId, JSONObject params) {
        mCallback.getBLEDeviceServices(callbackId, params.optString("deviceId"));
    }

    private void writeBLECharacteristicValue(String callbackId, JSONObject params) {
        JSONArray valueArray = params.optJSONArray("value");
        byte[] value = null;
        // An absent or empty value array leaves value null rather than a zero-length array.
        if (valueArray != null && valueArray.length() > 0) {
            value = new byte[valueArray.length()];
            for (int i=0,length=valueArray.length();i<length;i++) {
                // Each number is cast to byte, keeping its low 8 bits: 255 becomes -1 and 256
                // becomes 0.
                value[i] = (byte) valueArray.optInt(i);
            }
        }

        mCallback.writeBLECharacteristicValue(callbackId, params.optString("deviceId"), params.optString("serviceId"), params.optString("characteristicId"), value);
    }

    private void readBLECharacteristicValue(String callbackId, JSONObject params) {
        mCallback.readBLECharacteristicValue(callbackId, params.optString("deviceId"), params.optString("serviceId"), params.optString("characteristicId"));
    }

    private void notifyBLECharacteristicValueChange(String callbackId, JSONObject params) {
        // state defaults to false, so omitting it asks the handler to turn notifications off.
        mCallback.notifyBLECharacteristicValueChange(callbackId, params.optString("deviceId"), params.optString("serviceId"), params.optString("characteristicId"), params.optBoolean("state", false));
    }

    private void closeBluetoothAdapter(String callbackId, JSONObject params) {
        mCallback.closeBluetoothAdapter(callbackId);
    }

    private void getBluetoothAdapterState(String callbackId, JSONObject params) {
        mCallback.getBluetoothAdapterState(callbackId);
    }

    private void getBluetoothDevices(String callbackId, JSONObject params) {
        mCallback.getBluetoothDevices(callbackId);
    }

    private void getConnectedBluetoothDevices(String callbackId, JSONObject params) {
        // services is never null, and an absent array gives an empty list.
        List<String> services = new ArrayList<>();
        JSONArray servicesArray = params.optJSONArray("services");
        if (servicesArray != null) {
            for (int i=0,length=servicesArray.length();i<length;i++) {
                services.add(servicesArray.optString(i));
            }
        }
        mCallback.getConnectedBluetoothDevices(callbackId, services);
    }

    private void openBluetoothAdapter(String callbackId, JSONObject params) {
        mCallback.openBluetoothAdapter(callbackId);
    }

    private void startBluetoothDevicesDiscovery(String callbackId, JSONObject params) {
        JSONArray servicesArray = params.optJSONArray("services");

        // As in getConnectedBluetoothDevices, an absent services array gives an empty list.
        List<String> services = new ArrayList<>();
        if (servicesArray != null) {
            for (int i=0,length=servicesArray.length();i<length;i++) {
                services.add(servicesArray.optString(i));
            }
        }
        mCallback.startBluetoothDevicesDiscovery(callbackId, services);
    }

    private void stopBluetoothDevicesDiscovery(String callbackId, JSONObject params) {
        mCallback.stopBluetoothDevicesDiscovery(callbackId);
    }

    private void showToast(String callbackId, JSONObject params) {
        // duration is 0 when absent, and icon and text are "" when absent.
        mCallback.showToast(callbackId, params.optString("icon"), params.optString("text"), params.optInt("duration"));
    }

    private void showLoading(String callbackId, JSONObject params) {
        // mask defaults to false.
        mCallback.showLoading(callbackId, params.optString("text"), params.optBoolean("mask"));
    }

    private void hideLoading(String callbackId, JSONObject params) {
        mCallback.hideLoading(callbackId);
    }

    private void showActionSheet(String callbackId, JSONObject params) {
        List<String> items = new JsonArrayParser<String>().parasToStringList(params.optJSONArray("itemList"));

        // Arguments go in the order cancelButton then title, which fill the interface's cancelText
        // and destructiveText positions.
        mCallback.showActionSheet(callbackId, params.optString("cancelButton"), params.optString("title"), items);
    }

    private void showAlert(String callbackId, JSONObject params) {
        // The order is message, title, buttonName, matching the interface's message, title,
        // buttonText.
        mCallback.showAlert(callbackId, params.optString("message"), params.optString("title"), params.optString("buttonName"));
    }

    private void showModal(String callbackId, JSONObject params) {
        // Each of the four texts becomes "" when absent.
        mCallback.showModal(callbackId, params.optString("title"), params.optString("content"), params.optString("cancelText"),
                params.optString("confirmText"));
    }

    private void setClipboardData(String callbackId, JSONObject params) {

        mCallback.setClipboardData(callbackId, params.optString("text"));
    }

    private void getClipboardData(String callbackId, JSONObject params) {
        mCallback.getClipboardData(callbackId);
    }

    private void closePage(String callbackId, JSONObject params) {
        mCallback.closePage(callbackId);
    }

    private void openApp(String callbackId, JSONObject params) {
        mCallback.openApp(callbackId, params.optString("appId"));
    }

    private void replacePage(String callbackId, JSONObject params) {
        mCallback.replacePage(callbackId, params.optString("url"));
    }

    private void rotateView(String callbackId, JSONObject params) {
        // showStatusBar defaults to false.
        mCallback.rotateView(callbackId, params.optBoolean("showStatusBar"));
    }

    private void resetView(String callbackId, JSONObject params) {
        mCallback.resetView(callbackId);
    }

    private void hashChange(String callbackId, JSONObject params) {
        mCallback.hashChange(callbackId);
    }

    private void getNetworkType(String callbackId, JSONObject params) {
        mCallback.getNetworkType(callbackId);
    }

    private void openRoutePlanning(String callbackId, JSONObject params) {
        // optDouble gives NaN when latitude or longitude is absent or not numeric, so the handler
        // gets NaN rather than 0.
        mCallback.openRoutePlanning(callbackId, params.optDouble("latitude"), params.optDouble("longitude"), params.optString("name"));
    }

    private void startRecord(String callbackId, JSONObject params) {
        mCallback.startRecord(callbackId);
    }

    private void stopRecord(String callbackId, JSONObject params) {
        mCallback.stopRecord(callbackId);
    }

    private void playVoice(String callbackId, JSONObject params) {
        mCallback.playVoice(callbackId, params.optString("localId"));
    }

    private void stopVoice(String callbackId, JSONObject params) {
        mCallback.stopVoice(callbackId, params.optString("localId"));
    }

    private void pauseVoice(String callbackId, JSONObject params) {
        mCallback.pauseVoice(callbackId, params.optString("localId"));
    }

    private void uploadVoice(String callbackId, JSONObject params) {
        // tenantIgnore defaults to false and is autoboxed for the Boolean parameter.
        mCallback.uploadVoice(callbackId, params.optString("localId"), params.optString("product"), params.optBoolean("tenantIgnore", false));
    }

    private void showShareModal(String callbackId, JSONObject params) {
        // All four fields are optional and become "" when absent.
        mCallback.showShareModal(callbackId, params.optString("title"), params.optString("text"), params.optString("imageUrl"), params.optString("url"));
    }

    /**
     * 插件执行的回调接口
     */
    public interface PluginCallback {

        void checkSession(String callbackId);

        void getUserInfo(String callbackId);
        // 公用接口

        void testGo(String callbackId,String paramsJson);

        void getSystemInfo(String callbackId);

        /**
         * exec calls this when no command method matches the requested name.
         */
        void callbackNotFound(String callbackId);

        /**
         * exec uses this for top-level JSON or access errors and for non-ApiException failures
         * inside a command. The three-argument form is used only for ApiException, which carries a
         * code.
         */
        void callbackFail(String callbackId, String errMsg);

        void callbackFail(String callbackId, String errorCode, String errMsg);

        void getImageInfo(String callbackId, String src, int imageWeight, int imageHeight);

        void previewImage(String callbackId ,List<String> urls ,List<String> thumbnails ,String indicator);

        void getLocation(String callbackId, String coordType);

        void showHikVisionV2(String callbackId, long orgId);

        void showHikVisionV3(String callbackId, String apiHost, String appKey, String appSecret, String vmName, String channels);

        void uploadFile(String callbackId, JSONObject params);

        void downloadFile(String callbackId, String url);

        void getSavedFileList(String callbackId);

        void removeSavedFile(String callbackId, String filePath);

        void unBundleFile(String callbackId, String filePath, String bundleName);

        void getBundleList(String callbackId);

        void removeBundle(String callbackId, String bundlePath);

        void getFileInfo(String callbackId, String filePath, String digestAlgorithm, boolean returnContent);

        void getFileInfoInBundle(String callbackId, String bundlePath, String filePath, String digestAlgorithm, boolean returnContent);

        void openDocument(String callbackId, String filePath);

        void saveFile(String callbackId, String tempFilePath);

        void request(String callbackId, String url, String method, JSONObject header, String data);

        void addUploadTask(String callbackId, String url, String data, JSONArray attachments);

        void getUploadTaskList(String callbackId, int[] taskIds);

        void removeUploadTask(String callbackId, int taskId);

        void stopUploadTask(String callbackId, int taskId);

        void clearUploadTaskList(String callbackId);

        void saveImageToPhotosAlbum(String callbackId, String filePath);

        void setStorage(String callbackId, String key, String data);
        void getStorage(String callbackId, String key);
        void getStorageInfo(String callbackId);
        void removeStorage(String callbackId, String key);
        void clearStorage(String callbackId);

        void scanCode(String callbackId);

        /**
         * 设置页面标题
         */
        void setTitle( String callbackId, String title);

        /**
         * 自定义页面样式config
         */
        void updateTitleConfig(String callbackId, TitlePageConfig config);
        void getTitleConfig(String callbackId);

        /**
         * 图片选择控件
         */
        void chooseImage(String callbackId,List<String> sourceType,String paramsJson);
        void chooseAttachments(String callbackId,List<String> sourceType,String paramsJson);

        void setCameraTemplate(String callbackId, String imgUrl, String outlineImgUrl);

        void signUp(String callbackId, Boolean signUpVertical);

        void recordAudio(String callbackId, String recordType);

        /**蓝牙相关接口**/
        /**连接低功耗蓝牙设备**/
        void createBLEConnection(String callbackId, String deviceId, int timeout);
        /**断开与低功耗蓝牙设备的连接**/
        void closeBLEConnection(String callbackId, String deviceId);
        /**获取蓝牙设备所有 service**/
        void getBLEDeviceServices(String callbackId, String deviceId);
        /**
         * 获取蓝牙设备某个服务中的所有 characteristic**/
        void getBLEDeviceCharacteristics(String callbackId, String deviceId, String serviceId);
        /**写入特征值**/
        void writeBLECharacteristicValue(String callbackId, String deviceId, String serviceId, String characteristicId, byte[] value);
        /**读取特征值**/
        void readBLECharacteristicValue(String callbackId, String deviceId, String serviceId, String characteristicId);
        /**开启notify功能**/
        void notifyBLECharacteristicValueChange(String callbackId, String deviceId, String serviceId, String characteristicId, boolean action);
        /**关闭蓝牙模块**/
        void closeBluetoothAdapter(String callbackId);
        /**获取本机蓝牙适配器状态**/
        void getBluetoothAdapterState(String callbackId);
        /**获取已发现的所有设备**/
        void getBluetoothDevices(String callbackId);
        /**根据 uuid 获取处于已连接状态的设备**/
        void getConnectedBluetoothDevices(String callbackId, List<String> services);
        /**初始化蓝牙模块**/
        void openBluetoothAdapter(String callbackId);
        /**开始搜寻附近的蓝牙外围设备**/
        void startBluetoothDevicesDiscovery(String callbackId, List<String> services);
        /**停止搜寻附近的蓝牙外围设备**/
        void stopBluetoothDevicesDiscovery(String callbackId);

        /** 界面相关接口 **/
        void showToast(String callbackId, String icon, String text, int duration);

        void showLoading(String callbackId, String text, boolean mask);

        void hideLoading(String callbackId);

        void showActionSheet(String callbackId, String cancelText, String destructiveText, List<String> items);

        void showAlert(String callbackId, String message, String title, String buttonText);

        void showModal(String callbackId, String tile, String message, String cancelText, String confirmText);

        /** 剪切板 **/
        void setClipboardData(String callbackId, String text);

        void getClipboardData(String callbackId);

        /** 框架相关接口 **/
        void closePage(String callbackId);

        void openApp(String callbackId, String appId);

        void replacePage(String callbackId, String url);

        void rotateView(String callbackId, boolean showStatusBar);

        void resetView(String callbackId);

        void hashChange(String callbackId);

        void getNetworkType(String callbackId);

        /** 地图相关接口 **/
        void openRoutePlanning(String callbackId, double latitude, double longitude, String address);

        /** 录音相关接口 **/
        void startRecord(String callbackId);
        void stopRecord(String callbackId);
        void playVoice(String callbackId, String id);
        void stopVoice(String callbackId, String id);
        void pauseVoice(String callbackId, String id);
        void uploadVoice(String callbackId, String id, String product, Boolean tenantIgnore);

        void showShareModal(String callbackId, String title, String text, String imageUrl, String url);


    }

    /**
     * Stored by the second constructor, and no shown code calls setSSOCode.
     */
    public interface PluginSSOCallback {
        void setSSOCode( String callbackId, String title);
    }
    
}
