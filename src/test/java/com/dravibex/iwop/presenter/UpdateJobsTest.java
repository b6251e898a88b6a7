/*
 * Tests the update flow: the settings update screen (check, download, install intent, web page,
 * refused archive, no new version, cancel) and the home prompt, which is timed by the stored
 * notice time. setUp takes the package manager, used to register a store activity, and the
 * download target file. updateScreen() logs in, closes dialogs while the screen dump still shows
 * one, and opens settings item 4. The assertions read texts of views by id through text().
 */
package com.dravibex.iwop.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** App update: the update screen of the settings (UpdatePresenter against the stand-in) and the home prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class UpdateJobsTest {

    private AppHost host;
    private PackageManager mPm;
    private File mApk;

    @Before
    public void setUp() {
        host = new AppHost();
        mPm = RuntimeEnvironment.getApplication().getPackageManager();
        // The download target. Its length and existence show whether an archive was kept, and the
        // install intent's content URI ends in download/iwop.apk.
        mApk = new File(Environment.getExternalStorageDirectory(), "iwop/iwop.apk");
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Logs in; the home screen is in front with its dialogs. */
    private void login() {
        host.launch().tap("tv_agree");
        host.waitMs(2500);
        host.type("edt_user_name", "zhangsan");
        host.type("edt_user_pwd", "123456");
        host.tap("btn_account_login").waitMs(3000);
    }

    /** Logs in, closes the home dialogs and opens 设置 › 检查更新. */
    private void updateScreen() {
        login();
        // Each back closes one dialog, and the loop ends once the dump has no dialog marker left.
        while (host.screen().contains("-- dialog")) {
            host.back();
        }
        host.tap("btn_setting").item("listview", 4);
    }

    @Test
    public void updateFromSettings() throws Exception {
        updateScreen();
        assertEquals("发现新版本: 2.1.0", text("tv_new_v_title"));
        assertTrue(text("tv_new_v_content").contains("新增消息分组"));
        host.news();
        // After about 1.5 s the download is finished: the button offers install, the progress is
        // 100 and the file is not empty.
        host.tap("btn_state_go").waitMs(1500);
        assertEquals("安装", text("btn_state_go"));
        assertEquals(100, ((ProgressBar) host.find("progress")).getProgress());
        assertTrue(mApk.length() > 0);
        String news = host.news();
        assertTrue(news, news.contains("intent to another app") && news.contains("typ=application/vnd.android.package-archive")
                && news.contains("content://com.dravibex.iwop.file.provider/download/iwop.apk"));
        host.tap("btn_web_update");
        news = host.news();
        // The page address is the last space-separated token of the news text, and it must answer
        // HTTP 200.
        String page = news.substring(news.lastIndexOf(' ')).trim();
        assertEquals("https://app.vendor.example/public/app/iwop/index.html", page);
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
    }

    /** An archive signed by another key is deleted, not installed. */
    @Test
    public void foreignArchiveRefused() {
        // The archive served for download carries a different signature, so after downloading it
        // is deleted and no install intent is sent.
        host.signed("0c0d");
        updateScreen();
        host.news();
        host.tap("btn_state_go").waitMs(1500);
        assertEquals("下载安装包失败,请重试", text("tv_update_msg"));
        assertEquals("重新下载", text("btn_state_go"));
        assertFalse(mApk.exists());
        assertFalse(host.news().contains("intent to another app"));
    }

    @Test
    public void noNewVersion() {
        ((Map<String, Object>) host.server().data().get("update")).put("build", 84L);
        updateScreen();
        assertEquals("当前版本为最新", text("tv_new_v_title"));
        // checking again shows its status until the answer comes
        host.find("btn_state_go").performClick();
        assertEquals("正在检查新版本...", text("tv_update_msg"));
        host.settle();
        assertEquals("重新检查", text("btn_state_go"));
        assertEquals("", text("tv_update_msg"));
    }

    @Test
    public void cancelDuringDownload() throws Exception {
        updateScreen();
        host.news();
        host.find("btn_state_go").performClick();
        // the first slices arrive; the rest would take most of a second
        for (int i = 0; i < 150 && !text("btn_state_go").equals("取消"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Progress below 100 shows the cancel below lands mid-download.
        assertTrue(((ProgressBar) host.find("progress")).getProgress() < 100);
        host.find("btn_state_go").performClick();
        host.waitMs(1200);
        assertEquals("立即更新", text("btn_state_go"));
        assertEquals(View.GONE, host.top().findViewById(R.id.progress).getVisibility());
        assertFalse(host.news().contains("intent to another app"));
    }

    /** The home screen asks again once 12 hours have passed; with a store installed, 去更新 opens it. */
    @Test
    public void homePromptToStore() throws Exception {
        // Registers an activity that resolves market: VIEW intents, so a store app is found on the
        // device.
        ComponentName store = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.Details");
        shadowOf(mPm).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(mPm).addIntentFilterForActivity(store, filter);
        // 13 h = 46,800,000 ms ago, past the 12 h gap, so login shows the prompt.
        AppSettingManager.getInstance().saveUpdateNoticeTime(System.currentTimeMillis() - 13 * 3600000L);
        login();
        assertTrue(host.screen().contains("发现新版本:2.1.0"));
        host.dialog(1);
        String news = host.news();
        assertTrue(news, news.contains("market://details?id=com.dravibex.iwop") && news.contains("pkg=com.huawei.appmarket"));
    }

    @Test
    public void noHomePromptWithin12Hours() {
        // 11 h ago is within 12 h, so no prompt appears.
        AppSettingManager.getInstance().saveUpdateNoticeTime(System.currentTimeMillis() - 11 * 3600000L);
        login();
        assertFalse(host.screen().contains("发现新版本"));
    }
}
