/*
 * Drives the app under Robolectric through AppHost to check the upload commands a web page can
 * call: one file upload, voice upload, and the upload task queue with its settings screen. Each
 * test starts with openApp, which logs in, opens the first home app and writes a.txt into the temp
 * folder. call sends a bridge command with host.js, then polls host.news for the page's trigger
 * line with that callback id, and json parses an "ok" reply. fetch and postedTasks then read the
 * results back from the server. sNews is static and rewritten by every call, so a test reads it
 * right after the call it checks.
 */
package com.dravibex.iwop.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daldenix.okhttp.OkHttpUtils;
import com.dravibex.iwop.activity.UploadActivity;
import com.dravibex.iwop.handler.UploadTaskContainer;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.dravibex.iwop.utils.FileHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/** Page uploads, voice upload, the offline upload queue and its screen, from a home app page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class UploadJobsTest {
    static final String BASE = "https://app.vendor.example";
    /**
     * An addUploadTask body: data is a JSON string inside the JSON, hence the double escaping, and
     * one attachment, temp a.txt, goes under key photo, which the queue test finds in the posted
     * task's attachments.
     */
    static final String TASK = "{\"url\":\"/services/tasks\",\"data\":\"{\\\"title\\\":\\\"t1\\\"}\","
            + "\"attachments\":[{\"filePath\":\"iwop://temp/a.txt\",\"key\":\"photo\"}]}";
    static String sNews;
    private final AppHost host = new AppHost();

    /** Logs in as zhangsan and opens the first home app (a web page); a.txt waits in its temp folder. */
    static AppHost openApp(AppHost host) throws Exception {
        host.launch().tap("tv_agree").waitMs(2200);
        host.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login").waitMs(1500);
        host.dialog(2).dialog(2).item("flex_apps", 0).waitMs(1000);   // maintenance and update notices closed
        // The 12 bytes of "hello upload" are the size the progress line must report and the
        // content that fetch must return.
        Files.write(new File(FileHandler.getTempPath(), "a.txt").toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        // The result is dropped, so that messages heard during start-up never reach the first
        // call's sNews.
        host.news();
        return host;
    }

    /**
     * Polls at most 40 times, 100 ms apart (about 4 s), then asserts once more, so a condition
     * that turns true on the last wait still passes.
     */
    static void until(AppHost host, BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            host.waitMs(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sends a bridge command, waits for the page's answer and gives it: "ok {json}" or "fail CODE"; sNews keeps all heard. */
    static String call(AppHost host, String command, String params) {
        String cb = host.js(command, params);
        // For triggerFail('cb2', 'ERR_X', ...) group 2 is ERR_X, giving "fail ERR_X"; for
        // triggerSuccess('cb1', {...}) group 3 holds the JSON; for triggerSuccess('cb1') with no
        // arguments the reply is "ok ".
        Pattern p = Pattern.compile("iwop\\.trigger(Success|Fail)\\('" + cb + "'(?:, '(\\w+)'.*|, (.*))?\\)\\n");
        sNews = "";
        // Output is gathered across polls, because the line may arrive split over several news
        // reads.
        for (int i = 0; i < 40; i++) {
            sNews += host.news();
            Matcher m = p.matcher(sNews);
            if (m.find()) {
                return (m.group(1).equals("Success") ? "ok " : "fail ") + (m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : "");
            }
            host.waitMs(100);
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail(command + ": " + sNews);
        return null;
    }

    static JSONObject json(String reply) throws Exception {
        // The reply is the assertion message, so a failure shows its error code.
        assertTrue(reply, reply.startsWith("ok "));
        return new JSONObject(reply.substring(3));
    }

    /** GET through the app's own client (its cookies). */
    static byte[] fetch(String url) throws Exception {
        try (Response r = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, r.code());
            return r.body().bytes();
        }
    }

    static JSONArray postedTasks() throws Exception {
        return new JSONArray(new String(fetch(BASE + "/pp/task/services/tasks"), StandardCharsets.UTF_8));
    }

    @Test
    public void pageFileUploadSignsPutsAndCanBeFetchedBack() throws Exception {
        openApp(host);
        String key = json(call(host, "uploadFile", "{\"filePath\":\"iwop://temp/a.txt\"}")).getString("savedKey");
        // cb1 is the callback id of this first call; 1.000000 is the full fraction and 12 the byte
        // count of a.txt.
        assertTrue(sNews, sNews.contains("iwop.progress('cb1', 1.000000, 12"));
        assertTrue(key, key.startsWith("itask/") && key.endsWith("/a.txt"));
        assertArrayEquals("hello upload".getBytes(StandardCharsets.UTF_8), fetch(BASE + "/fs/objects/" + key));

        host.server().reset();   // the session is gone: no signature
        assertEquals("fail ERR_MSG_UPLOAD_SIGNATURE", call(host, "uploadFile", "{\"filePath\":\"iwop://temp/a.txt\"}"));
    }

    @Test
    public void voiceUploadOfARecording() throws Exception {
        openApp(host);
        File rec = new File(FileHandler.fixResUrlToPath("iwop://resourceid/rec1"));
        rec.getParentFile().mkdirs();
        // Four bytes of data; the fetch below checks that exactly four come back under the
        // returned key.
        Files.write(rec.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x10, 0});
        String key = json(call(host, "uploadVoice", "{\"localId\":\"iwop://resourceid/rec1\",\"product\":\"voice\"}")).getString("serviceId");
        assertTrue(key, key.startsWith("voice/") && key.endsWith("/rec1.mp3"));
        assertEquals(4, fetch(BASE + "/fs/objects/" + key).length);
    }

    @Test
    public void uploadQueueRunsStopsRemovesClears() throws Exception {
        openApp(host);
        assertEquals(1, json(call(host, "addUploadTask", TASK)).getInt("taskId"));
        // The first task gets id 1; index 1 of the counts reaching 1 is the sign that the queue
        // has run it.
        until(host, () -> UploadTaskContainer.getInstance().getTaskCount(true)[1] == 1);
        JSONObject task = json(call(host, "getUploadTaskList", "{}")).getJSONArray("tasks").getJSONObject(0);
        assertEquals(1, task.getInt("state"));
        // attachments comes back as a JSON string, so it is parsed a second time to reach the
        // savedKey.
        String saved = new JSONArray(task.getString("attachments")).getJSONObject(0).getString("savedKey");
        JSONObject posted = postedTasks().getJSONObject(0);
        assertEquals("t1", posted.getJSONObject("data").getString("title"));
        assertEquals(saved, posted.getJSONObject("attachments").getString("photo"));
        assertArrayEquals("hello upload".getBytes(StandardCharsets.UTF_8), fetch(BASE + "/fs/objects/" + saved));

        host.network(false);   // the second task cannot run: it waits
        assertEquals(2, json(call(host, "addUploadTask", TASK)).getInt("taskId"));
        // Gives the queue time to try the offline task; it must still be in state 0, waiting.
        host.waitMs(500);
        assertEquals(0, json(call(host, "getUploadTaskList", "{\"taskIds\":[2]}")).getJSONArray("tasks").getJSONObject(0).getInt("state"));
        // A stopped task reports state 2.
        assertEquals(2, json(call(host, "stopUploadTask", "{\"taskId\":2}")).getJSONObject("task").getInt("state"));
        assertTrue(json(call(host, "removeUploadTask", "{\"taskId\":2}")).getBoolean("isOk"));
        // Task 2 is already gone, so a second removal answers with an error code.
        assertEquals("fail ERR_MSG_REMOVEUPLOADTASK", call(host, "removeUploadTask", "{\"taskId\":2}"));
        assertEquals("ok ", call(host, "clearUploadTask", "{}"));
        assertEquals(0, json(call(host, "getUploadTaskList", "{}")).getJSONArray("tasks").length());
    }

    @Test
    public void waitingTaskStartsWhenTheNetworkComesBack() throws Exception {
        openApp(host);
        host.network(false);
        call(host, "addUploadTask", TASK);
        host.restart().waitMs(2500);   // offline start: no login
        // Index 0 counts the one waiting task, which survived the restart.
        assertEquals(1, UploadTaskContainer.getInstance().getTaskCount(true)[0]);
        host.network(true);   // logs in again, then the queue runs
        until(host, () -> UploadTaskContainer.getInstance().getTaskCount(true)[1] == 1);
        assertEquals(1, postedTasks().length());
    }

    @Test
    public void uploadScreenCountsAndStarts() throws Exception {
        // From the home screen, the second settings item opens the upload screen.
        openApp(host).back().tap("btn_setting").item("listview", 1);
        assertTrue(host.top() instanceof UploadActivity);
        host.tap("switch_is_auto").back().back().item("flex_apps", 0);   // auto upload off: tasks wait
        call(host, "addUploadTask", TASK);
        host.back().tap("btn_setting").item("listview", 1);
        String screen = host.screen();
        // Screen lines read "id class "text""; one task waits, none is uploaded, and switch_is_3G
        // must not be shown here.
        assertTrue(screen, screen.contains("tv_to_up_count AppCompatTextView \"1\"") && screen.contains("tv_has_up_count AppCompatTextView \"0\"")
                && !screen.contains("switch_is_3G"));
        host.tap("btn_start_or_pause_update");
        until(host, () -> host.screen().contains("tv_has_up_count AppCompatTextView \"1\""));
        screen = host.screen();
        // Once the queue is empty the button reads 开始上传 (start upload) again.
        assertTrue(screen, screen.contains("tv_to_up_count AppCompatTextView \"0\"") && screen.contains("开始上传"));
    }
}
