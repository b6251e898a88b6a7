/*
 * Drives the whole app under Robolectric through an AppHost, which launches it, taps and types
 * into views by id name, waits a given number of milliseconds and reports toasts and calls to
 * WeChat through news(). Every test first accepts consent and logs in with a password, then
 * usually closes the maintenance and update dialogs the home opens, before walking one path: the
 * home, a tenant switch and the app centre, settings, password reset, scan login, the offline bar
 * or the legacy main screen. Dialogs are found by their title text through ShadowDialog, and each
 * step asserts which activity is on top or what a view shows. Recording shadows for the WebView
 * and the WeChat client let page loads and outgoing WeChat calls be checked without a device.
 */
package com.dravibex.iwop.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.CommonPageActivity;
import com.dravibex.iwop.activity.NoticeDetailsActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.activity.UpdateActivity;
import com.dravibex.iwop.activity.UploadActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.activity.main.MainActivity;
import com.dravibex.iwop.activity.newMain.NewFeedbackActivity;
import com.dravibex.iwop.activity.newMain.NewMainActivity;
import com.dravibex.iwop.activity.newMain.NewMoreEditActivity;
import com.dravibex.iwop.activity.newMain.NewScanLoginActivity;
import com.dravibex.iwop.activity.newMain.NewSettingActivity;
import com.dravibex.iwop.activity.phone.PhoneForResetActivity;
import com.dravibex.iwop.activity.phone.SmsForResetActivity;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.dravibex.iwop.host.WeChatClientShadow;
import com.dravibex.iwop.widget.slide.SliderConfigManager;
import com.dravibex.zxing_library.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The main screens from the start: home, tenants, the app centre, settings, account and the legacy main. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebViewShadow.class, WeChatClientShadow.class})
public class MainJobsTest {

    // JUnit builds a new instance for each test, so every test gets its own host object.
    private final AppHost host = new AppHost();

    /** First start, consent, password login: the home, with the server's maintenance and update dialogs. */
    private void login(String user, String pwd) {
        // Consent has to be accepted before the login form is reached; the 3000 ms after the login
        // tap covers the request and the move to the home.
        host.launch().waitMs(2500).tap("tv_agree").waitMs(1000);
        host.type("edt_user_name", user).type("edt_user_pwd", pwd).tap("btn_account_login").waitMs(3000);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the shown dialog with this title; false if there is none. */
    private boolean press(String title, int button) {
        // Every dialog shown so far is scanned, including closed ones, which the isShowing check
        // passes over; only the first showing dialog whose title matches is pressed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without an alertTitle view give null here and are skipped.
            TextView t = d.findViewById(R.id.alertTitle);
            if (d.isShowing() && t != null && t.getText().toString().equals(title)) {
                ((AlertDialog) d).getButton(button).performClick();
                // settle lets the click's effects, such as a new activity or a dismiss, run before
                // the caller checks the screen.
                host.settle();
                return true;
            }
        }
        // Returning false instead of failing lets closeHomeDialogs ask for dialogs that may not
        // have appeared.
        return false;
    }

    private void closeHomeDialogs() {
        // Both are closed with the negative button, so neither NoticeDetailsActivity nor
        // UpdateActivity opens; an absent one is ignored.
        press("系统维护通知", DialogInterface.BUTTON_NEGATIVE);
        press("发现新版本:2.1.0", DialogInterface.BUTTON_NEGATIVE);
    }

    // Joins each child's item_title text with a trailing comma, so tiles A and B give "A,B," and
    // an empty container gives ""; a child without item_title makes getText throw
    // NullPointerException.
    private String titles(String flexId) {
        ViewGroup box = (ViewGroup) host.find(flexId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            sb.append(((TextView) box.getChildAt(i).findViewById(R.id.item_title)).getText()).append(',');
        }
        return sb.toString();
    }

    private String text(String id) {
        // Throws ClassCastException if the view found is not a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    private void assertTop(Class<? extends Activity> cls) {
        // host.screen() is the failure message, so a wrong top activity prints what was on screen.
        assertEquals(host.screen(), cls, host.top().getClass());
    }

