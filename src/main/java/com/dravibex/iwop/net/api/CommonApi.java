/*
 * Declares Retrofit calls whose @Url replaces the base URL, so an absolute URL is used as given
 * and a relative one is resolved against the base. Every call returns the raw body, or nothing for
 * HEAD, for the caller to read.
 */
package com.dravibex.iwop.net.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Web pages' requests, sent as they are to the URL they name.
 */
public interface CommonApi {

    /**
     * Retrofit rejects a null query or header map, so callers pass empty maps instead.
     */
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> fields, @HeaderMap Map<String, String> headers);

    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    @PUT
    Call<ResponseBody> put(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    @PATCH
    Call<ResponseBody> patch(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    @DELETE
    Call<ResponseBody> delete(@Url String url, @HeaderMap Map<String, String> headers);

    /** HEAD carries no body and answers none. */
    @HEAD
    Call<Void> head(@Url String url, @HeaderMap Map<String, String> headers);
}
