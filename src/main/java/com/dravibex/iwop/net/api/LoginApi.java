package com.dravibex.iwop.net.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app server's endpoints, relative to the base URL. Paths under services/public need no
 * session; the others need the session cookie that getCookie sets. Login bodies are the sealed
 * envelope of LoginEntryScheduler. Error bodies: {"code":"...","message":"..."}.
 */
public interface LoginApi {

    // ---- login (sealed envelope bodies; 200 gives {"user":{...},"secures":"..."}, 438 means not bound)

    @POST("services/public/login")
    Call<ResponseBody> login2(@Body RequestBody body);

    /**
     * Paths here have no leading slash, so Retrofit resolves them under the base URL's own path.
     * The leading slash of /fs/put-signature resolves from the host root instead, dropping any
     * path the base URL has.
     */
    @POST("services/public/login/wechat")
    Call<ResponseBody> loginWX(@Body RequestBody body);

    @POST("services/public/login/wechat-auth")
    Call<ResponseBody> loginAuthWX(@Body RequestBody body);

    @POST("services/public/login/sso")
    Call<ResponseBody> loginSSO(@Body RequestBody body);

    @POST("services/public/login/crssg")
    Call<ResponseBody> loginCrssg(@Body RequestBody body);

    @POST("services/public/login/common-sso")
    Call<ResponseBody> loginCommonSSO(@Body RequestBody body);

    @POST("services/public/login/dingtalk")
    Call<ResponseBody> loginWithDDCode(@Body RequestBody body);

    /** Sends the SMS login code; sealed envelope of {"phone","type"}. */
    @POST("services/public/login/sms-code")
    Call<ResponseBody> getVerification(@Body RequestBody body);

    /** A JSON array of "password", "bind", "sms-code". */
    @GET("services/public/login/modes")
    Call<ResponseBody> loginMode();

    /** Plain text: the CRSSG auth page URL. */
    @GET("services/public/login/crssg-url")
    Call<ResponseBody> getAuthUrl();

    /** Trades the login ticket for the session cookie (Set-Cookie). */
    @GET("services/public/login/cookie")
    Call<ResponseBody> getCookie(@Query("ticket") String ticket);

    /** 200 while the session lives, 417 when it has expired. */
    @GET("services/session")
    Call<ResponseBody> handShake();

    @POST("services/logout")
    Call<ResponseBody> logout();

    /** Confirms a PC login whose QR code carried key. */
    @POST("services/scan-login")
    Call<ResponseBody> loginInPC(@Query("key") String key);

    /** Any HTTP answer means the server is reachable. */
    @GET
    Call<Void> checkServive(@Url String url);

    /** Collects the cookies of an app's SSO URL. */
    @GET
    Call<ResponseBody> getSSOCookie(@Url String url);

    /** {tenantId, appId, appUrl, externalUrl, isHttps, address} of an SSO agent. */
    @GET
    Call<ResponseBody> getAgentInfo(@Url String url, @Query("agentId") int agentId);

    // ---- account

    @GET("services/public/users/phone")
    Call<ResponseBody> getPhone(@Query("loginId") String loginId);

    /** Sends a code to the phone of an account. */
    @POST("services/public/sms-code/account")
    Call<ResponseBody> getVerificationId(@Query("loginId") String loginId, @Query("type") String type);

    /** Sends a code to a phone number. */
    @POST("services/public/sms-code/phone")
    Call<ResponseBody> getVerificationReset(@Query("phoneNumber") String phoneNumber, @Query("type") String type);

    /** {"loginId"|"phoneNumber", "smsCode", "password"} */
    @PUT("services/public/password")
    Call<ResponseBody> resetPwd(@Body RequestBody body);

    /** {"phoneNumber", "smsCode"} */
    @PUT("services/user/phone")
    Call<ResponseBody> setPhone(@Body RequestBody body);

    /** The WeChat user map; gives {userId, headImageUrl, bindInfos:[{provider}]}. */
    @POST("services/user/bindings/wechat")
    Call<ResponseBody> bindWechatAccount(@Body RequestBody body);

    /**
     * Takes no argument, so the binding removed can only be that of the session's user. Needs the
     * session cookie.
     */
    @DELETE("services/user/bindings/wechat")
    Call<ResponseBody> unbindWechatAccount();

    /** {"agentId", "code"} */
    @POST("services/user/bindings/dingtalk")
    Call<ResponseBody> bindDD(@Body RequestBody body);

