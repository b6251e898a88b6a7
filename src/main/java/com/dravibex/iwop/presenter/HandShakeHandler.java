/*
 * Checks the server connection and session with a handshake request and reports the outcome
 * through shakeResultCallback and app-wide EventBus messages. handShake treats a 417 reply as a
 * session failure. handShakeWithLogin answers 417 with an automatic login through one lazily
 * created LoginPresenter and then reports that login's result. handRes, handOb and handObMap wrap
 * handShakeWithLogin as RxJava observables, and getSSO requests an app's SSO cookie. Apart from
 * handShake's 417 branch, handshake results are delivered through callbackSuccess or callbackFail,
 * which clear mIsShaking and post the connected, offline or should-login events. The singleton's
 * flags and its pending login callback are shared by every caller.
 */
package com.dravibex.iwop.presenter;

import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventMsgSimple;
import com.dravibex.iwop.handler.LogManager;
import com.dravibex.iwop.handler.UploadTaskContainer;
import com.dravibex.iwop.handler.error.SsoException;
import com.dravibex.iwop.handler.error.ValidateException;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HandShakeHandler {
    /**
     * Created on the first getInstance call, so the flags, presenter and pending login callback
     * below are process-wide.
     */
    private static HandShakeHandler mInstance;

    /**
     * True from the moment a handshake or login request is queued until callbackSuccess,
     * callbackFail or handShake's error branch clears it.
     */
    private boolean mIsShaking;
    /**
     * Starts true and changes only through setOffline; none of the handshake paths here write it.
     */
    private boolean mIsOffline;
    /**
     * Created on the first 417 fallback in login and reused for every later one.
     */
    private LoginPresenter mPresenter;
    /**
     * Callback waiting for the current auto-login, possibly a chain of several; null when none is
     * waiting. Set in login and taken and cleared by takeLoginCallback.
     */
    private shakeResultCallback mLoginCallback;

    private HandShakeHandler() {
        mIsOffline = true;
    }

    /**
     * Checks for null before and after taking the class lock, so the lock is only taken while no
     * instance has been stored yet.
     */
    public static HandShakeHandler getInstance() {
        if (mInstance == null) {
            synchronized (HandShakeHandler.class) {
                if (mInstance == null) {
                    mInstance = new HandShakeHandler();
                }
            }
        }
        return mInstance;
    }

    public boolean isShaking() {
        return mIsShaking;
    }

    public boolean isOffline() {
        return mIsOffline;
    }

    public void setOffline(boolean isOffline) {
        this.mIsOffline = isOffline;
    }

    /**
     * Sends one handshake with no login fallback. A network failure reports offline (true, false)
     * and a 200 reports success. A 417 calls only callback.onSessionFailed, and any other status
     * reports failure with both flags false.
     */
    public void handShake(final shakeResultCallback callback) {
        //基础地址无效时关闭自定义服务器配置并重新获取
        String baseUrl = AppSettingManager.getInstance().getUrlInfo()
            .baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo()
                .baseURL_SERPARATOR;
        }
        // The request runs asynchronously through enqueue, and the StatusCallback overrides below
        // receive its outcome.
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi.class)
            .handShake().enqueue(new StatusCallback() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "onFailure:" + t.toString());
                callbackFail(callback, true, false);
            }

            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "on200");
                callbackSuccess(callback);
            }


            @Override
            public void onResponseError(Call<ResponseBody> call, int errCode, Response<ResponseBody> response) {
                // Cleared here because the 417 branch bypasses callbackFail, which would otherwise
                // reset it; no event is posted for a 417.
                mIsShaking = false;
                // Reading the error body is inside the try, so an IOException from it skips both
                // branches and the callback gets no result.
                try {
                    Logger.i(1, "onError:" + errCode + "," + response.errorBody().string());
                    if (response.code() == 417) {
                        if (callback != null) {
                            callback.onSessionFailed();
                        }
                    } else {
                        callbackFail(callback, false, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Set after enqueue; the outcome handlers above reset it when the response arrives.
        mIsShaking = true;
    }

    /**
     * Each subscription runs a new handShakeWithLogin. Success emits a synthetic JSON body
     * {"success":true}, and failure signals a ValidateException carrying both flags.
     */
    public Observable<ResponseBody> handRes() {
        return Observable.create(emitter -> {
            Logger.i(291);
            handShakeWithLogin(new shakeResultCallback() {
                @Override
                protected void onSuccess() {
                    emitter.onNext(ResponseBody.create(MediaType.parse("application/json"), "{\"success\":true}"));
                    emitter.onComplete();
                }

                @Override
                protected void onCheckFailed(boolean offline, boolean needToSkLogin) {
                    emitter.onError(new ValidateException(offline, needToSkLogin));
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * Same flow as handRes, but success emits an empty string instead of a response body.
     */
    public Observable<Object> handOb() {
        return Observable.create(emitter -> {
            handShakeWithLogin(new shakeResultCallback() {
                @Override
                protected void onSuccess() {
                    emitter.onNext("");
                    emitter.onComplete();
                }

                @Override
                protected void onCheckFailed(boolean offline, boolean needToSkLogin) {
                    emitter.onError(new ValidateException(offline, needToSkLogin));
                    emitter.onComplete();
                }
            });
        });
    }


    /**
     * Never signals an error: both outcomes become an SsoExceptionHolder, with (false, false) on
     * success and the reported flags on failure.
     */
    public Observable<SsoException.SsoExceptionHolder> handObMap() {
        return Observable.create(emitter -> {
            handShakeWithLogin(new shakeResultCallback() {
                @Override
                protected void onSuccess() {
                    emitter.onNext(new SsoException.SsoExceptionHolder(false, false));
                    emitter.onComplete();
                }

                @Override
                protected void onCheckFailed(boolean offline, boolean needToSkLogin) {
                    emitter.onNext(new SsoException.SsoExceptionHolder(offline, needToSkLogin));
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * Immutable pair of handshake flags; throwError always throws, turning the pair into a
     * ValidateException.
     */
    public static class ResultHolder {
        public final boolean isOffLine;
        public final boolean isNeedLogin;

        public ResultHolder(boolean offline, boolean needLogin) {
            this.isOffLine = offline;
            this.isNeedLogin = needLogin;
        }

        public void throwError() throws ValidateException {
            throw new ValidateException(isOffLine, isNeedLogin);
        }
    }

    /**
     * Works like handShake, except that a 417 reply starts an automatic login instead of ending
     * the check. Network failures and other error codes are reported as in handShake.
     */
    public void handShakeWithLogin(final shakeResultCallback callback) {
        Logger.i(1, "handShakeWithLogin");
        // Routes the login outcome through callbackSuccess or callbackFail so events are posted
        // and mIsShaking is cleared. The login's own handlers also pass through those methods, so
        // a re-login success runs callbackSuccess twice: once for this wrapper and once for
        // callback.
        shakeResultCallback tmpCallback = new shakeResultCallback() {
            @Override
            protected void onSuccess() {
                callbackSuccess(callback);
            }

            @Override
            protected void onCheckFailed(boolean offline, boolean needToSkLogin) {
                callbackFail(callback, offline, needToSkLogin);
            }
        };
        //基础地址无效时关闭自定义服务器配置并重新获取
        String baseUrl = AppSettingManager.getInstance().getUrlInfo()
            .baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo()
                .baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi.class)
            .handShake().enqueue(new StatusCallback() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "onFailure:" + t.toString());
                callbackFail(callback, true, false);
            }

            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "handShakeWithLogin,on200");
                callbackSuccess(callback);
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int errCode, Response<ResponseBody> response) {
                try {
                    // Null-checked here, so a missing error body only skips the log line.
                    ResponseBody errBody = response.errorBody();
                    if (errBody != null) {
                        Logger.i(1, "handShakeWithLogin,onError:" + errCode + "," + errBody.string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The status check is outside the try, so a failed body read still reaches one of
                // these branches.
                if (response.code() != 417) {
                    callbackFail(callback, false, false);
                } else {
                    // mIsShaking stays true on this path; login sets it again, and the login
                    // result clears it.
                    login(tmpCallback);
                }
            }
        });
        mIsShaking = true;
    }

    /**
     * The presenter is created once and reused; its ViewCallback reports to every login() call
     * still waiting for a result.
     */
    private void login(final shakeResultCallback callback) {
        Logger.i(1, "login");
        // Chains the new callback behind any one still waiting. With A pending, B creates a
        // wrapper that calls A then B, and a later C wraps that, so one login result reaches A, B
        // and C in that order.
        final shakeResultCallback previous = mLoginCallback;
        mLoginCallback = previous == null ? callback : new shakeResultCallback() {
            @Override
            protected void onSuccess() {
                previous.onSuccess();
                callback.onSuccess();
            }

            @Override
            protected void onCheckFailed(boolean offline, boolean needToSkLogin) {
                previous.onCheckFailed(offline, needToSkLogin);
                callback.onCheckFailed(offline, needToSkLogin);
            }
        };
        // The presenter and its ViewCallback are created only once. A result that arrives when no
        // callback is waiting still posts its events, because callbackSuccess and callbackFail
        // accept null.
        if (mPresenter == null) {
            mPresenter = LoginPresenter.create(new ViewCallback() {
                @Override
                public void onShouldLogin() {
                    super.onShouldLogin();
                    // Reported as needing login (false, true), which also posts the should-login
                    // event.
                    callbackFail(takeLoginCallback(), false, true);
                }

                @Override
                public void onOffLine(String during) {
                    // Reported as offline; the during argument is not used.
                    callbackFail(takeLoginCallback(), true, false);
                }

                @Override
                public void onLoginFailed(int code, String message) {
                    Logger.i(1, "loginFailed:" + code + "," + message);
                    // Code -5 is LoginPresenter's network failure and is reported as offline.
                    boolean isOffLine = code == -5;
                    callbackFail(takeLoginCallback(), isOffLine, false);
                }

                @Override
                public void onTenantChanged(String currentTenantId, TenantBean currentTenantInfo) {
                    // A tenant change is treated as the success signal of the auto-login.
                    callbackSuccess(takeLoginCallback());
                }

                // The auth and PC-login events play no part in the handshake and are left empty.
                @Override
                public void onAuthCrssgNeedBind() {
                }

                @Override
                public void onAuthUrlGet(String url) {
                }

                @Override
                public void onAuthUrlGetFailed(String errorMessage) {
                }

                @Override
                public void onLoginInPCFailed(String errorMessage) {
                }

                @Override
                public void onLoginInPCSuccessed(String message) {
                }
            });
        }
        // Runs on every call, even when a login is already pending; the whole pending chain
        // receives whichever result comes next.
        mPresenter.autoLogin(-1);
        mIsShaking = true;
    }

    /**
     * Returns the pending chain and clears it, so each waiting callback gets one result and later
     * logins start a fresh chain; it may return null.
     */
    private shakeResultCallback takeLoginCallback() {
        shakeResultCallback callback = mLoginCallback;
        mLoginCallback = null;
        return callback;
    }

    /**
     * A null app falls back to the current app from the settings, and only its mSsoUrl is used.
     */
    public void getSSO(final AppsBean app, final ssoCallback callback) {
        AppsBean targetApp = (app == null) ? AppSettingManager.getInstance().getCurrentApp() : app;

        getSSO(targetApp.mSsoUrl, callback);
    }

    /**
     * Each subscription sends a new SSO request; failure signals an SsoException with the message
     * and the offline flag.
     */
    public Observable<Object> getSSOOb(String ssoUrl) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                getSSO(ssoUrl, new ssoCallback() {
                    @Override
                    public void onSsoSuccess() {
                        emitter.onNext("");
                        emitter.onComplete();
                    }

                    @Override
                    public void onSsoFailed(boolean offline, String err) {
                        emitter.onError(new SsoException(err, offline));
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * An empty or null URL counts as success at once, synchronously and without a request.
     */
    public void getSSO(String ssoUrl, final ssoCallback callback) {
        if (TextUtils.isEmpty(ssoUrl)) {
            Logger.w(1, "无sso,直接判定sso成功");
            callback.onSsoSuccess();
            return;
        }
        // A relative path loses one leading slash, so "/app/sso" becomes "app/sso"; URLs starting
        // with http are left unchanged.
        if (!ssoUrl.startsWith("http") && ssoUrl.startsWith("/")) {
            ssoUrl = ssoUrl.replaceFirst("/", "");
        }
        //基础地址无效时关闭自定义服务器配置并重新获取
        String baseUrl = AppSettingManager.getInstance().getUrlInfo()
            .baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo()
                .baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
            .createReq(LoginApi.class)
            .getSSOCookie(ssoUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The raw status decides the result. 200 succeeds, 403, 417 and 418 give a
                // no-permission message, and any other code gives a generic error; none of these
                // count as offline.
                if (response.code() == 200) {
                    callback.onSsoSuccess();
                } else if (response.code() == 403 || response.code() == 417
                    || response.code() == 418) {
                    callback.onSsoFailed(false, "没有访问该应用的权限");
                } else {
                    callback.onSsoFailed(false, "打开应用发生错误,请稍后重试或尝试重新登录");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only a transport failure is reported as offline, with an empty message.
                callback.onSsoFailed(true, "");
            }
        });
    }

    /**
     * On every success, also posts event 10, restarts queued uploads and checks the logs, even when
     * callback is null.
     */
    private void callbackSuccess(shakeResultCallback callback) {
        // Cleared before the callback runs, so isShaking already returns false inside it.
        mIsShaking = false;
        if (callback != null) {
            callback.onSuccess();
        }
        EventBus.getDefault().post(new EventMsgSimple(EventMsgSimple.MSG_CONNECTED));
        UploadTaskContainer.getInstance().autoStart();
        LogManager.getInstance().checkLog();
    }

    /**
     * Unlike callbackSuccess, posts events only for the flags that are set, so both false posts
     * nothing; it never restarts uploads or checks logs.
     */
    private void callbackFail(shakeResultCallback callback, boolean isOffLine, boolean isNeedSkLogin) {
        mIsShaking = false;
        if (callback != null) {
            callback.onCheckFailed(isOffLine, isNeedSkLogin);
        }
        if (isOffLine) {
            EventBus.getDefault().post(new EventMsgSimple(EventMsgSimple.MSG_OFFLINE));
        }
        if (isNeedSkLogin) {
            EventBus.getDefault().post(new EventMsgSimple(EventMsgSimple.MSG_SHOULD_LOGIN));
        }
    }


    /**
     * Result of getSSO; isOffLine is true only for transport failures, and failMsg is then empty.
     */
    public interface ssoCallback {
        void onSsoSuccess();

        void onSsoFailed(boolean isOffLine, String failMsg);
    }

    /**
     * onCheckFailed receives the offline and login flags. onSessionFailed has an empty default,
     * and among the handshake paths only handShake's 417 branch calls it directly.
     */
    public abstract static class shakeResultCallback {
        protected abstract void onSuccess();

        protected void onSessionFailed() {
        }

        protected abstract void onCheckFailed(boolean offline, boolean needToSkLogin);
    }


    /**
     * Splits onCheckFailed into onOffLine and onSessionFailed. A failure with both flags false,
     * such as a non-417 error status, triggers neither, while both flags true triggers both in
     * that order.
     */
    public abstract static class shakeResultCallback2 extends shakeResultCallback {
        protected abstract void onSuccess();

        protected abstract void onSessionFailed();

        protected abstract void onOffLine();


        @Override
        protected void onCheckFailed(boolean offline, boolean needToSkLogin) {
            if (offline) {
                onOffLine();
            }
            if (needToSkLogin) {
                onSessionFailed();
            }
        }
    }


    /**
     * Gives empty defaults for LoginViewCallback events, so login's subclass overrides only the
     * ones the handshake reacts to. Its onShouldLogin is empty, so the super call there does
     * nothing.
     */
    private abstract class ViewCallback implements LoginPresenter.LoginViewCallback {
        @Override
        public void onVerificationGot() {

        }

        @Override
        public void onVerificationGotFailed(String errorMessage) {

        }

        @Override
        public void onVerificationCheckFail(String errorMessage) {

        }

        @Override
        public void onAutoLogin() {

        }

        @Override
        public void onAuthWxNeedBind(int authType, String openId) {

        }

        @Override
        public void onGetAuthFailed(String errorMessage) {

        }

        @Override
        public void onUserInfoGet(UserBean user, UserBean tenantUser) {

        }

        @Override
        public void onShouldLogin() {
        }
    }

}