    @Test
    public void homeShowsTenantAppsModulesNoticeAndUpdate_anAppOpensItsPage() {
        // The home dialogs stay open here because this test presses their positive buttons.
        login("zhangsan", "123456");
        assertTop(NewMainActivity.class);
        assertEquals("示范科技有限公司", text("tv_tenant"));
        // Apps and modules sit in two separate containers, each checked in its order.
        assertEquals("任务管理,移动考勤,", titles("flex_apps"));
        assertEquals("巡检模块,", titles("flex_modules"));
        assertTrue(press("发现新版本:2.1.0", DialogInterface.BUTTON_POSITIVE));   // 去更新
        assertTop(UpdateActivity.class);
        host.back();
        assertTrue(press("系统维护通知", DialogInterface.BUTTON_POSITIVE));       // 查看
        assertTop(NoticeDetailsActivity.class);
        assertEquals("本周六22:00至24:00进行系统维护,期间部分功能不可用。", text("tv_content"));
        // Back from the notice returns to the home; item 0 of flex_apps opens the first app in a
        // page with its own title bar.
        host.back().item("flex_apps", 0).waitMs(500);
        assertEquals("任务管理", text("tv_title_bar_title"));
        // Only the URL's tail is checked, so the server's base address does not matter.
        assertTrue(shadowOf(host.webView()).getLastLoadedUrl().endsWith("/web/demo/index.html"));
        host.back().item("flex_modules", 0).waitMs(500);   // the module's downloaded bundle
        assertTrue(shadowOf(host.webView()).getLastLoadedUrl().matches("file://.*/mod-inspect/index.html"));
        host.back();
        assertEquals("示范科技有限公司", text("tv_tenant"));
    }

    @Test
    public void switchTenant_appCentreEditDragSave_orderKeptAfterNewStart() {
        login("zhangsan", "123456");
        closeHomeDialogs();
        // Choosing the tenant already in use switches nothing, so no confirm dialog shows and
        // press returns false.
        host.tap("tv_tenant").item("l_layout_box", 0);   // the current tenant: nothing to confirm
        assertFalse(press("确认切换工作空间", DialogInterface.BUTTON_NEGATIVE));
        // Item 1 is another tenant, which has to be confirmed.
        host.item("l_layout_box", 1);
        assertTrue(press("确认切换工作空间", DialogInterface.BUTTON_POSITIVE));
        host.waitMs(1000);
        assertTrue(host.news().contains("toast: 切换工作空间成功"));
        assertEquals("远航物业服务中心", text("tv_tenant"));
        // ten apps: seven and "更多" on the home
        assertEquals("工单任务,报事报修,访客登记,停车管理,会议预约,社区公告,能耗监测,更多,", titles("flex_apps"));
        // Index 7 is the trailing 更多 tile, which opens the app centre.
        host.item("flex_apps", 7);
        assertTop(NewMoreEditActivity.class);
        host.item("recyclerview", 10).waitMs(500);   // 巡更打卡, outside edit mode: its page
        assertTop(PageActivity.class);
        assertTrue(shadowOf(host.webView()).getLastLoadedUrl().endsWith("?app=patrol"));
        // im_right enters edit mode, drag moves the row at position 2 onto position 1 and
        // sure_button saves; the saved order below swaps the first two home apps, so those two
        // list positions map to them.
        host.back().tap("im_right").drag("recyclerview", 2, 1).tap("sure_button").waitMs(1000);
        assertTrue(host.news().contains("toast: 保存成功"));
        host.back();
        String saved = "报事报修,工单任务,访客登记,停车管理,会议预约,社区公告,能耗监测,更多,";
        assertEquals(saved, titles("flex_apps"));
        // A restart shows the order comes back from storage or the server, not from the screen
        // that was open.
        host.restart().waitMs(3000);
        closeHomeDialogs();
        host.back();   // the tenant's pre-jump app (报事报修) opened itself
        assertEquals(saved, titles("flex_apps"));
    }

