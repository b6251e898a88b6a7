/*
 * Robolectric tests of an app page opened from the home screen and its JavaScript bridge. host.js
 * posts a command through the page's command interface and returns its callback id; the answer
 * arrives as a script calling window.iwop.triggerSuccess or triggerFail with that id. ok and err
 * build those script prefixes, and reply waits until mNews holds a line for the id. news appends
 * each batch from host.news() to mNews, so replies and toasts stay available for later lookups.
 * until polls in 100 ms steps, up to 100 times, and fails with everything seen so far.
 */
package com.dravibex.iwop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldenix.okhttp.OkHttpUtils;
import com.dravibex.iwop.activity.NotifyGroupActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.activity.newMain.NewMainActivity;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.dravibex.iwop.utils.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * A home app's web page (NewPageFragment in its X5WebView) and the JavaScript bridge (Plugins): the
 * tests post messages through the page's `command` interface and read the scripts the app sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class WebPageJobsTest {
    private static final String URL = "https://app.vendor.example/web/demo/index.html";
    /**
     * The app's API URL; hasAppCookie looks up the PP_TASK session cookie for it in the OkHttp
     * cookie jar.
     */
    private static final HttpUrl TASK_API = HttpUrl.parse("https://app.vendor.example/pp/task/services/me");

    private final AppHost host = new AppHost();
    /**
     * host.news() is read in batches, so this keeps the whole history for reply and for until's
     * failure message.
     */
    private final StringBuilder mNews = new StringBuilder();

    @Test
    public void appPageOpensThroughItsSsoWithItsTitleBar() {
        openTaskApp();
        // The page URL is loaded only after its SSO step has set the PP_TASK cookie.
        assertEquals(URL, shadowOf(host.webView()).getLastLoadedUrl());
        assertTrue(hasAppCookie());
        assertEquals("任务管理", text("tv_title_bar_title"));
        assertTrue(host.find("tv_notify_badge").isShown());

        host.tap("f_layout_title_item");
        assertTrue(host.top() instanceof NotifyGroupActivity);
        host.back();
        // Returning from the notification screen tells the page onPageResume; closing hides the
        // fragment and sends onPagePause.
        assertTrue(news().contains("triggerEvent('onPageResume')"));

        host.tap("iv_close");
        assertTrue(page().isHidden());
        assertTrue(news().contains("triggerEvent('onPagePause')"));
    }

    @Test
    public void pageWhoseSsoFailsIsNotLoadedAndDroppedOnClose() throws Exception {
        login();
        // After a reset, the app's SSO call for the page fails, so the page URL is never loaded.
        host.server().reset();
        host.item("flex_apps", 0);
        until(() -> news().contains("toast: 打开应用失败,网络错误"));
        assertNull(shadowOf(host.webView()).getLastLoadedUrl());
        host.tap("iv_close");
        // Closing a page that never loaded removes its fragment instead of hiding it.
        assertNull(host.top().getFragmentManager().findFragmentByTag("app-task" + URL));
    }

    @Test
    public void bridgeAnswersKnownCommandsAndFailsOthers() {
        openTaskApp();
        assertTrue(reply(host.js("getSystemInfo", "{}")).contains("\"windowWidth\":320,\"windowHeight\":398,"));
        // The tests rely on host.js numbering ids cb1, cb2 and so on in call order, which lets
        // later asserts name ids directly.
        assertEquals(err(host.js("noSuchCommand", "{}")) + ", 'ERR_COMMAND_EXEC_NOT_FOUND')", reply("cb2"));
        // A null params fails with the bare JSONException text; a missing field inside params
        // fails with the same kind of message behind a 'java has caused a exception:' prefix.
        assertEquals(err(host.js("getUserInfo", null)) + ", 'ERR_SYSTEM_ERROR', [\"org.json.JSONException: No value for params\"])", reply("cb3"));
        assertEquals(err(host.js("setNavigationBarTitle", "{}"))
                + ", 'ERR_SYSTEM_ERROR', [\"java has caused a exception:org.json.JSONException: No value for title\"])", reply("cb4"));
        // host.bridge calls a bridge method directly and returns its value; canApiUse is true for
        // a known command name and false for an unknown one.
        assertEquals(true, host.bridge("canApiUse", "showModal"));
        assertEquals(false, host.bridge("canApiUse", "noSuchCommand"));
    }

    @Test
    public void systemUserSessionAndNetworkInfo() throws Exception {
        openTaskApp();
        assertEquals(ok(host.js("getUserInfo", "{}")) + ", {\"userId\":\"1001\",\"userName\":\"张三\",\"userPhone\":\"13800000001\","
                + "\"currentTenantId\":1,\"currentTenantName\":\"示范科技有限公司\"})", reply("cb1"));
        assertEquals(ok(host.js("checkSession", "{}")) + ")", reply("cb2"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type is read from the active connection, so a connected Wi-Fi network is set
        // first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ok(host.js("getNetworkType", "{}")) + ", {\"result\":\"wifi\"})", reply("cb3"));
        host.server().reset();
        // After a server reset the session check fails with a plain message and no error code.
        assertEquals(err(host.js("checkSession", "{}")) + ", 'session not authenticated')", reply("cb4"));
    }

    @Test
    public void titleBarAndViewFollowThePage() {
        openTaskApp();
        host.js("setNavigationBarTitle", "{\"title\":\"新标题\"}");
        assertEquals("新标题", text("tv_title_bar_title"));
        String config = "{\"title\":\"配置\",\"style\":\"default\",\"backgroundColor\":\"#FF0000\",\"foregroundColor\":\"white\",\"buttonStyle\":\"default\"}";
        // Only keys listed in usableKeys are applied: style stays default though translate was
        // sent, and backgroundColor FF0000 is stored as #FF0000.
        assertTrue(reply(host.js("setNavigationBarConfig", "{\"usableKeys\":[\"title\",\"backgroundColor\",\"foregroundColor\"],"
                + "\"title\":\"配置\",\"backgroundColor\":\"FF0000\",\"foregroundColor\":\"white\",\"style\":\"translate\"}"))
                .startsWith(ok("cb2") + ", {\"config\":" + config + ",\"size\":"));
        assertEquals(ok(host.js("getNavigationBarConfig", "{}")) + ", " + config + ")", reply("cb3"));
        // An unparsable colour is ignored and the earlier one kept.
        host.js("setNavigationBarConfig", "{\"usableKeys\":[\"backgroundColor\"],\"backgroundColor\":\"no-colour\"}");
        assertTrue(reply(host.js("getNavigationBarConfig", "{}")).contains("\"backgroundColor\":\"#FF0000\""));

        // iwop_nav_ query parameters on the new URL set the title bar; the back button stays
        // hidden until the page reports a hashChange, after which it calls goBack on the web view.
        host.js("replacePage", "{\"url\":\"/web/demo/index.html?iwop_nav_title=替换&iwop_nav_bgColor=00ff00\"}");
        assertEquals("替换", text("tv_title_bar_title"));
        assertFalse(host.shown("f_layout_back"));
        host.js("hashChange", "{}");
        host.tap("f_layout_back");
        assertEquals(1, shadowOf(host.webView()).getGoBackInvocations());

        // With showStatusBar false the page goes landscape, hides the title bar and sets the
        // fullscreen window flag; resetView restores portrait and the title bar.
        host.js("rotateView", "{\"showStatusBar\":false}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());
        assertFalse(host.shown("titleBar"));
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        host.js("resetView", "{}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
        assertTrue(host.shown("titleBar"));
    }

    @Test
    public void popUpsAnswerWithTheButtonPressed() {
        openTaskApp();
        host.js("showToast", "{\"text\":\"已保存\",\"duration\":2000}");
        assertTrue(news().contains("toast: 已保存"));
        host.js("showLoading", "{\"text\":\"请稍候\",\"mask\":true}");
        assertEquals("请稍候", text("tv_dialog_content"));
        host.js("hideLoading", "{}");
        // hideLoading empties the loading box.
        assertEquals(0, ((ViewGroup) host.find("progress_box")).getChildCount());

        String id = host.js("showActionSheet", "{\"itemList\":[\"甲\",\"乙\"],\"title\":\"选择\"}");
        // Tapping box item 2 answers buttonIndex 1, one less than the item's position in the box.
        host.item("l_layout_box", 2);
        assertEquals(ok(id) + ", {\"buttonIndex\":1})", reply(id));
        id = host.js("showActionSheet", "{\"itemList\":[\"甲\"]}");
        // Dismissing the sheet with back answers buttonIndex -1.
        host.back();
        assertEquals(ok(id) + ", {\"buttonIndex\":-1})", reply(id));

        id = host.js("showAlert", "{\"message\":\"提示内容\"}");
        assertEquals("知道了", text("button1"));
        host.dialog(1);
        // An alert answers success with no data.
        assertEquals(ok(id) + ")", reply(id));
        id = host.js("showModal", "{\"title\":\"确认\",\"content\":\"要继续吗\",\"confirmText\":\"好的\"}");
        host.dialog(2);
        // dialog(2) here answers buttonIndex -1, while dialog(1) on the next modal answers 0.
        assertEquals(ok(id) + ", {\"buttonIndex\":-1})", reply(id));
        id = host.js("showModal", "{\"content\":\"要继续吗\"}");
        host.dialog(1);
        assertEquals(ok(id) + ", {\"buttonIndex\":0})", reply(id));
    }

    @Test
    public void clipboardSetAndGet() {
        openTaskApp();
        // Reading an empty clipboard fails with no error code.
        assertEquals(err(host.js("getClipboardData", "{}")) + ")", reply("cb1"));
        assertEquals(ok(host.js("setClipboardData", "{\"text\":\"复制的字\"}")) + ")", reply("cb2"));
        assertEquals(ok(host.js("getClipboardData", "{}")) + ", {\"text\":\"复制的字\"})", reply("cb3"));
    }

    @Test
    public void pageNavigationOpensReplacesAndClosesPages() {
        openTaskApp();
        // An unknown app id fails with ERR_COMMAND_INVOKE; a known one opens in PageActivity on
        // the same page URL.
        assertEquals(err(host.js("openApp", "{\"appId\":\"app-none\"}")) + ", 'ERR_COMMAND_INVOKE', [\"没有找到应用\"])", reply("cb1"));
        assertEquals(ok(host.js("openApp", "{\"appId\":\"app-task\"}")) + ")", reply("cb2"));
        until(() -> host.top() instanceof PageActivity && URL.equals(shadowOf(host.webView()).getLastLoadedUrl()));

        // The relative url resolves against the site root rather than the current page's folder,
        // giving URL plus ?app=report; a call without url fails.
        assertEquals(ok(host.js("replacePage", "{\"url\":\"web/demo/index.html?app=report\"}")) + ")", reply("cb3"));
        assertEquals(URL + "?app=report", shadowOf(host.webView()).getLastLoadedUrl());
        assertEquals(err(host.js("replacePage", "{}")) + ")", reply("cb4"));

        assertEquals(ok(host.js("closePage", "{}")) + ")", reply("cb5"));
        // closePage from PageActivity returns to the main screen.
        assertTrue(host.top() instanceof NewMainActivity);
    }

    @Test
    public void requestGoesThroughTheSessionAndRepeatsTheSsoOn417() {
        openTaskApp();
        // request goes through the app's HTTP client with its session cookie; a data field holds
        // the request body as a JSON string.
        assertEquals(ok(host.js("request", "{\"url\":\"/services/me\",\"header\":{}}"))
                + ", {\"data\":{\"user\":{\"id\":\"1001\",\"name\":\"张三\"},\"tenant\":{\"id\":1,\"name\":\"示范科技有限公司\"}}})", reply("cb1"));
        assertEquals(ok(host.js("request", "{\"url\":\"/services/tasks\",\"method\":\"POST\",\"data\":\"{\\\"data\\\":{\\\"title\\\":\\\"巡检\\\"}}\"}"))
                + ", {\"data\":{\"id\":1}})", reply("cb2"));

        CookieJar jar = OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
        // A Max-Age=0 cookie removes PP_TASK from the jar, so the next request fails with 417; the
        // app then reruns SSO, repeats the request and stores a fresh cookie.
        jar.saveFromResponse(TASK_API, Collections.singletonList(Cookie.parse(TASK_API, "PP_TASK=old; Path=/pp/task; Max-Age=0")));
        assertFalse(hasAppCookie());
        assertTrue(reply(host.js("request", "{\"url\":\"/services/tasks\"}")).contains("\"data\":{\"title\":\"巡检\"}"));
        assertTrue(hasAppCookie());
    }

    // ---- helpers ----

    private void login() {
        host.launch();
        until(() -> host.shown("tv_agree"));
        host.tap("tv_agree");
        until(() -> host.shown("edt_user_name"));
        host.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login");
        // the home, with the maintenance notice and the update offer over it
        until(() -> host.shown("flex_apps") && ((ViewGroup) host.find("flex_apps")).getChildCount() > 0
                && ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 2);
        // The wait above checked that exactly two dialogs were showing; each is closed with its
        // button 2.
        host.dialog(2).dialog(2);
    }

    /** Logs in as zhangsan and opens the home's first app, 任务管理, as far as its loaded page. */
    private void openTaskApp() {
        login();
        host.item("flex_apps", 0);
        // This script line in the news marks the page as loaded.
        until(() -> news().contains("js: !(window.iwop)"));
    }

    private NewPageFragment page() {
        // The fragment tag is the app id followed by the page URL.
        Fragment f = host.top().getFragmentManager().findFragmentByTag("app-task" + URL);
        return (NewPageFragment) f;
    }

    private boolean hasAppCookie() {
        for (Cookie c : OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(TASK_API)) {
            if (c.name().equals("PP_TASK")) {
                return true;
            }
        }
        return false;
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static String ok(String id) {
        return "window.iwop&&window.iwop.triggerSuccess('" + id + "'";
    }

    private static String err(String id) {
        return "window.iwop&&window.iwop.triggerFail('" + id + "'";
    }

    private String news() {
        // Appends the newest batch first, so each call adds to the history and returns all of it.
        return mNews.append(host.news()).toString();
    }

    /** The script that answered callbackId, waiting for it. */
    private String reply(String id) {
        until(() -> news().contains("('" + id + "'"));
        for (String line : mNews.toString().split("\n")) {
            if (line.contains("('" + id + "'")) {
                // Drops the four-character 'js: ' prefix of the news line, leaving only the
                // script.
                return line.substring(4);
            }
        }
        throw new AssertionError();
    }

    private void until(BooleanSupplier done) {
        // 100 polls of 100 ms give up after about 10 s of main-looper time.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            host.waitMs(100);
        }
        fail("not reached; seen:\n" + mNews);
    }
}
