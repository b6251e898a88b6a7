/*
 * Runs the app's login flows and reports their results to the one LoginViewCallback given at
 * creation. Each public entry point checks its input and gets a request-body holder from
 * LoginEntryScheduler. Password, verification-code, SSO, WeChat, Crssg, DD-code and auto-login all
 * pass through commonLoginGo, which picks the endpoint by login flag. A successful reply is
 * decrypted with the key and iv from that same holder, and its ticket starts the chain getCookie,
 * then getTenantList, then changeTenant. Transport failures mostly reach the view as code -5,
 * while auto, WeChat-code and SSO logins switch the app to offline mode instead.
 */
package com.dravibex.iwop.presenter;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.daldenix.utils.Logger;
import com.google.gson.Gson;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.LoginDefine;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.DataEntryHandler;
import com.dravibex.iwop.handler.PlatformAuthHandler;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.StringResCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.Base64Helper;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.networking.network.RetrofitManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Instances come only from create, because the constructor is private. Each instance holds one
 * view and one scheduler for its whole life, and every asynchronous callback below writes back to
 * that same view.
 */
public class LoginPresenter {

    /**
     * Receives every result callback and is dereferenced without a null check, so create needs a
     * non-null view.
     */
    private LoginViewCallback mViewCallback;
    /**
     * Builds each request body together with the key and iv that solveNormalLoginResult later uses
     * to decrypt the reply.
     */
    private final LoginEntryScheduler mLoginEntryScheduler;

    //登录返回数据的AES解密
    private DataEntryHandler mDataHandler;

    public static LoginPresenter create(LoginViewCallback viewCallback){
        return new LoginPresenter(viewCallback);
    }

    // 扫码登录PC
    public void loginInPC(String key) {
        // An empty or null key fails at once and sends no network request.
        if (TextUtils.isEmpty(key)) {
            mViewCallback.onLoginInPCFailed("非合规的二维码");
            return;
        }
        // The base URL is read on every call. If CommonUtils rejects it, closeModServerInfo runs
        // and the URL is read again, so the request goes to whatever AppSettingManager reports
        // after that. The same check comes before every request in this class.
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginInPC(key).enqueue(new StringResCallback() {
            @Override
            public void onResponseString(Call<ResponseBody> call, String response) {
                // The raw response string is handed over without parsing.
                mViewCallback.onLoginInPCSuccessed(response);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String data) {
                mViewCallback.onLoginInPCFailed(data);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onLoginInPCFailed(t.toString());
            }
        });
    }

    /**
     * Implemented by the login view. The three default methods are no-ops, so a view that never
     * starts the Crssg flow need not override them.
     */
    public interface LoginViewCallback {
        void onOffLine(String message);
        void onLoginFailed(int errorCode, String reason);
        void onUserInfoGet(UserBean oldUser, UserBean newUser);
        void onTenantChanged(String tenantName, TenantBean bean);
        void onVerificationGot();
        void onVerificationGotFailed(String e);
        void onVerificationCheckFail(String msg);
        void onAutoLogin();
        void onShouldLogin();
        /**
         * Called on a 438 reply for the WeChat-auth, common-SSO and DD-code flows alike. lastFlag
         * is the flag of the failed attempt and lastExtData is the payload its caller passed in.
         */
        void onAuthWxNeedBind(int lastFlag, String lastExtData);
        default void onAuthCrssgNeedBind(){}
        void onGetAuthFailed(String message);
        default void onAuthUrlGet(String url){}
        default void onAuthUrlGetFailed(String reason) {}

        void onLoginInPCSuccessed(String result);

        void onLoginInPCFailed(String error);
    }

    private LoginPresenter(LoginViewCallback viewCallback){
        mViewCallback = viewCallback;
        mDataHandler = new DataEntryHandler();
        mLoginEntryScheduler = new LoginEntryScheduler();
    }

    public void checkAutoLoginState(){

    }

