/*
 * Robolectric tests that drive the app through AppHost from launch: privacy consent, password,
 * SMS, third-party and open-id logins, automatic login on later starts, switching to a private
 * server, password reset and deep links. Each test checks the activity on top, the text dump from
 * host.screen() or the toasts from host.news(). AppHost chains taps, typing and waits, and its
 * local HTTP server issues SMS codes and answers logins on host.server().port(). The helpers
 * agree, login and assertMain all act on the one host field, so each step depends on the state the
 * earlier calls left.
 */
package com.dravibex.iwop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravibex.iwop.activity.BindAccountActivity;
import com.dravibex.iwop.activity.CommonLinkActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.activity.main.MainActivity;
import com.dravibex.iwop.activity.newMain.NewMainActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.dravibex.iwop.open_id.OpenIdPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The start and the login screens, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class LoginJobsTest {
    /**
     * assertMain and links expect this name in the main screen's tenant view after logging in as
     * zhangsan.
     */
    private static final String TENANT = "示范科技有限公司";
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    private AppHost agree() {
        // Accepts the privacy dialog, then waits 2200 ms so the start screen has moved on to the
        // login screen.
        return host.launch().tap("tv_agree").waitMs(2200);
    }

    private AppHost login(String user, String pwd) {
        // Waits 1500 ms after tapping so the login request and the main screen have time to
        // complete.
        return host.type("edt_user_name", user).type("edt_user_pwd", pwd).tap("btn_account_login").waitMs(1500);
    }

    /** The main screen is in front with the tenant's name; gives the screen's text. */
    private String assertMain() {
        String screen = host.screen();
        // The screen dump is the assertion message, so a failure shows what was on screen; each
        // view appears as id, class and quoted text.
        assertTrue(screen, host.top() instanceof NewMainActivity && screen.contains("tv_tenant AppCompatTextView \"" + TENANT + "\""));
        return screen;
    }

    /** A request to the server stand-in as another client (a web page, another device) sends it. */
    private String http(String method, String path, String json) throws IOException {
        // Goes over real HTTP to the same local server the app uses, so a change made here is seen
        // by the app's next request.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server().port() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an error status, which fails the calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void privacyDialogCancelClosesAgreeStoresConsent() {
        host.launch().tap("tv_cancel");
        // Cancelling closes the only activity, so nothing is on top and no consent is stored;
        // restart then shows the dialog again.
        assertNull(host.top());
        assertNull(UserManager.getInstance().getIsPrivacy());
        host.restart().tap("tv_agree").waitMs(2200);
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("privacy", UserManager.getInstance().getIsPrivacy());
    }

    @Test
    public void passwordLoginOpensMainWithTenant() {
        agree();
        login("zhangsan", "123456");
        assertMain();
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        agree().news();
        assertTrue(login("zhangsan", "").news().contains("toast: 登录失败:密码不能为空"));
        assertTrue(login("zhangsan", "000000").news().contains("toast: 登录失败:用户名或密码错误"));
        assertTrue(host.tap("iv_wechat_login").waitMs(300).news().contains("toast: 微信登录失败:未检测到微信"));
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void smsLogin() {
        agree().tap("btn_to_sms_login").type("edt_phone_num", "13800000001").tap("btn_get_verification_code");
        assertTrue(host.screen().contains("btn_get_verification_code AppCompatTextView \"60s后重新获取\" [disabled]"));
        host.type("edt_verification_code", host.server().lastSmsCode()).tap("btn_sms_login").waitMs(1500);
        assertMain();
    }

    @Test
    public void laterStartLogsInByBindIdOrGoesOffline() throws Exception {
        agree();
        login("zhangsan", "123456");
        // The saved bind id logs in again on restart without the login form.
        host.restart().waitMs(2500);
        assertMain();
        int closed;
        // Binding port 0 and closing the socket gives a free port with nothing listening on it, so
        // the saved server address refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Points the app at that dead port; the next start still opens the main screen and shows
        // the network-unavailable notice.
        AppSettingManager.getInstance().saveModServerInfo(true, false, "127.0.0.1:" + closed);
        host.restart().waitMs(2500);
        assertTrue(assertMain().contains("网络不可用"));
    }

    @Test
    public void passwordChangedElsewhereDropsBindId() throws Exception {
        agree();
        login("zhangsan", "123456");
        // Resets the password through the public API as another client would: first request a
        // reset SMS code, then PUT that code with the new password.
        http("POST", "/services/public/sms-code/account?loginId=zhangsan&type=SMS_RESET_PASSWORD", "");
        http("PUT", "/services/public/password", "{\"loginId\":\"zhangsan\",\"smsCode\":\"" + host.server().lastSmsCode() + "\",\"password\":\"abc123\"}");
        host.restart().waitMs(2500);
        // The changed password invalidates the saved bind id, so restart lands on login and the id
        // is cleared.
        assertTrue(host.top() instanceof LoginActivity);
        assertNull(UserManager.getInstance().getBindId());
    }

    @Test
    public void serverSwitchSavesAfterTestCallAndNextLoginGoesThere() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Turns the private-server switch on, taps the HTTPS switch and saves an address nobody
        // listens on, so the test call fails and a dialog appears.
        agree().tap("btn_set_private_cloud").tap("switch_is_mod_server").tap("switch_is_https")
                .type("input_server", "http://127.0.0.1:" + closed).tap("btn_save_mod_server").waitMs(300);
        assertTrue(host.screen().contains("测试连接失败"));
        host.dialog(1);
        // Closing the failure dialog leaves the private-server setting unsaved.
        assertFalse(AppSettingManager.getInstance().getModServerInfo().mIsModServer);
        String address = "http://127.0.0.1:" + host.server().port();
        host.type("input_server", address).tap("btn_save_mod_server").waitMs(300);
        assertTrue(host.top() instanceof LoginActivity);
        // A reachable address is saved as the base URL with a trailing slash added.
        assertEquals(address + "/", AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR);
        login("zhangsan", "123456");
        assertMain();
    }

    @Test
    public void forgotPasswordSetsNewPassword() {
        agree().tap("btn_forget_password").type("edt_user_name", "zhangsan").tap("btnDone").waitMs(300);
        String first = host.server().lastSmsCode();
        host.type("input_new_pwd", "abc123").type("edt_verification_code", "000000").tap("btnDone").waitMs(300);
        assertTrue(host.news().contains("toast: 重设密码失败:验证码错误或已过期"));
        // Advancing the main looper 61 s lets the 60-second resend countdown end so the code
        // button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.tap("btn_get_verification_code").waitMs(300);
        // The resend issues a fresh code rather than repeating the first one.
        assertNotEquals(first, host.server().lastSmsCode());
        host.type("edt_verification_code", host.server().lastSmsCode()).tap("btnDone").waitMs(300);
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.news().contains("toast: 设置成功"));
        login("zhangsan", "abc123");
        assertMain();
    }

    @Test
    public void wechatLoginUnboundOpensBindThenLogsIn() {
        // Marks the chat app's package as installed, so its login button gets past the
        // not-detected toast seen in loginErrorsShowTheirMessages.
        host.install("com.tencent.mm");
        agree().tap("iv_wechat_login").waitMs(500);
        assertTrue(host.top() instanceof BindAccountActivity);
        // On the bind screen the same form fields link the lisi account, then log in.
        login("lisi", "654321");
        assertTrue(assertMain().contains("toast: 绑定成功"));
    }

    @Test
    public void dingTalkLogin() {
        agree();
        // dd-zhangsan is already bound and logs straight in; dd-lisi in the next test is not bound
        // and goes to the bind screen.
        host.dingTalk("dd-zhangsan").waitMs(1500);
        assertMain();
    }

    @Test
    public void dingTalkUnboundOpensBindThenBinds() {
        agree();
        host.dingTalk("dd-lisi").waitMs(1500);
        assertTrue(host.top() instanceof BindAccountActivity);
        login("lisi", "654321");
        assertTrue(assertMain().contains("toast: 绑定成功"));
    }

    @Test
    public void openIdPageResultLogsIn() throws Exception {
        agree();
        OpenIdPageActivity.actionStart(host.top(), "https://app.vendor.example/web/crssg-auth.html?state=s1");
        host.settle();
        // what the page does: get a code for the account, hand it to the app's setAuthResult
        String code = http("POST", "/services/public/crssg/codes", "{\"account\":\"zhangsan@crssg\",\"state\":\"s1\"}")
                .replaceAll(".*\"code\":\"([^\"]+)\".*", "$1");
        // Calls the page's command JavaScript interface by reflection, as the page script would,
        // with the state s1 carried in the page URL.
        Object bridge = shadowOf(host.webView()).getJavascriptInterface("command");
        java.lang.reflect.Method set = bridge.getClass().getMethod("setAuthResult", String.class, String.class);
        // setAccessible lets the call go through even if the bridge class is not public.
        set.setAccessible(true);
        set.invoke(bridge, "s1", code);
        host.waitMs(1500);
        assertMain();
    }

    @Test
    public void links() {
        agree();
        // An sso ticket opens MainActivity, whose tenant view has a different id from the new main
        // screen's.
        host.view("iwop://sso?ticket=crtg-zhangsan").waitMs(1500);
        assertTrue(host.screen().contains("main_home_tenant AppCompatTextView \"" + TENANT + "\""));
        assertTrue(host.top() instanceof MainActivity);
        host.view("iwop://link?agentId=10001&code=sso-zhangsan").waitMs(300);
        // This link asks to switch servers; confirming with dialog(1) opens the agent's page in
        // PageActivity.
        assertTrue(host.screen().contains("需要切换服务器"));
        host.dialog(1).waitMs(2000);
        assertTrue(host.top() instanceof PageActivity);
        // an unbound code: a 438 reply
        host.view("iwop://link?agentId=10001&code=nobody").waitMs(500);
        // The rejected code lands on CommonLinkActivity.
        assertTrue(host.top() instanceof CommonLinkActivity);
        // A bare open link goes back to the main screen.
        host.view("iwop://open").waitMs(2500);
        assertMain();
    }
}
