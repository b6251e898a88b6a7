/*
 * Routes each answered Retrofit call to one of two abstract handlers by status code. onFailure,
 * for calls that got no answer, is still left to subclasses.
 */
package com.dravibex.iwop.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a reply at status 200; the error body is left unread for the caller.
 */
public abstract class StatusCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Only exactly 200 counts as success, so 201 or 204 also go to onResponseError.
        if (response.code() == 200) {
            onResponseStatus200(call, response);
        } else {
            onResponseError(call, response.code(), response);
        }
    }

    public abstract void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response);

    public abstract void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response);
}
