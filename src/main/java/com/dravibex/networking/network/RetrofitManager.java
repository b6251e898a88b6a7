/*
 * Owns one process-wide Retrofit and OkHttpClient for a base URL. The first getInstance call
 * builds the client with persistent cookies, 10-second timeouts and the socket factory, trust
 * manager and hostname verifier from SSLSocketClient. It wraps that client in Retrofit and also
 * hands it to OkHttpUtils. createReq builds service proxies from the current Retrofit, updateUrl
 * swaps in a rebuilt Retrofit, and clearCookie clears the cookie jar the client uses.
 */
package com.dravibex.networking.network;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.daldenix.okhttp.OkHttpUtils;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.net.PersistentCookieJarExt;
import com.dravibex.iwop.net.TagBox;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private Retrofit mRetrofit;
    private static RetrofitManager mRetrofitManager;

    private PersistentCookieJar cookieJar;
    private String baseUrl;
    private OkHttpClient mOkHttpClient;
    private Context mContext;

    private OkHttpClient mUpClient;


    private RetrofitManager(final String baseUrl, Context context) {
        this.mContext = context;
        this.baseUrl = baseUrl;
        initRetrofit();
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing instance and
     * ignore a different baseUrl or context, so updateUrl is the way to change the URL.
     */
    public static synchronized RetrofitManager getInstance(final String baseUrl, Context context) {
        if (mRetrofitManager == null) {
            mRetrofitManager = new RetrofitManager(baseUrl, context);
        }
        return mRetrofitManager;
    }

    private void initRetrofit() {

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Cookies are kept through SharedPreferences of the given context, so they outlive the
        // process.
        cookieJar = new PersistentCookieJarExt(new SetCookieCache(), new SharedPrefsCookiePersistor(mContext));

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.cookieJar(cookieJar);


        builder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager());//配置https證書
        builder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        mOkHttpClient = builder.build();

        // In Retrofit, callFactory set after client replaces the factory that client set. Every
        // call therefore goes through the anonymous factory below, which still delegates to
        // mOkHttpClient.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkHttpClient)
                .callFactory(new Call.Factory() {

                    @Override
                    public Call newCall(Request request) {
                        // 每个请求都带上一个TagBox作为tag
                        request = request.newBuilder().tag(new TagBox()).build();
                        return mOkHttpClient.newCall(request);
                    }
                });
        mRetrofit = retrofitBuilder.build();
        // OkHttpUtils gets this same client, so requests made through it share the cookie jar and
        // timeouts.
        OkHttpUtils.initClient(mOkHttpClient);
    }


    /**
     * 清除cookie
     */
    public void clearCookie() {
        Logger.i(1, "clearCookie!");
        cookieJar.clear();
    }

    /**
     * update baseUrl if baseUrl changed
     *
     * @param newBaseUrl the new base URL
     */
    public void updateUrl(String newBaseUrl) {
        this.baseUrl = newBaseUrl;//先保存下
        // baseUrl is saved even when nothing is rebuilt, and Retrofit is rebuilt only when the
        // parsed URL differs. An unparseable URL parses to null, so the equals test fails and
        // baseUrl(...) throws IllegalArgumentException.
        if (null != mRetrofit && null != mRetrofit.baseUrl() && !mRetrofit.baseUrl().equals(HttpUrl.parse(newBaseUrl))) {
            mRetrofit = mRetrofit.newBuilder().baseUrl(newBaseUrl).build();
        }

    }

    /**
     * 将okhttp请求后获取的cookie保存到OkHttpUtils中的CookieStore中
     * <p>
     * 同步cookie 到 HttpUtils中
     *
     * @param url
     * @param headers
     */
    public void syncCookieToHttpUtils(HttpUrl url, Headers headers) {
        // Parses every Set-Cookie header for the URL and saves the cookies in the jar of
        // OkHttpUtils' client.
        List<Cookie> cookies = Cookie.parseAll(url, headers);
        OkHttpUtils.getInstance().getOkHttpClient().cookieJar().saveFromResponse(url, cookies);
    }

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * 获取对应的Service
     *
     * @param service Service 的 class
     * @param <T>
     * @return
     */
    public <T> T createReq(Class<T> service) {
        // Proxies stay bound to the Retrofit in place when they are created, so create them again
        // after updateUrl changes the URL.
        return mRetrofit.create(service);
    }

}
