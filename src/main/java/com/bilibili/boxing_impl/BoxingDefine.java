/*
 * Shared request codes, result codes and key names that the camera preview screen uses both as
 * Intent extra names and as JSON field names, so callers and the screen read and write the same
 * spelling.
 */
package com.bilibili.boxing_impl;

public class BoxingDefine {
    public static final int REQUEST_CODE = 0x400;
    public static final int SIGNUP_REQUEST_CODE = 0x40C;
    public static final int LOCATION_EDT_REQUEST_CODE = 0x409;
    public static final int COMPRESS_REQUEST_CODE = 0x800;//video压缩
    /**
     * Same value as the platform's Activity.RESULT_OK; the preview screen reports each finish with
     * it, including a back press.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CODE_CANCEL = 4001; // canceled by user

    public static final int CAM_BACK_UPDATE_ALBUM_PAGE_CODE = 0xC1B;

    /**
     * Read as an Intent extra and also written as a key into the JSON object built on the OK tap,
     * from which the save and the upload read the path back, so renaming it affects both uses.
     */
    public static final String CAM_FILEPATH = "filePath";//保存至本地的相册，需要总简直对应的值
    public static final String CAM_PRODUCT = "product";//保存至本地的相册，需要总简直对应的值
    public static final String CAM_LOCAL_BASE_URL = "local_BaseUrl";
    public static final String CAM_BACK_UPDATE_ALBUM_PAGE_URL = "backUpdateAlbumPageUrl";
    public static final String CAM_UPDATE_URL= "updateUrl";
    public static final String CAM_BASE_URL = "baseUrl";
    public static final String CAM_IS_NOT_SAVE_IN_LOCAL = "isNotSaveInLocal";
    public static final String CAM_IS_BACK_MSG = "isBackMsg";
    /**
     * Read from the incoming Intent and copied into the result Intent.
     */
    public static final String KEY_CALLBACK_ID = "callbackId";
    public static final String CAM_SERVER = "server";
    public static final String CAM_USER_ID = "userId";
    public static final String CAM_PHOTO_URLS = "photoUrls";
    public static final String CAM_APPID = "appId";
    public static final String CAM_MAIN = "main";
    public static final String CAM_AlbumIds = "selectedAlbumIds";
    public static final String CAM_TENANT_ID = "tenantId";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_IS_ORIGINAL = "isOriginal";

    public static final String SIGN_PHOTO_URL = "signatureUrl";//签名

}
