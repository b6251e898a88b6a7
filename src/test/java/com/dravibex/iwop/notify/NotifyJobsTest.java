/*
 * Drives the app from launch through login to its notification screens and checks the result in
 * two ways: regexes matched against the text dump from host.screen(), and the shared-preference
 * stores read through ctx. JUnit 4 builds a new instance for each test, so each test gets its own
 * AppHost. login() must run first, since groups() starts the group list from whatever activity
 * host.top() returns. The tests cover group summaries, paging and deleting inside a group, reads
 * made while offline, push setup and messages, vendor landings, a missing message and the
 * maintenance notice.
 */
package com.dravibex.iwop.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.activity.MiPushReceiveActivity;
import com.dravibex.iwop.activity.NotifyGroupActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Notifications from the start: groups, a group's messages, details, read state, push. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class NotifyJobsTest {
    private final AppHost host = new AppHost();
    /**
     * The Robolectric application, used only to read the shared-preference files the app writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Consent, password login; the main screen's notices answered: update "不了", maintenance as given. */
    private void login(int maintenanceButton) {
        host.launch();
        until("tv_agree");
        host.tap("tv_agree");
        until("edt_user_name");
        host.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login");
        // The main screen raises two notices one after the other. Each pass waits for a dialog's
        // button panel before answering it.
        for (int i = 0; i < 2; i++) {
            until("buttonPanel");
            String s = host.screen();
            // The title found later in the dump is taken as the dialog in front. With the update
            // title at 100 and the maintenance title at 300, the caller's button is pressed; with
            // no maintenance title, lastIndexOf gives -1 and button 2 answers the update.
            host.dialog(s.lastIndexOf("系统维护通知") > s.lastIndexOf("发现新版本") ? maintenanceButton : 2);
        }
    }

    private void until(String id) {
        // Polls at most 50 times at 200 ms, about 10 s. On timeout it returns without failing, so
        // a view that never appeared shows up as a failure in the next step.
        for (int i = 0; i < 50 && !host.shown(id); i++) {
            host.waitMs(200);
        }
    }

    /** The groups screen, started as the page title bar's notify icon does. */
    private void groups() {
        NotifyGroupActivity.actionStart(host.top());
        host.settle();
    }

    private int rows() {
        // Counts the adapter's items, not the visible children, so rows scrolled out of view still
        // count.
        return ((RecyclerView) host.find("rv_simple")).getAdapter().getItemCount();
    }

    private static void has(String screen, String regex) {
        // find() lets the pattern match anywhere in the dump, and the dump is the failure message.
        // In the patterns, \S+ skips the token between a view id and its quoted text.
        assertTrue(screen, Pattern.compile(regex).matcher(screen).find());
    }

    @Test
    public void groupListShowsNamesLastTitlesTimesAndUnread() {
        login(2);
        groups();
        String s = host.screen();
        // The time is matched as any number before 年前, so the check does not depend on today's
        // date.
        has(s, "\"系统通知\"\\s+tv_time \\S+ \"\\d+年前\"\\s+tv_last_title \\S+ \"五月服务安排\"\\s+view_notify_dot \\S+ \"3\"");
        has(s, "\"预警消息\"\\s+tv_time \\S+ \"\\d+年前\"\\s+tv_last_title \\S+ \"巡检任务即将超时\"\\s+view_notify_dot \\S+ \"2\"");
    }

    @Test
    public void messageListPagesReadsAllReadAndDeletes() {
        // Seeds 42 messages (i from 10 to 51) into group 1202, with msgIds from 10000110 to
        // 10000151. Only number 51 carries a mark.
        for (int i = 10; i < 52; i++) {
            host.server().addSeed("messages", "{\"msgId\":\"100001" + i + "\",\"group\":1202,\"tenantId\":1,"
                    + "\"createdAt\":\"2024-06-01T08:00:00+08:00\",\"articles\":[{\"title\":\"巡检记录" + i + "\""
                    + (i == 51 ? ",\"marks\":[{\"text\":\"超时\",\"color\":\"no-colour\"}]" : "") + "}]}");   // an unreadable mark colour
        }
        login(2);
        groups();
        host.item("rv_simple", 1);
        // The first page holds 40 rows. Scrolling to index 39 loads the rest: 44 = the 42 seeded
        // plus the 2 the group already had.
        assertEquals(40, rows());
        ((RecyclerView) host.find("rv_simple")).scrollToPosition(39);
        host.settle();
        assertEquals(44, rows());

        // Row 0 is the newest, number 51, so its detail must still open despite its mark colour.
        host.item("rv_simple", 0);
        has(host.screen(), "tv_title \\S+ \"巡检记录51\"");
        host.back().back();
        // The badge drops from 44 unread (42 seeded plus 2) to 43 after one message is read.
        has(host.screen(), "\"预警消息\"[^\"]+\"[^\"]+\"\\s+tv_last_title \\S+ \"巡检记录51\"\\s+view_notify_dot \\S+ \"43\"");
        assertTrue(ctx.getSharedPreferences("iwop_notify_read", 0).getAll().isEmpty());

        // Reopening the group starts again from a first page of 40, so one delete leaves 39.
        host.item("rv_simple", 1);
        host.tap("tv_menu_delete");
        assertEquals(39, rows());
        host.tap("tv_right");
        host.back();
        // The negative lookahead after the newline requires that no unread badge line follows the
        // group's last title.
        has(host.screen(), "tv_last_title \\S+ \"巡检记录50\"\\n(?!\\s+view_notify_dot)");
    }

    @Test
    public void readsMadeOfflineAreSentOnTheNextRefresh() {
        login(2);
        groups();
        host.item("rv_simple", 0);
        // The message is opened after the server goes offline, so its read happens without a
        // connection.
        host.server().offline(true);
        host.item("rv_simple", 0);
        has(host.screen(), "tv_title \\S+ \"五月服务安排\"");
        host.back().tap("tv_right").back();
        host.server().offline(false);
        host.back();
        groups();
        // After coming back online and reopening the list, the group row of this message has no
        // badge line under it.
        has(host.screen(), "\"五月服务安排\"\\n(?!\\s+view_notify_dot)");
        assertTrue(ctx.getSharedPreferences("iwop_notify_read", 0).getAll().isEmpty());
        assertFalse(ctx.getSharedPreferences("iwop_notify_group", 0).getAll().keySet().toString().contains("@group"));
    }

    @Test
    public void pushSetUpNotificationAndCustomMessages() throws Exception {
        login(2);
        SharedPreferences umeng = ctx.getSharedPreferences("umeng_push", 0);
        assertEquals(umeng.getString("device_token", "none"), ApplicationIWOP.getInstance().getUmengDeviceId());
        assertEquals("1001", umeng.getString("alias_id", null));
        List<String> tags = new ArrayList<>();
        // The assertion right after this relies on the callback having filled the list by then.
        PushAgent.getInstance(ctx).getTagManager().getTags((ok, list) -> tags.addAll(list));
        assertTrue(tags.toString(), tags.contains("tenant-1") && tags.contains("tenant-2"));

        host.push("{\"display_type\":\"notification\",\"body\":{\"title\":\"东门摄像头离线\",\"after_open\":\"go_custom\","
                + "\"custom\":{\"group\":1202,\"msgId\":\"10000003\",\"tenantId\":1}}}");
        // The push names message 10000003 of group 1202, and opening notification 1 must land on
        // that message's content.
        host.notification(1);
        has(host.screen(), "tv_content \\S+ \"东门入口摄像头已离线10分钟。\"");

        File store = new File("target/stub-server/sls/app-log.log");
        long stored = store.length();
        host.push("{\"display_type\":\"custom\",\"body\":{\"custom\":\"{\\\"type\\\":2}\"}}");
        host.push("{\"display_type\":\"custom\",\"body\":{\"custom\":\"{\\\"type\\\":2}\"}}");
        // Polls at most 50 times at 100 ms for the log file to grow past its size before the two
        // type-2 messages.
        for (int i = 0; i < 50 && store.length() == stored; i++) {
            host.waitMs(100);
        }
        assertTrue(store.length() > stored);

        host.push("{\"display_type\":\"custom\",\"body\":{\"custom\":\"{\\\"type\\\":1}\"}}");
        has(host.screen(), "\"登录信息已失效,请重新登录\"");
        host.dialog(1);
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void vendorLandingOpensTheMessageOfTheBody() {
        login(2);
        // Two backs close every activity, so the vendor landing below starts from no screen at
        // all.
        host.back().back();
        assertEquals(null, host.top());
        host.vendor("{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{\"title\":\"周末系统维护\","
                + "\"after_open\":\"go_custom\",\"custom\":{\"group\":1201,\"msgId\":\"10000002\",\"tenantId\":1}}}");
        until("tv_content");
        has(host.screen(), "tv_title \\S+ \"周末系统维护\"");
        // An empty payload must not leave the landing activity in front.
        host.vendor("{}");
        assertFalse(host.top() instanceof MiPushReceiveActivity);
    }

    @Test
    public void detailsOfAMissingMessageTellTheServerError() {
        login(2);
        // 10000099 is asked for directly, and the detail fetch reports the server's 404 in a
        // toast.
        host.vendor("{\"body\":{\"custom\":{\"msgId\":\"10000099\"}}}");
        has(host.news(), "toast: 获取详情失败,请稍后重试:404");
        host.tap("tv_right");
        has(host.news(), "toast: 消息不存在或已删除");
    }

    @Test
    public void maintenanceNoticeDetailsKeepTheNoticeWithoutDate() {
        // Button 1 on the maintenance notice opens its details screen, which must show the notice
        // text without the date view.
        login(1);
        String s = host.screen();
        has(s, "NoticeDetailsActivity[\\s\\S]+tv_content \\S+ \"本周六22:00至24:00");
        assertFalse(s, s.contains("tv_notify_date_top"));
    }
}