    /**
     * Tries a silent login with the stored bind id, unless preState or a missing bind id sends the
     * user to manual login.
     */
    public void autoLogin(int preState){
        final String bindId = UserManager.getInstance().getBindId();
        // preState 2 gives (2 & 1) == 0 and asks for manual login. preState 3 passes on. Any
        // negative value skips this check entirely.
        if(preState >= 0 && ((preState & 1) == 0)) {
            mViewCallback.onShouldLogin();
            return;
        }
        // Only whether a bind id exists is logged, never its value.
        Logger.i(1, "get bind id:" + (bindId != null));
        // A missing bind id sends the user to manual login. This includes the case where
        // onDataError removed it after a failed auto-login.
        if (bindId == null){
            mViewCallback.onShouldLogin();
            return;
        }
        // The view is told that auto-login has started before the request is built and sent.
        mViewCallback.onAutoLogin();
        final LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initBindIdLoginDataJson(bindId, null);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_AUTO);
    }

    public void login(String user,String pwd){
        // The checks run in order, so with both fields empty only the user-name error is reported.
        // It comes with code 0 and no request is made.
        if (TextUtils.isEmpty(user)){
            mViewCallback.onLoginFailed(0, "用户名为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            mViewCallback.onLoginFailed(0, "密码不能为空");
            return;
        }
        // The Umeng device id travels inside the login body.
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();

        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder =  mLoginEntryScheduler.initLoginDataJson(user, pwd, LoginDefine.LOGIN_FLAG_NORMAL, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_NORMAL);
    }

    /**
     * Same checks as login, except that the second value is a verification code and the flag marks
     * the code flow.
     */
    public void loginWithVerification(String user,String pwd){
        if (TextUtils.isEmpty(user)){
            mViewCallback.onLoginFailed(0, "用户名为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            mViewCallback.onLoginFailed(0, "验证码不能为空");
            return;
        }
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();

        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJson(user, pwd, LoginDefine.LOGIN_FLAG_VER, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_VER);
    }

    /**
     * No input check here; user and sign go straight into the body.
     */
    public void loginWithSSO(String user,String sign){
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJson(user, sign, LoginDefine.LOGIN_FLAG_SSO, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_SSO);
    }

    public void loginWithCommonSSO(String ticket, String sign){
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJson(ticket, sign, LoginDefine.LOGIN_FLAG_COMMONG_SSO, umengDeviceToken);
        // sign is also the datum that a 438 reply hands back to onAuthWxNeedBind.
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_COMMONG_SSO, sign);
    }

    /**
     * Fetches the Crssg authorisation URL as a plain string and passes it to onAuthUrlGet.
     */
    public void getCrssgAuthUrl(){
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).getAuthUrl().enqueue(new StringResCallback() {
            @Override
            public void onResponseString(Call<ResponseBody> call, String response) {
                if (response == null) {
                    mViewCallback.onAuthUrlGetFailed("url为空");
                    return;
                }
                // Only a prefix check is made. Anything starting with http, https included, is
                // accepted without further parsing.
                if (!response.startsWith("http")) {
                    mViewCallback.onAuthUrlGetFailed("url格式错误");
                    return;
                }
                mViewCallback.onAuthUrlGet(response);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String data) {
                mViewCallback.onAuthUrlGetFailed(data);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onAuthUrlGetFailed(t.toString());
            }
        });
    }

    /**
     * The URL sits in the first slot, where other flows put the user name.
     */
    public void loginCrssgAuth(String crssgAuthUrl, String ticket){
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJson(crssgAuthUrl, ticket, LoginDefine.LOGIN_FLAG_CRSSG_AUTH, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_CRSSG_AUTH);
    }

    public void loginWithWxCode(String wxCode, String msgCode) {
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJson(wxCode, msgCode, LoginDefine.LOGIN_FLAG_WX_CODE, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_WX_CODE);
    }

    /**
     * msg is the JSON built by getWechatAuth. It serves both as the login payload and as the datum
     * returned on a 438 reply.
     */
    public void loginAuthWx(String msg) {
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJsonWxAuth(msg, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_WX_AUTH, msg);
    }

    /**
     * Shared path for every login flow. currentState picks both the endpoint and the error
     * handling: 101 is auto-login by bind id, 102 is password, 103 is WeChat auth, 104 is WeChat
     * code, 105 is SSO, 106 is Crssg, 107 is common SSO, 108 is the DD code and 109 is the SMS
     * code. lastExtDatas[0] is handed back on a 438 "need bind" reply, so the 103, 107 and 108
     * callers pass their raw payload here.
     */
    private void commonLoginGo(final LoginEntryScheduler.LoginDataEntryHolder loginDataHolder, final int currentState, final String... lastExtDatas){

        // Body, key and iv all come from one holder, so the reply is decrypted with the pair that
        // belongs to this request.
        final String loginDataJson = loginDataHolder.loginEntryData;
        Logger.i(1, "body:" + loginDataJson);
        // The JSON body is sent as application/json in UTF-8.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, loginDataJson);
        Call<ResponseBody> call;
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }

        // Flags without a case of their own, auto-login among them, go to login2. The switches
        // inside the callbacks are separate and pick the error handling by the same flag.
        switch (currentState){
            case LoginDefine.LOGIN_FLAG_WX_CODE:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginWX(requestBody);
                break;
            case LoginDefine.LOGIN_FLAG_WX_AUTH:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginAuthWX(requestBody);
                break;
            case LoginDefine.LOGIN_FLAG_SSO:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginSSO(requestBody);
                break;
            case LoginDefine.LOGIN_FLAG_CRSSG_AUTH:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginCrssg(requestBody);
                break;
            case LoginDefine.LOGIN_FLAG_COMMONG_SSO:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginCommonSSO(requestBody);
                break;
            case LoginDefine.LOGIN_FLAG_DD_CODE:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).loginWithDDCode(requestBody);
                break;
            default:
                call = RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).login2(requestBody);
        }
        call.enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject responseBody) {
                // Only a successful JSON reply reaches decryption. The key and iv are captured
                // from the holder when the call is made.
                solveNormalLoginResult(responseBody, loginDataHolder.key, loginDataHolder.iv);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String body) {
                Logger.i(1, "login dataFail:" + code + "," + body);
                switch (currentState){
                    // For auto-login, these two error codes make the stored bind id useless, so it
                    // is deleted and the view falls back to manual login. Any other error gives
                    // code -1 with a null reason.
                    case LoginDefine.LOGIN_FLAG_AUTO:
                        String errorCode = ResponseHandler.getErrorCode(body);
                        if ("no_binding_info".equals(errorCode) || "password_changed".equals(errorCode)){
                            UserManager.getInstance().removeBindId();
                            mViewCallback.onShouldLogin();
                            return;
                        }
                        mViewCallback.onLoginFailed(-1, null);
                        break;
                    case LoginDefine.LOGIN_FLAG_WX_AUTH:
                    case LoginDefine.LOGIN_FLAG_COMMONG_SSO:
                    case LoginDefine.LOGIN_FLAG_DD_CODE:
                        // On a 438 reply the view gets no error text. Instead, the datum passed by
                        // the caller is handed back for the bind flow.
                        if (code == 438) {
                            mViewCallback.onAuthWxNeedBind(currentState, lastExtDatas[0]);
                        } else {
                            mViewCallback.onLoginFailed(code, ResponseHandler.getErrorDescription(body));
                        }
                        break;
                    case LoginDefine.LOGIN_FLAG_CRSSG_AUTH:
                        Logger.i(1, "login result:", code, body);
                        // A 438 reply calls the no-argument Crssg bind callback, which does
                        // nothing unless the view overrides it.
                        if (code == 438) {
                            mViewCallback.onAuthCrssgNeedBind();
                            return;
                        }
                        mViewCallback.onLoginFailed(code, ResponseHandler.getErrorDescription(body));
                        break;
                    default:
                        mViewCallback.onLoginFailed(code, ResponseHandler.getErrorDescription(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "error:" + t.toString());
                String msg = null;
                // Transport failures, where no HTTP reply arrived, split by flow. Auto,
                // WeChat-code and SSO logins switch to offline mode and report no error. The rest
                // report code -5.
                switch (currentState){
                    case LoginDefine.LOGIN_FLAG_AUTO:
                    case LoginDefine.LOGIN_FLAG_WX_CODE:
                    case LoginDefine.LOGIN_FLAG_SSO:
                        // 网络失败时进入离线模式
                        mViewCallback.onOffLine("");
                        // The offline flag is application-wide state. Within this class, only
                        // getCookie's success path clears it again.
                        ApplicationIWOP.getInstance().setIsOffLine(true);
                        break;
                    default:
                        // An unknown host gets a URL-specific message. Other throwables get the
                        // generic network message.
                        if (t instanceof UnknownHostException){
                            msg = "URL错误";
                        }
                        callbackLoginFailedNetError(msg);
                }
            }
        });
    }

    /**
     * Stores the user from the reply, decrypts the secures field, saves the bind id and push
     * alias, then exchanges any ticket for cookies.
     */
    private void solveNormalLoginResult(JSONObject resultStr, String key, String iv){
        Logger.i(1, "response:" + resultStr.toString());

        JSONObject jo = resultStr.optJSONObject("user");
        // The tenant id is read before the new user is saved, so a tenant chosen earlier survives
        // a new login. With a stored id of 7, newUser gets 7 and getTenantList later picks tenant
        // 7 again. An id of 0 or less keeps the server's value.
        long tid = UserManager.getInstance().getUser().mTenantId;
        UserBean newUser = new UserBean(jo);
        // The view is called before saveUser, so getUser() here is still the previous user and
        // serves as oldUser. The tenant id is copied onto newUser only after this call.
        mViewCallback.onUserInfoGet(UserManager.getInstance().getUser(), newUser);
        if(tid > 0)
            newUser.mTenantId = tid;
        UserManager.getInstance().saveUser(newUser);

        // Literal \/ sequences are turned back into / before decoding, because / belongs to the
        // Base64 alphabet.
        String secures = resultStr.optString("secures").replace("\\/","/");
        try {
            byte[] encryptedData = Base64Helper.decode(secures);
            // A wrong key or iv, or malformed data, throws here and lands in the catch below.
            String result = mDataHandler.AESDecrypt(encryptedData,  key, iv).String();
            JSONObject jos = new JSONObject(result);
            String bindId = jos.optString("bindId");
            String pushAlias = jos.optString("pushAlias");
            Logger.i(1, "pushAlias:" + pushAlias);
            // The alias and bind id are stored only when present, so an empty field leaves the
            // stored value untouched by this call.
            if (!TextUtils.isEmpty(pushAlias)) {
                UserManager.getInstance().saveAlias(pushAlias);
            }
            if (!TextUtils.isEmpty(bindId)) {
                UserManager.getInstance().saveBindId(bindId);
            }
            String ticket = jos.optString("ticket");
            // Without a ticket, no cookie or tenant request follows.
            if(!TextUtils.isEmpty(ticket)){
                getCookie(ticket);
            }
        } catch (Exception e){
            e.printStackTrace();
            mViewCallback.onLoginFailed(-2, null);
        }
    }

    private void getCookie(String ticket){
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // A final copy lets the callback use the same base URL that the request was sent to.
        final String finalBaseUrl = baseURL;
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).getCookie(ticket).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> cookieResult) {
                // Cookies from this response's headers are synced for the request URL before the
                // tenant list is loaded and the offline flag is cleared.
                RetrofitManager.getInstance(finalBaseUrl, ApplicationIWOP.getContext()).syncCookieToHttpUtils(call.request().url(), cookieResult.headers());
                getTenantList();
                ApplicationIWOP.getInstance().setIsOffLine(false);
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int errorCode, Response<ResponseBody> response) {
                Logger.i(1, "111登录失败:" + response);
                String errorMsg = ResponseHandler.getErrorDescription(response);
                // Falls back to the HTTP reason phrase when the body gives no description.
                if (errorMsg == null)
                    errorMsg = response.message();
                mViewCallback.onLoginFailed(-1, errorMsg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "登录失败2");
                callbackLoginFailedNetError();
            }
        });
    }

    public void getVerification(String phone){
        if (TextUtils.isEmpty(phone)){
            mViewCallback.onVerificationCheckFail("电话号码不可为空");
            return;
        }
        // The format check runs only after the emptiness check, so each failure gets its own
        // message and no request is made.
        if (!CommonUtils.isPhoneNumber(phone)){
            mViewCallback.onVerificationCheckFail("电话号码不符合规范");
            return;
        }
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initSMSDataJson(phone);
        String loginDataJson = loginDataHolder.loginEntryData;
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, loginDataJson);
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).getVerification(requestBody).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "200");
                mViewCallback.onVerificationGot();
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int errorCode, Response<ResponseBody> response) {
                Logger.i(1, "url:" + call.request().url());
                // Keeps this default text if reading the error body throws IOException.
                String error = "未知错误";
                try {
                    error = ResponseHandler.getErrorDescription(response.errorBody().string());
                    Logger.i(1, "error:" + error);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mViewCallback.onVerificationGotFailed(error);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "ttt:" + t.toString());
                // A transport failure here is reported through onLoginFailed with code -5, not
                // through onVerificationGotFailed.
                callbackLoginFailedNetError();
            }
        });
    }

    /**
     * Loads the user's tenants, stores them, switches to the matching tenant and refreshes the
     * push tags.
     */
    public void getTenantList() {
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).getTenants().enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject responseBody) {
                Logger.i(1, "onRes:" + responseBody.toString());
                JsonArrayParser<TenantBean> parser = new JsonArrayParser<>();
                // Each element of the data array becomes a TenantBean. The whole list is stored
                // before a tenant is chosen.
                final List<TenantBean> list = parser.parasToObjects(responseBody.optJSONArray("data"), new JsonArrayParser.JsonObjectParseIt<TenantBean>() {
                    @Override
                    public TenantBean parasJsonObject(JSONObject jsonObject) {
                        return new TenantBean(jsonObject);
                    }
                });
                AppSettingManager.getInstance().saveTenantList(list);
                if (!list.isEmpty()) {
                    long currentTenant = UserManager.getInstance().getUser().mTenantId;
                    Logger.i(1, "currentTenant:" + currentTenant);
                    int index = 0;
                    // The last tenant whose id equals the current user's tenant id wins, and with
                    // no match the index stays 0. With ids [5, 7], a current id of 7 picks index 1
                    // and a current id of 0 picks index 0.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).id == currentTenant)
                            index = i;
                    }
                    changeTenant(list.get(index));
                } else {
                    // With no tenants, the view gets two nulls and no change request is sent.
                    mViewCallback.onTenantChanged(null, null);
                }

                // Tags are rebuilt from the full list even when it is empty. Ids [5, 7] give
                // tenant-5 and tenant-7, and an empty list gives an empty array.
                List<String> tagList = new ArrayList<>();
                for (TenantBean tenant : list) {
                    tagList.add("tenant-" + tenant.id);
                }
                String[] tags = tagList.toArray(new String[]{});
                ApplicationIWOP.getInstance().updateTenantTag(tags);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String body) {
                String errorMsg = ResponseHandler.getErrorDescription(body);
                mViewCallback.onLoginFailed(code, errorMsg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callbackLoginFailedNetError();
                Logger.i(1, "onFailure");
            }
        });
    }

    public void changeTenant(final TenantBean tenant) {
        Logger.i(1, "tenant:" + tenant.toString());
        // The body holds a single tenantId field.
        RequestBody requestBody = ResHelper.create().put("tenantId", tenant.id).requestBody();
        String baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseURL)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseURL = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseURL, ApplicationIWOP.getContext()).createReq(LoginApi.class).changeTenants2(requestBody).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "更改成功:" + tenant.name);
                // The stored user's tenant id is changed only after the server accepts the switch,
                // and only then is the view told.
                UserManager.getInstance().update()
                        .tenantId(tenant.id)
                        .apply();
                mViewCallback.onTenantChanged(tenant.name, tenant);
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int errorCode, Response<ResponseBody> response) {
                Logger.i(1, "tenant error:" + errorCode + "-->" + String.valueOf(response.body()));
                String errorMsg = ResponseHandler.getErrorDescription(response);
                if (errorMsg == null)
                    errorMsg = response.message();
                mViewCallback.onLoginFailed(errorCode, errorMsg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callbackLoginFailedNetError();
            }
        });
    }

    /**
     * Asks the platform handler for a WeChat account. On success, Gson turns the result map into
     * JSON, which goes straight into loginAuthWx.
     */
    public void getWechatAuth(){
        PlatformAuthHandler.getAccount(Wechat.NAME, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(hashMap);
                Logger.i(1, "wx auth complete");
                loginAuthWx(jsonStr);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.i(throwable.toString());
                String errorMsg = "获取微信授权失败:" + throwable.toString();
                // If the WeChat client is not valid, the message says WeChat was not detected
                // instead of quoting the throwable.
                if (!platform.isClientValid()) {
                    errorMsg = "微信登录失败:未检测到微信";
                }
                mViewCallback.onGetAuthFailed(errorMsg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Cancellation is reported through the same failure callback as errors.
                mViewCallback.onGetAuthFailed("已取消");
            }
        });
    }

    public void loginDDCode(String code) {
        String umengDeviceToken = ApplicationIWOP.getInstance().getUmengDeviceId();
        // The code fills the second slot of the body and is also the datum returned on a 438
        // reply.
        LoginEntryScheduler.LoginDataEntryHolder loginDataHolder = mLoginEntryScheduler.initLoginDataJson("10002", code, LoginDefine.LOGIN_FLAG_DD_CODE, umengDeviceToken);
        commonLoginGo(loginDataHolder, LoginDefine.LOGIN_FLAG_DD_CODE, code);
    }

    /**
     * Codes this class sends to onLoginFailed: 0 for empty input, -1 for auto-login or cookie
     * errors, -2 for a reply that cannot be decrypted and -5 for network errors. Other calls pass
     * the HTTP code.
     */
    private void callbackLoginFailedNetError(){
        callbackLoginFailedNetError(null);
    }

    /**
     * A null message becomes the generic network-error text.
     */
    private void callbackLoginFailedNetError(String msg){
        if (msg == null)
            msg = "网络错误";
        mViewCallback.onLoginFailed(-5, msg);
    }
}