    @Test
    public void settingsEntries_slideBack_logOut() {
        login("zhangsan", "123456");
        closeHomeDialogs();
        // The WeChat package is installed before settings open, so the binding steps further down
        // find the client.
        host.install("com.tencent.mm").tap("btn_setting");
        assertTop(NewSettingActivity.class);
        // List positions are fixed: 1 uploads, 3 password change, 4 WeChat binding, 5 update
        // check, 6 a common page.
        host.item("listview", 1);
        assertTop(UploadActivity.class);
        // This account has a phone stored, so the password entry opens the SMS reset; compare the
        // next test, where a blank phone gives a toast.
        host.back().item("listview", 3).waitMs(500);
        assertTop(SmsForResetActivity.class);
        host.back();
        // zhangsan is bound to WeChat: unbind, then bind again
        assertTrue(host.screen().contains("\"解除绑定微信\""));
        // Item 4 toggles: while bound it asks to unbind in a dialog, and once unbound a tap binds
        // directly and a toast confirms.
        host.item("listview", 4);
        assertTrue(press("解绑微信", DialogInterface.BUTTON_POSITIVE));
        host.waitMs(500);
        assertTrue(host.screen().contains("\"绑定微信\""));
        host.item("listview", 4).waitMs(500);
        assertTrue(host.news().contains("toast: 绑定微信成功"));
        // The user held by UserManager changes too, not only the label.
        assertTrue(UserManager.getInstance().getUser().isContainsPlatform("wechat"));
        host.item("listview", 5).waitMs(500);
        assertTop(UpdateActivity.class);
        host.back().item("listview", 6);
        assertTop(CommonPageActivity.class);
        host.swipe(2, 400, 300, 400);   // slide back from the left edge
        assertTop(NewSettingActivity.class);
        host.tap("main_my_exit");
        assertTrue(press("退出登录", DialogInterface.BUTTON_POSITIVE));
        host.waitMs(500);
        assertTop(LoginActivity.class);
        // Login still shows after a restart, so logging out cleared the stored session.
        host.restart().waitMs(2500);
        assertTop(LoginActivity.class);
    }

    @Test
    public void resetPasswordPrompt_bindsAPhoneFirstWhenNoneIsStored() {
        login("lisi", "654321");
        closeHomeDialogs();
        // The stored phone is blanked through UserManager's update builder before settings open,
        // so the password entry has no number to send a code to.
        UserManager.getInstance().update().phone("").apply();
        host.tap("btn_setting").item("listview", 3);
        assertTrue(host.news().contains("toast: 您还没有设置手机号,无法修改密码"));
        host.back();
        // lisi still has the default password: the home asks to change it
        assertTrue(press("请重置密码", DialogInterface.BUTTON_POSITIVE));
        host.waitMs(500);
        assertTop(PhoneForResetActivity.class);
        // The new phone is bound with an SMS code read back from the local server; only after that
        // does the reset screen follow.
        host.type("input_phone", "13800000009").tap("btn_get_verification_code").waitMs(500);
        host.type("input_verification", host.server().lastSmsCode()).tap("btn_commit").waitMs(500);
        assertTop(SmsForResetActivity.class);
        // A second code is requested for the reset itself, and lastSmsCode gives the newest one.
        host.tap("btn_get_verification_code").waitMs(500);
        host.type("edt_verification_code", host.server().lastSmsCode()).type("input_new_pwd", "778899")
                .tap("btn_commit").waitMs(1000);
        // The reset ends at login, and the next login uses the new phone as user name, proving
        // both the binding and the new password.
        assertTop(LoginActivity.class);
        host.type("edt_user_name", "13800000009").type("edt_user_pwd", "778899").tap("btn_account_login").waitMs(3000);
        assertTop(NewMainActivity.class);
    }