    /** services/public/integration/{code} with {"userId"} */
    @POST
    Call<ResponseBody> bindCrssgCode(@Url String url, @Body RequestBody body);

    // ---- tenants and apps

    @GET("services/tenants")
    Call<ResponseBody> getTenants();

    /** {"tenantId"[, "tenantName", "productId"]} */
    @PUT("services/session/tenant")
    Call<ResponseBody> changeTenants2(@Body RequestBody body);

    /**
     * LoginApiObser declares the same path as an Observable. A change here must be made there too.
     */
    @GET("services/apps")
    Call<ResponseBody> getApps();

    /** A flat map of strings for a standalone app. */
    @GET("services/apps/standalone-data")
    Call<ResponseBody> getStandaloneData(@Query("appId") String appId);

    /** {topUserMobileApps, userMobileApps, topUserMobileModules, userMobileModules}; 404 on old servers. */
    @GET("services/portal")
    Call<ResponseBody> getNewPortal();

    /** {"topUserMobileAppIds":[...]} or {"topUserMobileModuleIds":[...]} */
    @PUT("services/portal")
    Call<ResponseBody> updateNewPortal(@Body RequestBody body);

    /** services/rag-bot-link/{id}; plain text: the feedback page URL. */
    @GET
    Call<ResponseBody> getFeedbackPath(@Url String url, @Query("mobile") String mobile);

    @GET("services/file-types")
    Call<ResponseBody> getFileType();

    // ---- notifications

    @GET("services/message-groups")
    Call<ResponseBody> getHistoryMsgGroup();

    @GET("services/messages")
    Call<ResponseBody> getHistoryMsgs(@Query("group") int group, @Query("size") int size, @Query("lastMsgId") String lastMsgId);

    @GET("services/messages/detail")
    Call<ResponseBody> getHistoryMsg(@Query("msgId") String msgId);

    /**
     * A null argument is dropped from the query the same way, so that parameter is missing rather
     * than empty.
     */
    @DELETE("services/messages")
    Call<ResponseBody> deleteMsg(@Query("group") String group, @Query("userId") String userId, @Query("msgId") String msgId);

    /** {"group"?, "msgIds":[...]} */
    @PUT("services/messages/read")
    Call<ResponseBody> setMessagesRead(@Body RequestBody body);

    /** {"group", "lastId":[...]} */
    @PUT("services/messages/all-read")
    Call<ResponseBody> setMessagesAllRead(@Body RequestBody body);

    /** {"<group>":"<lastMsgId>", ...} */
    @PUT("services/messages/groups-read")
    Call<ResponseBody> setMessagesAllReadByGroups(@Body RequestBody body);

    // ---- uploads and logs

    /** {"product","forPublic","tempFile","keys":[...],"withType","autoGenerated"}; a JSON array of {key, signatureUrl, savedKey, contentType}. */
    @POST("/fs/put-signature")
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> getSignatureForPut(@Body RequestBody body);

    /** The same with a prefixed path, e.g. {main}/fs/put-signature. */
    @POST
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> getSignatureForPut(@Url String url, @Body RequestBody body);

    /** An upload task's data to its own URL. */
    @POST
    Call<ResponseBody> uploadData(@Url String url, @Body RequestBody body);

    /**
     * Goes out with the client's default headers, unlike getSignatureForPut, which sets its own.
     * Needs the session cookie.
     */
    @POST("services/logs")
    Call<ResponseBody> uploadLog(@Body RequestBody body);

    // ---- camera and video

    @GET("pp/task/services/reverse_geocoding")
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> getLocation(@Query("lat") double latitude,
                                   @Query("lng") double longitude,
                                   @Query("returnWeather") boolean returnWeather);

    /** The page's album URL. */
    @GET
    Call<ResponseBody> getAlbums(@Url String url);

    /** The page's template album URL. */
    @GET
    Call<ResponseBody> getDefaultTemplates(@Url String url);

    /**
     * orgId is a primitive, so it is always in the query.
     */
    @GET("services/vms")
    Call<ResponseBody> getVmItems(@Query("orgId") long orgId);

    /**
     * Both ids are primitives, so both are always sent.
     */
    @GET("services/vms/cameras")
    Call<ResponseBody> getVmCameras(@Query("vmId") long vmId, @Query("orgId") long orgId);

    /** A camera's preview URL from a video gateway. */
    @POST
    Call<ResponseBody> getUrl(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);
}
