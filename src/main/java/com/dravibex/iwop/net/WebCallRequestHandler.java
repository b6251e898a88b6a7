/*
 * Sends a generic HTTP request, described by a path, method name, JSON headers and a data string,
 * through a Retrofit CommonApi. It reports a WebCallbackBean and a success flag to a
 * SimpleResultCallback2 under the caller's reqNo. requestRe builds the call and hands it to
 * goCall, which enqueues it. A 417 or 418 reply on the first attempt makes getSSOAndRetry request
 * the configured SSO URL and, if that succeeds, resend a clone of the original call once, with
 * retry turned off. Every requestRe call overwrites the fields that the asynchronous callbacks
 * read for logging.
 */
package com.dravibex.iwop.net;

import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.db.SimpleResultCallback2;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.LogCreator;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.iwop.net.api.CommonApi;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.RetrofitManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebCallRequestHandler {
    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String HEAD = "HEAD";
    private static final String PUT = "PUT";
    private static final String DELETE = "DELETE";
    private static final String PATCH = "PATCH";
    private SimpleResultCallback2 mCallback;
    /**
     * Copies of the latest requestRe arguments, used only in log entries; they are not passed to
     * the network calls.
     */
    private String mPath;
    private String mMethod;
    private String mData;

    public WebCallRequestHandler(SimpleResultCallback2 callback) {
        this.mCallback = callback;
    }


    /**
     * reqNo becomes the tag carried into every onResult and log entry. data is sent as a JSON body
     * for POST, PUT and PATCH, but is turned into a field map for GET.
     */
    public void requestRe(String reqNo, String path, String method, JSONObject headers, final String data) {
        mPath = path;
        mMethod = method;
        mData = data;

        final String tag = reqNo;
        Logger.i(1, "requestRe!");
        // Relative paths get the main URL prepended, so "api/list" becomes getValidUrlMain() +
        // "api/list"; "https" addresses also pass the "http" check.
        if (!path.startsWith("http")) {
            path = AppSettingManager.getInstance().getValidUrlMain() + path;
        }
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // An invalid base URL triggers closeModServerInfo and a second read of getUrlInfo, and
        // that second value is used without being checked again.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        CommonApi commonApi = RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(CommonApi.class);
        Map<String, String> mapFields = new HashMap<>();
        RequestBody body = null;
        // Without data the body stays null for the body-carrying methods; with data the JSON media
        // type is set whatever the text holds.
        if (data != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        }
        Map<String, String> heads = new HashMap<>();
        // The headers object is converted to a string map by parsing its text form with Gson.
        if (headers != null) {
            Map<String, String> temp = new Gson().fromJson(headers.toString(), new TypeToken<Map<String, String>>() {
            }.getType());
            if (temp != null) {
                heads.putAll(temp);
            }
        }
        Call<ResponseBody> call;
        // The method is upper-cased first, so "post" matches POST. Because default sits directly
        // above GET, any unlisted method such as "OPTIONS" falls through into the GET branch.
        switch (method.toUpperCase()) {
            default:
            case GET:
                // For GET, data must parse as a map of strings. Text that fails isJson, or JSON
                // that cannot map, such as "[1,2]", yields ERR_MSG_REQUEST_METHOD with success
                // false, and nothing is sent.
                if (data != null) {
                    if (isJson(data)) {
                        Map<String, String> temp;
                        try {
                            temp = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            mCallback.onResult(tag, WebCallbackBean.create().errorCode("ERR_MSG_REQUEST_METHOD").errorDetails(""), false);
                            return;
                        }
                        // The JSON literal "null" parses to a null map, so it sends a GET with no
                        // fields.
                        if (temp != null) {
                            mapFields.putAll(temp);
                        }
                    } else {
                        mCallback.onResult(tag, WebCallbackBean.create().errorCode("ERR_MSG_REQUEST_METHOD").errorDetails(""), false);
                        return;
                    }
                }
                call = commonApi.get(path, mapFields, heads);
                break;
            case POST:
                call = commonApi.post(path, body, heads);
                break;
            case HEAD:
                // HEAD has no body, and its reply none
                call = (Call) commonApi.head(path, heads);
                break;
            case PUT:
                call = commonApi.put(path, body, heads);
                break;
            case DELETE:
                call = commonApi.delete(path, heads);
                break;
            case PATCH:
                call = commonApi.patch(path, body, heads);
                break;
        }
        // Only this first attempt may trigger an SSO retry.
        goCall(tag, call, true);
    }

    /**
     * isNeedSSORetry is false for the retried clone, so each requestRe causes at most one SSO
     * round.
     */
    private void goCall(final String tag, final Call<ResponseBody> call, final boolean isNeedSSORetry) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Logger.i(1, "call url:" + call.request().url());
                Logger.i(1, "res code:" + response.code());
                //请求需要鉴权时，先sso再请求
                if (isNeedSSORetry && (response.code() == 417 || response.code() == 418)) {
                    Logger.i(1, "getSSO!");
                    // When this returns true the 417/418 response is dropped and the outcome comes
                    // from the SSO callbacks. When it returns false (no SSO URL), the response is
                    // handled below as an ordinary failure.
                    if (getSSOAndRetry(tag, call)) {
                        return;
                    }
                }
                // hasResult becomes the success flag passed to onResult; it ends true only for a
                // successful status whose body, if present, reads without error.
                boolean hasResult = false;
                String responseData = null;
                boolean isSuccessful = response.isSuccessful();
                ResponseBody responseBody;
                LogCreator.LogHolder logHolder;
                if (isSuccessful) {
                    responseBody = response.body();
                    logHolder = LogCreator.log(LogCreator.TYPE.invoke_request, tag, "success", mMethod, mPath, mData);
                    hasResult = true;
                } else {
                    responseBody = response.errorBody();
                    logHolder = LogCreator.log(LogCreator.TYPE.invoke_request, tag, "fail,error" + response.code(), mMethod, mPath, mData);
                }
                WebCallbackBean webCallbackBean = WebCallbackBean.create();
                // A null body leaves the bean empty. A successful reply without a body, such as a
                // 204, still reaches onResult with true.
                if (responseBody != null) {
                    try {
                        responseData = responseBody.string();
                    } catch (IOException e) {
                        // The exception text takes the place of the body, so it appears as resBody
                        // in the failure JSON.
                        responseData = e.toString();
                        // an unreadable body is reported as a failure
                        hasResult = false;
                        e.printStackTrace();
                    }
                    if (hasResult) {

                        // Text accepted by isJson goes in through putJSON under "data", and any
                        // other text through put.
                        if (isJson(responseData)) {
                            responseData = ResHelper.create().putJSON("data", responseData).JsonStr();
                        } else {
                            responseData = ResHelper.create().put("data", responseData).JsonStr();
                        }
                        webCallbackBean.res(responseData);
                    } else {
                        // A failed request gets res from getFailRes, errorDetails from the HTTP
                        // reason phrase and code ERR_MSG_REQUEST; the body text is also appended
                        // to the log.
                        webCallbackBean.res(getFailRes(response, responseData).toString())
                                .errorDetails(response.message()).errorCode("ERR_MSG_REQUEST");
                        logHolder.content += ("--res:" + responseData);
                    }
                }
                // The log entry is saved before the caller is notified.
                logHolder.save();
                Logger.i(1, "re:" + response.code() + "," + responseData);
                mCallback.onResult(tag, webCallbackBean, hasResult);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Logger.i(1, "call", t.toString());
                LogCreator.log(tag, "fail,network error", mMethod, mPath, mData).tag(LogCreator.TYPE.invoke_request).E().save();

                // Transport failures, where no HTTP response arrived, are reported as
                // ERR_MSG_NETWORK_ERROR with the throwable's text.
                WebCallbackBean webCallbackBean = WebCallbackBean.create().errorCode("ERR_MSG_NETWORK_ERROR").errorDetails(t.toString());
                mCallback.onResult(tag, webCallbackBean, false);
            }
        });
        // Runs after enqueue, copying reqNo into the request's tag object.
        setTag(call, tag);
    }

    /**
     * Returns false only when no SSO URL is configured. Otherwise it returns true at once, and
     * exactly one onResult later comes from the SSO failure paths or from the retried call.
     */
    private boolean getSSOAndRetry(final String tag, final Call<ResponseBody> call) {

        String url = AppSettingManager.getInstance().getCurrentApp().mSsoUrl;
        if (TextUtils.isEmpty(url)) {
            LogCreator.log("sso failed ,sso url empty:" + tag).W().tag(LogCreator.TYPE.sso).save();
            return false;
        }
        // A leading slash is stripped only from relative URLs, turning "/sso/login" into
        // "sso/login"; absolute URLs are left as they are.
        if (!url.startsWith("http") && url.startsWith("/")) {
            url = url.replaceFirst("/", "");
        }
        LogCreator.log("sso:" + tag + "-" + url).W().tag(LogCreator.TYPE.sso).save();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        Call<ResponseBody> ssoCall = RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class).getSSOCookie(url);
        // The SSO request carries the same reqNo tag as the request it precedes.
        setTag(ssoCall, tag);
        ssoCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call1, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // A Retrofit Call can run only once, so the already executed call is cloned.
                    // The clone is sent with retry off, so a second 417 or 418 is reported as a
                    // failure instead of starting another SSO.
                    Call<ResponseBody> clone = call.clone();
                    goCall(tag, clone, false);
                } else {
                    // A rejected SSO is reported under the original reqNo with success false; the
                    // original 417/418 response is never reported.
                    WebCallbackBean webCallbackBean = WebCallbackBean.create();
                    ResponseBody responseBody = response.body();
                    String responseData;
                    if (responseBody != null) {
                        try {
                            responseData = responseBody.string();
                        } catch (IOException e) {
                            responseData = e.toString();
                            e.printStackTrace();
                        }

                        webCallbackBean.res(getFailRes(response, responseData).toString())
                                .errorDetails(response.message()).errorCode("ERR_MSG_REQUEST");
                    } else {
                        webCallbackBean.errorDetails(response.message()).errorCode("ERR_MSG_REQUEST");
                    }
                    mCallback.onResult(tag, webCallbackBean, false);
                    LogCreator.log(LogCreator.TYPE.sso, "result", tag, webCallbackBean.toString()).save();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call1, Throwable t) {

                // An SSO network failure also ends the request, with ERR_MSG_NETWORK_ERROR.
                LogCreator.log("sso:failure,network error").W().tag(LogCreator.TYPE.sso).save();
                WebCallbackBean webCallbackBean = WebCallbackBean.create().errorCode("ERR_MSG_NETWORK_ERROR").errorDetails(t.toString());
                mCallback.onResult(tag, webCallbackBean, false);
            }
        });
        return true;
    }

    /**
     * Builds an object with statusCode, statusMessage and resBody, e.g. a 500 "Internal Server
     * Error" reply with body "boom" gives those three values.
     */
    private JSONObject getFailRes(Response<ResponseBody> response, String responseData) {
        int code = response.code();
        String message = response.message();
        return ResHelper.create().put("statusCode", code).put("statusMessage", message).put("resBody", responseData).JSON();
    }

    /**
     * Changes the tag only when the request's tag object is a TagBox, mutating that shared object
     * in place. Any other tag, or none, is left untouched.
     */
    private void setTag(Call call, String tag) {
        final Object tag1 = call.request().tag();
        if (tag1 instanceof TagBox)
            ((TagBox) tag1).tag = tag;
    }

    /**
     * Gson's JsonParser.parse reads leniently, so text that is not strict JSON can still count as
     * JSON here.
     */
    private boolean isJson(String json) {
        try {
            JsonParser parser = new JsonParser();
            parser.parse(json);
            return true;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }
}
