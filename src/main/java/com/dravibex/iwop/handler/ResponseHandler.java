/*
 * Static helpers that turn Retrofit/OkHttp replies into JSON or strings. The error helpers read
 * the error body text and pull "code" or "message" from it, returning null at any failing step
 * instead of throwing.
 */
package com.dravibex.iwop.handler;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Reads server replies. Error bodies are {"code":"...","message":"..."}.
 */
public class ResponseHandler {

    /**
     * The body as JSON; a top-level array is put under "data".
     */
    public static JSONObject getResponseJSON(ResponseBody body) throws Exception {
        // The body text can be read only once, so the ResponseBody is used up after this call.
        String s = body.string();
        if (s.startsWith("[")) {
            JSONObject jo = new JSONObject();
            // For example, "[1,2]" comes back as {"data":[1,2]}.
            jo.put("data", new JSONArray(s));
            return jo;
        }
        return new JSONObject(s);
    }

    public static String getErrorCode(String errorBody) {
        JSONObject jo = toJSON(errorBody);
        // The null fallback makes a missing key return null rather than an empty string.
        return jo == null ? null : jo.optString("code", null);
    }

    /**
     * The text for the user, or null.
     */
    public static String getErrorDescription(String errorBody) {
        JSONObject jo = toJSON(errorBody);
        return jo == null ? null : jo.optString("message", null);
    }

    /**
     * Reads the error body of the reply.
     */
    public static String getErrorDescription(Response<ResponseBody> response) {
        return getErrorDescription(errorBody(response));
    }

    /**
     * "code,message,body" for the log.
     */
    public static String getErrorRes(Response<ResponseBody> response) {
        // A missing error body prints as "null", for example "404,Not Found,null".
        return response.code() + "," + response.message() + "," + errorBody(response);
    }

    private static String errorBody(Response<ResponseBody> response) {
        if (response == null || response.errorBody() == null) {
            return null;
        }
        try {
            // Reading here consumes the error body's stream.
            return response.errorBody().string();
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject toJSON(String body) {
        if (body == null) {
            return null;
        }
        try {
            // Text that is not a JSON object, an array included, gives null.
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
