/*
 * Drives the password-reset and phone-change flows. Each public method checks its input, resolves
 * a server base URL, builds a LoginApi request through RetrofitManager and enqueues it. The
 * asynchronous outcome is passed to the ACCViewCallback given to create. The usual order is to
 * request an SMS code with getVerCode or getVerCodeById, then submit that code with resetPwd or
 * setPhone. The presenter holds no state between calls apart from the callback. Input that fails
 * validation is reported through the same callback at once, and no request is sent.
 */
package com.dravibex.iwop.presenter;

import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AccountModPresenter {
    /**
     * Receives every outcome reported by this presenter. It is set once, in the constructor, and
     * is never null-checked, so it must be non-null before any request completes.
     */
    private ACCViewCallback mViewCallback;

    /**
     * The constructor is private, so this factory is the only way to obtain an instance.
     */
    public static AccountModPresenter create(ACCViewCallback callback) {
        return new AccountModPresenter(callback);
    }

    private AccountModPresenter(ACCViewCallback mViewCallback) {
        this.mViewCallback = mViewCallback;
    }

    /**
     * 根据账号获取默认手机号
     *
     * @param id
     */
    public void getPhoneById(String id) {
        Logger.i(1, "id:" + id);
        // Reads the current base URL. If CommonUtils.isBaseUrlValid rejects it, closeModServerInfo
        // is called and the URL is read again, and the request goes to whatever AppSettingManager
        // reports after that. The second value is not checked again. Every request method in this
        // class repeats this step.
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // The account is sent with "@dravibex" appended, so "zhang" is queried as "zhang@dravibex".
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class).getPhone(id + "@dravibex").enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject object) {
                Logger.i(1, "by id response:" + object.toString());

            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String msg) {
                Logger.i(1, "dataError:" + code + "," + msg);
                // Data errors and transport failures both map to onPhoneNumGetFailed, which
                // carries no code or message.
                mViewCallback.onPhoneNumGetFailed();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "faile:" + t.toString());
                mViewCallback.onPhoneNumGetFailed();
            }
        });
    }

    /**
     * 根据账号获取手机验证码
     *
     * @param account
     */
    public void getVerCodeById(String account) {
        Logger.i(1, "getVer id");
        // TextUtils.isEmpty treats null and "" alike. Either one is reported synchronously with
        // code -1, and no request is made.
        if (TextUtils.isEmpty(account)) {
            mViewCallback.onCodeGetFailed(-1, "帐号为空");
            return;
        }
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // Asks for a code by account with the purpose SMS_RESET_PASSWORD. Unlike getPhoneById, the
        // account is sent without a suffix.
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class).getVerificationId(account, "SMS_RESET_PASSWORD").enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject object) {
                Logger.i(1, "by id response:" + object.toString());
                // The response body is only logged. The view gets an empty verificationId and
                // byPhone=false, which marks the code as requested by account.
                mViewCallback.onCodeGet(account, "", false);

            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String msg) {
                Logger.i(1, "dataError:" + code + "," + msg);
                // The server message is translated through ResponseHandler.getErrorDescription.
                // The code handed to the view is a fixed -1, not the server's code.
                mViewCallback.onCodeGetFailed(-1, ResponseHandler.getErrorDescription(msg));

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "faile:" + t.toString());
                // Transport failures get a fixed network-error text rather than the exception's
                // own message.
                mViewCallback.onCodeGetFailed(-1, "网络错误");
            }
        });
    }


    /**
     * 根据给定账号获取手机验证码
     *
     * @param account
     */
    public void getVerCode(String account, boolean byPhone) {
        // Defaults isChange to false, so phone-based requests use the SMS_RESET_PASSWORD purpose.
        getVerCode(account, byPhone, false);
    }

    /**
     * 根据给定账号获取手机验证码
     *
     * @param account
     * @param byPhone 是否直接根据手机号
     */
    public void getVerCode(String account, boolean byPhone, boolean isChange) {
        // The account path ignores isChange. For example, getVerCode("zhang", false, true) still
        // requests SMS_RESET_PASSWORD through getVerCodeById, which also does its own empty check
        // and sends its own message.
        if (!byPhone) {
            getVerCodeById(account);
            return;
        }
        Logger.i(1, "getVer phone");
        if (TextUtils.isEmpty(account)) {
            mViewCallback.onCodeGetFailed(-1, "帐号/手机号为空");
            return;
        }
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        // isChange selects the purpose: true sends SMS_CHANGE_MOBILE and false sends
        // SMS_RESET_PASSWORD. This path calls getVerificationReset, not getVerificationId.
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class).getVerificationReset(account, isChange ? "SMS_CHANGE_MOBILE" : "SMS_RESET_PASSWORD").enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject object) {
                Logger.i(1, "by id response:" + object.toString());
                // byPhone=true tells the view the code went to the number typed in, not to one
                // looked up by account.
                mViewCallback.onCodeGet(account, "", true);

            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String msg) {
                Logger.i(1, "dataError:" + code + "," + msg);
                mViewCallback.onCodeGetFailed(-1, ResponseHandler.getErrorDescription(msg));

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "faile:" + t.toString());
                mViewCallback.onCodeGetFailed(-1, "网络错误");
            }
        });
    }

    /**
     * @param account  帐号
     * @param password 密码(明文)
     */
    public void resetPwd(String account, String smsCode, String password, boolean byPhone) {
        Logger.i(1, "resetPwd!");
        // The null/empty check comes first, so length() is never called on null.
        if (TextUtils.isEmpty(password)) {
            mViewCallback.onResetFailed("密码不符合规范");
            return;
        }
        // Accepts 6 to 16 characters inclusive: a 5-character password is rejected and a
        // 16-character one is accepted. Neither account nor smsCode is validated here.
        if (password.length() < 6 || password.length() > 16) {
            mViewCallback.onResetFailed("密码不符合规范");
            return;
        }
        //根据账号或者手机号重写密码
        String key = "loginId";
        // Only the JSON field name changes: the same account string is sent as loginId, or as
        // phoneNumber when byPhone is true.
        if (byPhone) {
            key = "phoneNumber";
        }
        JSONObject object = new JSONObject();
        try {
            object.put(key, account).put("smsCode", smsCode).put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is serialized before the base URL is resolved. Whatever put calls succeeded
        // before an exception are what gets sent.
        RequestBody bodyString = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApi.class).resetPwd(bodyString)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject object) {
                        Logger.i(1, "resetRes:" + object.toString());
                        // Any response that ResponseCallback delivers as JSON counts as success.
                        // Its content is only logged.
                        mViewCallback.onResetSuccess();

                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String msg) {
                        Logger.i(1, "reset error" + ResponseHandler.getErrorDescription(msg));
                        // getErrorDescription runs twice on the same message, once for the log and
                        // once for the view.
                        mViewCallback.onResetFailed(ResponseHandler.getErrorDescription(msg));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, t.toString());
                        // The view receives Throwable.toString(), which usually holds the
                        // exception class name followed by its message.
                        mViewCallback.onResetFailed(t.toString());
                    }
                });


    }

    /**
     * 更换手机号
     *
     * @param phone   新手机号
     * @param smsCode 验证码
     */
    public void setPhone(final String phone, String smsCode) {
        // The body is built with ResHelper rather than a hand-made JSONObject. phoneNumber carries
        // the new number, to be confirmed by the SMS code.
        RequestBody resBody = ResHelper.create().put("phoneNumber", phone).put("smsCode", smsCode).requestBody();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApi.class).setPhone(resBody)
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // phone is final so the anonymous callback can capture it and send it back
                        // to the view.
                        mViewCallback.onResetPhoneSuccess(phone);
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                        // error stays null when there is no error body or reading it throws, so
                        // getErrorDescription then receives null.
                        String error = null;
                        try {
                            // errorBody().string() consumes the body, so it is read once into
                            // error and reused for the log and the view.
                            if (response.errorBody() != null)
                                error = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Logger.i(1, "reset error" + ResponseHandler.getErrorDescription(error));
                        // Phone-change failures go through onResetFailed, the same method used for
                        // password-reset failures.
                        mViewCallback.onResetFailed(ResponseHandler.getErrorDescription(error));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, t.toString());
                        mViewCallback.onResetFailed(t.toString());
                    }
                });
    }

    public interface ACCViewCallback {
        /**
         * 已获取到账号/手机对应的手机号
         *
         * @param phoneNum 手机号码
         */
        void onPhoneNumGet(String phoneNum);

        /**
         * 获取手机号失败
         */
        void onPhoneNumGetFailed();

        /**
         * 验证码获取
         *
         * @param account        用户账号
         * @param verificationId 验证码ID
         * @param byPhone        是否使用手机号
         */
        void onCodeGet(String account, String verificationId, boolean byPhone);

        /**
         * 验证码获取失败
         *
         * @param code 错误代码
         * @param msg  错误信息
         */
        void onCodeGetFailed(int code, String msg);


        /**
         * 密码重置成功
         */
        void onResetSuccess();

        /**
         * 手机号重置成功
         *
         * @param phone
         */
        void onResetPhoneSuccess(String phone);

        /**
         * 密码重置失败
         *
         * @param msg 失败信息
         */
        void onResetFailed(String msg);
    }
}
