/*
 * Retrofit interface for upload-signature requests, album updates and reverse geocoding. Every
 * call sends JSON content and accept headers plus x-client-mobile, and returns the raw
 * ResponseBody for the caller to parse.
 */
package com.dravibex.networking.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {

    /**
     * The leading slash resolves this path against the host root of the base URL, dropping any
     * base path.
     */
    @POST("/fs/put-signature")
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> getSignatureForPut(@Body RequestBody requestBody);

    @POST
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> getSignatureForPut(@Url String url, @Body RequestBody requestBody);

    @POST
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> updateAlbum(@Url String url, @Body RequestBody requestBody);

    /**
     * 根据经纬度获取地区信息
     *
     * @param latitude      纬度
     * @param longitude     经度
     * @param returnWeather 是否需要气象数据
     * @return 经纬度所对应的信息
     */
    @GET("pp/task/services/reverse_geocoding")
    @Headers({
            "content-type: application/json",
            "accept: application/json",
            "x-client-mobile:true"})
    Call<ResponseBody> getLocation(@Query("lat") double latitude,
                                   @Query("lng") double longitude,
                                   @Query("returnWeather") boolean returnWeather);
}
