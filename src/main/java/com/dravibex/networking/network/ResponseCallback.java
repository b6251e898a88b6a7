/*
 * Turns a Retrofit raw-body response into callbacks. A 200 body is parsed into a JSONObject and
 * passed to onResponseToJSON. Empty bodies, read or parse errors and non-200 codes go to
 * onDataError. A non-200 response with no error body goes to onFailure, which subclasses must
 * supply from Callback.
 */
package com.dravibex.networking.network;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int code = response.code();
        // Only exactly 200 counts as success. A 201 or 204 takes the else branch, where Retrofit
        // gives no error body for a successful code, so it ends in onFailure.
        if (code == 200) {
            try {
                ResponseBody resB = response.body();
                if (resB != null) {
                    // The body stream can be read only once, so it is read here into a string and
                    // reused.
                    String body = resB.string();
                    // 这里需要处理以"["开头不是一个jsonObject结构
                    JSONObject jsonBody;
                    // A body of [1,2] becomes {"data":[1,2]}. An empty body makes the JSONObject
                    // parser throw, giving onDataError with -1.
                    if (body.startsWith("[")) {
                        JSONArray jsonArray = new JSONArray(body);
                        jsonBody = new JSONObject();
                        jsonBody.put("data", jsonArray);
                    } else {
                        jsonBody = new JSONObject(body);
                    }
                    this.onResponseToJSON(call, jsonBody);
                } else {
                    this.onDataError(call, -1, null);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                this.onDataError(call, -1, null);
            }
        } else {
            ResponseBody body = response.errorBody();
            if (body != null) {
                try {
                    this.onDataError(call, code, body.string());
                } catch (IOException e) {
                    e.printStackTrace();
                    this.onDataError(call, -1, null);
                }
            } else {
                onFailure(call, new Throwable("请求失败"));
            }
        }
    }

    /**
     * 请求成功，并将数据转换为JSONObject
     * <p>
     * 以"["开头的数组数据放在"data"节点下
     *
     * @param jsonData 响应数据
     */
    public abstract void onResponseToJSON(Call<ResponseBody> call, JSONObject jsonData);

    /**
     * 数据错误或非200响应。
     *
     * @param status HTTP状态码，空数据或解析失败时为-1
     * @param msg    错误响应内容，可能为null
     */
    public abstract void onDataError(Call<ResponseBody> call, int status, String msg);
}
