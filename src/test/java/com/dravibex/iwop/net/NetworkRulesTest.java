/*
 * Checks the network layer below the screens: Retrofit calls built by RetrofitManager and sorted
 * by ResponseCallback, the HandShakeHandler session check, ResHelper's JSON built from beans, and
 * cancelling an upload by its TagBox tag. Callbacks append to the shared heard buffer, and hear()
 * clears it, starts the work and waits until something arrives, so each call's callback must land
 * before the next hear() begins. Only the session test logs in through the screens first.
 */
package com.dravibex.iwop.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daldenix.okhttp.OkHttpUtils;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UploadHandler;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.dravibex.iwop.models.AttachmentBean;
import com.dravibex.iwop.models.CameraParamsBean;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.networking.network.ResponseCallback;
import com.dravibex.networking.network.RetrofitManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.Arrays;

import okhttp3.Dispatcher;
import okhttp3.ResponseBody;
import retrofit2.Call;

/** The network rules the jobs rest on: sorting of answers, the session check, ResHelper's beans, cancelling by TagBox. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class NetworkRulesTest {
    private final AppHost host = new AppHost();
    /**
     * A StringBuffer, as callbacks may append from a thread other than the test's.
     */
    private final StringBuffer heard = new StringBuffer();

    private RetrofitManager manager() {
        // Uses the base URL held in the app's settings.
        return RetrofitManager.getInstance(AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR, ApplicationIWOP.getContext());
    }

    /** Runs start and gives what the callbacks then heard. */
    private String hear(Runnable start) {
        heard.setLength(0);
        start.run();
        // Up to 100 waits of 50 ms, 5 s in all; it stops at the first text heard and returns ""
        // when nothing came.
        for (int i = 0; i < 100 && heard.length() == 0; i++) {
            host.waitMs(50);
        }
        return heard.toString();
    }

    private String hear(Call<ResponseBody> call) {
        return hear(() -> call.enqueue(new ResponseCallback() {
            @Override public void onResponseToJSON(Call<ResponseBody> c, JSONObject json) { heard.append("json ").append(json); }
            // The error body is reduced to the server's code and description through
            // ResponseHandler, giving for example "404 user_not_found 账号不存在".
            @Override public void onDataError(Call<ResponseBody> c, int status, String msg) { heard.append(status).append(' ').append(ResponseHandler.getErrorCode(msg)).append(' ').append(ResponseHandler.getErrorDescription(msg)); }
            @Override public void onFailure(Call<ResponseBody> c, Throwable t) { heard.append("failure"); }
        }));
    }

    /** The app's session check (StatusCallback): "ok", "expired" or "failed OFFLINE NEEDLOGIN". */
    private String shake(boolean withLogin) {
        HandShakeHandler.shakeResultCallback cb = new HandShakeHandler.shakeResultCallback() {
            @Override protected void onSuccess() { heard.append("ok"); }
            @Override protected void onSessionFailed() { heard.append("expired"); }
            @Override protected void onCheckFailed(boolean offline, boolean needToSkLogin) { heard.append("failed ").append(offline).append(' ').append(needToSkLogin); }
        };
        return hear(() -> {
            // handShakeWithLogin also logs in again when the session has expired.
            if (withLogin) HandShakeHandler.getInstance().handShakeWithLogin(cb);
            else HandShakeHandler.getInstance().handShake(cb);
        });
    }

    @Test
    public void responseCallbackGivesJsonOrTheServersError() {
        LoginApi api = manager().createReq(LoginApi.class);
        assertEquals("json {\"data\":[\"password\",\"sms-code\",\"bind\"]}", hear(api.loginMode()));
        assertEquals("404 user_not_found 账号不存在", hear(api.getPhone("nobody@dravibex")));
    }

    @Test
    public void sessionCheckSorts200And417AndNetworkFailure() {
        host.launch().tap("tv_agree").waitMs(2200);
        host.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login").waitMs(1500);
        assertEquals("ok", shake(false));
        manager().clearCookie();   // the session is gone: 417
        assertEquals("expired", shake(false));
        // A plain check passes again afterwards, so the new session is kept.
        assertEquals("ok", shake(true));   // logged in again by the stored bind id
        assertEquals("ok", shake(false));
        host.server().offline(true);
        // Offline is reported as offline true and needToSkLogin false.
        assertEquals("failed true false", shake(false));
    }

    @Test
    public void putListWritesTheAppsBeansAsObjects() throws Exception {
        // The networking module's AttachmentBean, not the app's one imported above.
        com.dravibex.networking.models.AttachmentBean a = new com.dravibex.networking.models.AttachmentBean(new JSONObject("{\"resourceKey\":\"itask/a.jpg\"}"));
        CameraParamsBean.WatermarkBean w = new CameraParamsBean.WatermarkBean(new JSONObject("{\"id\":5,\"svg\":\"<svg/>\"}"));
        // putList writes the Longs as numbers and each bean as a JSON object.
        JSONObject json = ResHelper.create().putList("albumIds", Arrays.asList(1L, 2L)).putList("attachments", Arrays.asList(a))
                .putList("watermarks", Arrays.asList(w)).JSON();
        assertEquals("[1,2]", json.getJSONArray("albumIds").toString());
        assertEquals("itask/a.jpg", json.getJSONArray("attachments").getJSONObject(0).getString("resourceKey"));
        assertEquals("<svg/>", json.getJSONArray("watermarks").getJSONObject(0).getString("svg"));
    }

    @Test
    public void cancellingTheTaskTagStopsItsUploadRequest() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {   // takes the request and never answers
            AttachmentBean bean = new AttachmentBean(new JSONObject("{\"product\":\"itask\"}"));
            JSONObject[] res = new JSONObject[1];
            // uploadSync blocks, so it runs on its own thread; task id 7 becomes the request's
            // TagBox tag.
            Thread upload = new Thread(() -> res[0] = UploadHandler.getInstance().uploadSync(7, bean, "a.txt", "http://127.0.0.1:" + silent.getLocalPort()));
            upload.start();
            Dispatcher d = null;
            // Polls the shared OkHttp dispatcher every 20 ms, up to 2 s, until the upload call is
            // running.
            for (int i = 0; i < 100 && (d == null || d.runningCallsCount() == 0); i++, Thread.sleep(20)) {
                d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
            }
            // TagBox must compare by value, both for this check and for cancelTag with a new
            // instance to find the call.
            assertEquals(new TagBox(7), d.runningCalls().get(0).request().tag());
            OkHttpUtils.getInstance().cancelTag(new TagBox(7));   // as UploadTaskContainer.stopUploadTask does
            upload.join(3000);   // not cancelled, it would wait for its 10 s read timeout
            assertFalse(upload.isAlive());
            // A cancelled upload gives an empty JSON object rather than null.
            assertEquals("{}", res[0].toString());
        }
    }
}
