/*
 * Turns a Retrofit callback into string-level callbacks. An HTTP 200 reply's body is read as text
 * and passed to onResponseString. Any other status passes its error body text to onDataError. If
 * there is no error body, the call goes to onFailure.
 */
package com.dravibex.iwop.net;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface StringResCallback extends Callback<ResponseBody> {

    void onResponseString(Call<ResponseBody> call, String res);

    void onDataError(Call<ResponseBody> call, int status, String res);


    @Override
    default void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int status = response.code();
        String mSSO = null;
        // Only exactly 200 takes this branch, so a 201 or 204 reply goes through the error-body
        // branch below.
        if (status == 200) {//请求成功，返回200
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                onResponseString(call, null);
                return;
            }
            try {
                // If reading the body fails, mSSO stays null and onResponseString still runs, with
                // null.
                mSSO = responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            onResponseString(call, mSSO);
        } else {//请求失败，读取错误信息字符流
            ResponseBody responseBody = response.errorBody();
            if (responseBody != null) {
                try {
                    mSSO = responseBody.string();
                    onDataError(call, status, mSSO);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure here is reported with status -1 in place of the HTTP code.
                    onDataError(call, -1, null);
                }
            } else {
                onFailure(call, new Throwable("请求失败"));
            }
        }
    }


}
