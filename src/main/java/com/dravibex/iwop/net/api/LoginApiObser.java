/*
 * Declares Retrofit endpoints as RxJava Observables, which need an RxJava 2 call adapter on the
 * Retrofit instance. Each subscription sends the request and emits the raw body once. A non-2xx
 * answer arrives as onError with an HttpException, the case SimpleWebObserver sorts.
 */
package com.dravibex.iwop.net.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Endpoints of LoginApi as Observables, for the Rx chains; same paths.
 */
public interface LoginApiObser {

    @PUT("services/session/tenant")
    Observable<ResponseBody> changeTenants2(@Body RequestBody body);

    @GET("services/apps")
    Observable<ResponseBody> getApps();

    @GET("services/apps/standalone-data")
    Observable<ResponseBody> getStandaloneData(@Query("appId") String appId);

    /** {"maintenance":{"title","message"}} while the server is under maintenance. */
    @GET("services/public/maintenance")
    Observable<ResponseBody> getMainIntenance();

    @GET("services/message-groups")
    Observable<ResponseBody> getHistoryMsgGroup();

    /**
     * Asks only for the unread messages of one group; group is an int, so it is always sent.
     */
    @GET("services/messages/unread")
    Observable<ResponseBody> getUnreadHistoryMsgs(@Query("group") int group);

    @GET("services/messages")
    Observable<ResponseBody> getHistoryMsgs(@Query("group") int group, @Query("groupType") String groupType,
                                            @Query("size") int size, @Query("lastMsgId") String lastMsgId);

    /** .../services/public/apps/market-channels: [{name, url, marketPackage, marketName}] */
    @GET
    Observable<ResponseBody> getMarketChannels(@Url String url, @Query("product") String product,
                                               @Query("platform") String platform);

    /** .../services/public/apps/check-update: {needUpdate, version, force, lastestLog} */
    @GET
    Observable<ResponseBody> checkUpdate(@Url String url, @Query("product") String product,
                                         @Query("platform") String platform, @Query("version") int version,
                                         @Query("channel") String channel);
}