    @Test
    public void scanLoginConfirmsThePcKey_feedbackOpens() throws Exception {
        login("zhangsan", "123456");
        closeHomeDialogs();
        host.tap("btn_scan");
        assertTop(CaptureActivity.class);
        // The server does not know this key, so confirming it is refused with the expired-code
        // message.
        scanned("stale-key");
        host.tap("login_button").waitMs(500);
        assertTrue(host.news().contains("二维码已失效"));
        // cancel_button leaves the scan-login screen so btn_scan can be tapped on the home again.
        host.tap("cancel_button");
        // A valid key is fetched straight from the server over HTTP, the key a PC login would
        // offer.
        String key = new JSONObject(get("/services/public/scan-login/key")).getString("key");
        host.tap("btn_scan");
        scanned(key);
        assertTop(NewScanLoginActivity.class);
        assertEquals("当前登录人 张三", text("service_label"));
        host.tap("login_button").waitMs(500);
        assertTop(NewMainActivity.class);
        // The server now reports the key confirmed by the phone.
        assertTrue(get("/services/public/scan-login?key=" + key).contains("confirmed"));
        host.tap("btn_feedback").waitMs(500);
        assertTop(NewFeedbackActivity.class);
        // The feedback URL carries the tenant id and a mobile flag as query parameters.
        assertEquals("https://app.vendor.example/web/feedback.html?tenant=1&mobile=true",
                host.top().getIntent().getStringExtra("feedback_url"));
        // Drains news so the next check sees only what the tap produces.
        host.news();
        host.tap("btn_contact_wechat");   // no WeChat here: nothing goes out
        assertEquals("", host.news());
        // With the package installed the tap sends openCustomerServiceChat with the feedback URL
        // inside the brackets.
        String news = host.install("com.tencent.mm").tap("btn_contact_wechat").news();
        assertTrue(news, news.contains("to WeChat: openCustomerServiceChat [") && news.contains("feedback.html?tenant=1&mobile=true]"));
    }

    /** The scanner's reply, as the camera would give it. */
    private void scanned(String code) {
        // The capture activity is finished with RESULT_OK and a scanResult extra, so the activity
        // that started it receives the code in its result.
        host.top().setResult(Activity.RESULT_OK, new Intent().putExtra("scanResult", code));
        host.top().finish();
        // settle delivers the result before the caller asserts.
        host.settle();
    }

    private String get(String path) throws Exception {
        // Reads the whole body from the host's server as UTF-8; the try closes the stream, and
        // openStream throws IOException for a status of 400 or more.
        try (InputStream in = new URL("http://127.0.0.1:" + host.server().port() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void offlineStartShowsTheBar_retryClearsIt() {
        login("zhangsan", "123456");
        closeHomeDialogs();
        // Going offline only after a login means the restart below begins with a stored session
        // but no server.
        host.server().offline(true);
        host.restart().waitMs(3000);
        assertTop(NewMainActivity.class);
        assertEquals("网络不可用,点击重试", text("tv_offline"));
        // A retry while still offline keeps the bar and its text.
        host.tap("tv_offline").waitMs(1000);
        assertEquals("网络不可用,点击重试", text("tv_offline"));
        host.server().offline(false);
        host.tap("tv_offline").waitMs(1000);
        // Once the server is back a retry removes the bar, so its id is gone from the screen dump.
        assertFalse(host.screen().contains("tv_offline"));
    }

    @Test
    public void legacyMainTabsAndMyEntries() {
        login("zhangsan", "123456");
        closeHomeDialogs();
        // The legacy main is opened from the top activity with the tenant name it then shows.
        MainActivity.actionStartSingle(host.top(), false, "示范科技有限公司", null);
        host.waitMs(1500);
        assertTop(MainActivity.class);
        assertEquals("示范科技有限公司", text("main_home_tenant"));
        assertEquals("系统通知", text("tv_group_name"));
        host.tap("navigation_my");
        // The My tab masks the phone, keeping its first three and last four digits.
        assertEquals("138****0001", text("tv_phone_content"));
        host.tap("main_my_uploads");
        assertTop(UploadActivity.class);
        host.back().tap("main_my_pass").waitMs(500);
        assertTop(SmsForResetActivity.class);
        host.back().tap("main_check_update");
        assertTop(UpdateActivity.class);
        host.back().tap("main_private_policy");
        assertTop(CommonPageActivity.class);
        host.back().tap("switch_white_slider");
        // Turning the white slider on leaves a non-zero border colour in the slider config read
        // for the top activity.
        assertTrue(SliderConfigManager.getInstance().getConfig(host.top()).mColorBorder != 0);   // white
        host.tap("main_my_exit");
        assertTrue(press("退出登录", DialogInterface.BUTTON_POSITIVE));
        host.waitMs(500);
        assertTop(LoginActivity.class);
    }
}
