/*
 * Runs the page's JavaScript jobs for location, maps, sharing, camera, album, audio, images,
 * signing and scanning, and checks what the app answers to the page. A test opens a home app page
 * through page(), calls a job with h.js, which returns a callback id, drives any native screen the
 * job opens, and reply() then polls news for the triggerSuccess or triggerFail call with that id.
 * Native graphics mode gives real bitmaps, so photos, watermarks, thumbnails and signatures are
 * checked pixel by pixel, and HostCameraShadow feeds the camera. mNews keeps every record read so
 * far, since news() hands each record out only once.
 */
package com.dravibex.iwop.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.HostCameraShadow;
import com.dravibex.iwop.host.RecordingWebViewShadow;
import com.dravibex.iwop.utils.FileHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Camera, album, audio, image, location, route, share, scan and signature jobs, from a home app page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebViewShadow.class, HostCameraShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
    private final AppHost h = new AppHost();
    private final Context mApp = RuntimeEnvironment.getApplication();
    // Records read while waiting for one reply stay here, so a later reply or event search still
    // finds them.
    private String mNews = "";

    /** Logs zhangsan in, closes the notices and opens the first home app's page. */
    private void page() {
        h.launch().tap("tv_agree").waitMs(2200);
        h.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login").waitMs(1500);
        h.dialog(2).dialog(2).item("flex_apps", 0).waitMs(1000);
        // Drains what the login produced, so replies are searched only among the page's own
        // records.
        h.news();
    }

    /** The page's answer to callback id (waiting up to 4 s): the payload of a success, or "FAIL ..." */
    private String reply(String id) {
        // The success pattern's payload is optional, so a call with none leaves group 1 null and
        // String.valueOf makes it "null", which is why jobs without a result are asserted as
        // "null"; the fail pattern keeps everything after the id, commas and quotes included.
        Pattern ok = Pattern.compile("triggerSuccess\\('" + id + "'(?:, (.*))?\\)\n"), no = Pattern.compile("triggerFail\\('" + id + "'(.*)\\)\n");
        // 40 rounds of 100 ms make the 4 s limit; each round appends fresh news before searching.
        for (int i = 0; i < 40; i++) {
            mNews += h.news();
            Matcher m = ok.matcher(mNews), f = no.matcher(mNews);
            // Each search runs over all of mNews from the start, so records read by an earlier
            // reply are still matched.
            if (m.find()) {
                // JSON escapes slashes as \/, so they are undone for paths and URLs to compare as
                // plain text.
                return String.valueOf(m.group(1)).replace("\\/", "/");
            } else if (f.find()) {
                // For triggerFail('3', 'ERR_X', [..]) this gives "FAIL, 'ERR_X', [..]", the
                // leading comma coming from the captured group.
                return "FAIL" + f.group(1);
            }
            h.waitMs(100);
        }
        // The message carries all news read, showing what came back instead.
        throw new AssertionError(id + ": " + mNews);
    }

    private static String first(String regex, String s) {
        // Returns group 1 of the first match and fails the test, printing s, when nothing matches.
        Matcher m = Pattern.compile(regex).matcher(s);
        assertTrue(s, m.find());
        return m.group(1);
    }

    /** A 1200x900 JPEG in the app's temp files. */
    private static String tempPhoto() throws Exception {
        File f = new File(FileHandler.getTempPath(), "site.jpg");
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return "iwop://temp/site.jpg";
    }

    private static Bitmap photo() {
        // A uniform 1200 by 900 image; getImageInfo and the album test check these exact sizes.
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        return b;
    }

    private static Bitmap decode(String iwopPath) throws Exception {
        byte[] b = Files.readAllBytes(new File(FileHandler.fixUrlToPath(iwopPath)).toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** The camera screen in front shows its preview, aimed at a grey scene. */
    private void cameraOpen() throws Exception {
        // The wait lets the camera activity come to the front before its preview is fed.
        h.waitMs(800);
        h.camera(null);
    }

    private static boolean mp3(String iwopPath) throws Exception {
        byte[] b = Files.readAllBytes(new File(FileHandler.fixUrlToPath(iwopPath)).toPath());
        // Checks an MP3 frame sync, a first byte of 0xFF and the top three bits of the second set,
        // plus more than 1000 bytes so an empty or header-only file fails.
        return b.length > 1000 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0;
    }

    @Test
    public void getLocation() {
        page();
        // Sets the device fix that the location job reads.
        h.location(39.9042, 116.4074);
        // Without a type the coordinates come back as set, with zero speed, accuracy and altitude.
        assertEquals("{\"latitude\":39.9042,\"longitude\":116.4074,\"speed\":0,\"accuracy\":0,\"altitude\":0,\"verticalAccuracy\":0,\"horizontalAccuracy\":0}",
                reply(h.js("getLocation", "{}")));
        // gcj02 shifts the point into the GCJ-02 system, about 39.905 and 116.413 here; only those
        // prefixes are checked since later digits are not pinned down.
        String gcj = reply(h.js("getLocation", "{\"type\":\"gcj02\"}"));
        assertTrue(gcj, gcj.startsWith("{\"latitude\":39.905") && gcj.contains("\"longitude\":116.413"));
    }

    @Test
    public void openRoutePlanning() {
        page();
        // Two map packages are installed with their URI schemes; the chooser lists only those,
        // which the missing third name confirms.
        h.install("com.autonavi.minimap", "amapuri").install("com.tencent.map", "qqmap");
        String id = h.js("openRoutePlanning", "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"天安门\"}");
        String screen = h.screen();
        assertTrue(screen, screen.contains("高德地图") && screen.contains("腾讯地图") && !screen.contains("百度地图"));
        // Item 1 picks the second listed app; the job answers with no payload and the intent to
        // that app is recorded.
        h.item("l_layout_box", 1);
        assertEquals("null", reply(id));
        assertTrue(mNews, mNews.contains("intent to another app") && mNews.contains("map"));
    }

    @Test
    public void showShareModal() {
        page();
        h.install("com.tencent.mm");
        // With WeChat installed, a share with title, text and URL succeeds with no payload.
        String id = h.js("showShareModal", "{\"title\":\"日报\",\"text\":\"今日巡检\",\"url\":\"https://app.vendor.example/web/demo/index.html\"}");
        h.tap("iv_share_wechat");
        assertEquals("null", reply(id));
        // A share of text alone through iv_share_qq is refused with ERR_SYSTEM_ERROR and a
        // message.
        id = h.js("showShareModal", "{\"text\":\"今日巡检\"}");
        h.tap("iv_share_qq");
        assertEquals("FAIL, 'ERR_SYSTEM_ERROR', [\"暂不支持QQ文本分享\"]", reply(id));
    }

    // A 400 by 200 template with three empty text slots, time in red, location in green and
    // weather in blue, so each can be counted by colour in the photo.
    static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 400 200'><rect width='400' height='200' fill='#ffffff'/>"
            + "<text id='time' x='5' y='50' font-size='40' fill='#ff0000'></text><text id='location' x='5' y='110' font-size='40' fill='#00ff00'></text>"
            + "<text id='weather' x='5' y='170' font-size='40' fill='#0000ff'></text></svg>";

    /** V1: a watermark with time, location and weather, a burst of two, the second at high quality. */
    @Test
    public void cameraV1() throws Exception {
        page();
        h.location(39.9042, 116.4074);
        // count 2 allows a burst of two photos; watermark id 7 carries the SVG above.
        String id = h.js("chooseImage", new JSONObject().put("sourceType", new JSONArray().put("camera")).put("count", 2)
                .put("watermarks", new JSONArray().put(new JSONObject().put("id", 7).put("svg", SVG))).toString());
        cameraOpen();
        // Opens the watermark chooser, takes item 1 and confirms before either shot is taken.
        h.tap("layout_watermark_choose").item("rv_simple", 1).tap("btn_watermark_confirm");
        h.press("view_shutter", 0).waitMs(1000);
        ViewGroup content = h.top().findViewById(android.R.id.content);
        ((View) ReflectionHelpers.getField(content.getChildAt(0), "mPicQuality")).performClick();   // a view without id
        h.press("view_shutter", 0).waitMs(1000);
        h.tap("tv_camera_confirm");
        // Each tempFiles entry gives a path and a size, and the size must equal the file's length
        // on disk.
        JSONArray files = new JSONObject(reply(id)).getJSONArray("tempFiles");
        assertEquals(2, files.length());
        for (int k = 0; k < 2; k++) {
            String path = files.getJSONObject(k).getString("path");
            assertEquals(new File(FileHandler.fixUrlToPath(path)).length(), files.getJSONObject(k).getLong("size"));
            byte[] jpeg = Files.readAllBytes(new File(FileHandler.fixUrlToPath(path)).toPath());
            int starts = 0;
            for (int i = 0; i + 2 < jpeg.length; i++) {
                // Counts the bytes FF D8 FF; an embedded thumbnail would add a second start and
                // fail this too.
                starts += (jpeg[i] & 0xFF) == 0xFF && (jpeg[i + 1] & 0xFF) == 0xD8 && (jpeg[i + 2] & 0xFF) == 0xFF ? 1 : 0;
            }
            assertEquals(1, starts);   // one image per file
            Bitmap b = decode(path);
            int[] rgb = new int[3];
            for (int y = 0; y < b.getHeight(); y++) {
                for (int x = 0; x < b.getWidth(); x++) {
                    int px = b.getPixel(x, y);
                    for (int c = 0; c < 3; c++) {
                        // Channel c counts pixels strong in it and weak in the next: c=0 needs red
                        // over 180 with green under 90, c=1 green over 180 with blue under 90, c=2
                        // blue over 180 with red under 90; for c=0 the shifts are 16 and 8.
                        rgb[c] += (px >> (16 - 8 * c) & 255) > 180 && (px >> (16 - 8 * ((c + 1) % 3)) & 255) < 90 ? 1 : 0;
                    }
                }
            }
            // The blue weather line is held to a lower count than the other two.
            assertTrue(Arrays.toString(rgb), rgb[0] > 50 && rgb[1] > 50 && rgb[2] > 10);   // time, location, weather drawn
        }
    }

    // Album and template endpoints on the host's server with the pages that show them; cameraV2
    // passes them as they are, and setCameraTemplate adds an update URL.
    static final String TEMPLATES = "{\"albumUrl\":\"/pp/task/services/albums\",\"templateAlbumUrl\":\"/pp/task/services/templates\","
            + "\"albumPageUrl\":\"/web/camera.html\",\"templateAlbumPageUrl\":\"/web/camera.html?view=templates\"}";

    /** V2: a template from the stand-in's list, a photo, its preview, inserted, back to the page. */
    @Test
    public void cameraV2() throws Exception {
        page();
        String id = h.js("chooseImage", "{\"sourceType\":[\"camera\"],\"templates\":" + TEMPLATES + "}");
        cameraOpen();
        // tv_camera_module opens the template list, and item 1 takes the second template.
        h.tap("tv_camera_module").waitMs(1000).item("rv_simple", 1).waitMs(1000);
        h.press("view_shutter", 0).waitMs(1500);
        // With templates given, the confirm button reads 插入.
        assertEquals("插入", ((TextView) h.find("image_items_ok")).getText().toString());
        // back leaves the camera after inserting, and only then does the job answer.
        h.tap("image_items_ok").waitMs(500).back();
        JSONArray paths = new JSONObject(reply(id)).getJSONArray("tempFilePaths");
        assertEquals(1, paths.length());
        assertTrue(decode(paths.getString(0)).getWidth() > 0);
    }

    /** The template library page opened from the wheel sets the open camera's template; the photo goes to a cloud album. */
    @Test
    public void setCameraTemplate() throws Exception {
        page();
        // replace swaps every } in TEMPLATES, which holds just the closing one, so the update URL
        // lands inside the templates object and the extra } closes the outer object.
        String id = h.js("chooseImage", "{\"sourceType\":[\"camera\"],\"templates\":" + TEMPLATES.replace("}", ",\"updateAlbumUrl\":\"/pp/task/services/albums/attachments\"}}"));
        cameraOpen();
        // A horizontal swipe at mid height from 80% to 20% of the wheel's width reaches the entry
        // that opens the template library page.
        h.press("tv_wheel_view", 0, 0.8f, 0.5f, 0.2f, 0.5f).waitMs(1500);
        assertTrue(h.top() instanceof PageActivity);
        String img = "https://app.vendor.example/web/templates/2-frame.png";
        // The library page calls setCameraTemplate, and the camera below takes the frame image,
        // read back from jcameraview's mLocalImgUrl.
        String set = h.js("setCameraTemplate", "{\"imgUrl\":\"" + img + "\",\"outlineImgUrl\":\"https://app.vendor.example/web/templates/2-outline.png\"}");
        assertEquals("null", reply(set));
        h.waitMs(1000);
        assertEquals(img, ReflectionHelpers.getField(h.find("jcameraview"), "mLocalImgUrl"));
        // switch_isUse under album_setting is turned on so the photo goes to the cloud album.
        h.tap("album_setting").waitMs(800).tap("switch_isUse").back();
        h.press("view_shutter", 0).waitMs(1500);
        h.tap("image_items_ok").waitMs(2000);
        assertTrue(h.news().contains("toast: 保存成功"));
        try (Cursor c = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());   // a cloud album's photo is not copied to the phone's album
        }
        h.back();
        // Leaving the camera without inserting ends the job as cancelled, though the photo was
        // saved to the album.
        assertEquals("FAIL, 'ERR_COMMAND_CANCEL'", reply(id));
    }

    @Test
    public void chooseImageFromAlbum() throws Exception {
        page();
        ContentResolver cr = mApp.getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "site.jpg");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // A real album entry is put into MediaStore so the picker has one image to show.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = cr.openOutputStream(uri)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        String id = h.js("chooseImage", "{\"sourceType\":[\"album\",\"camera\"],\"count\":3}");
        // Item 0 of l_layout_box chooses the album over the camera; the single grid item is
        // selected and confirmed.
        h.item("l_layout_box", 0).waitMs(1000).item("media_grid", 0).tap("choose_ok_btn").waitMs(1000);
        JSONArray paths = new JSONObject(reply(id)).getJSONArray("tempFilePaths");
        assertEquals(1, paths.length());
        // A width of 1200 shows the original size was returned, not a scaled copy.
        assertEquals(1200, decode(paths.getString(0)).getWidth());
    }

    @Test
    public void chooseAttachmentsAudio() throws Exception {
        page();
        String id = h.js("chooseAttachments", "{\"sourceType\":[\"audio\"]}");
        // The record button is held 1500 ms, then item 1 of view_send sends the clip.
        h.press("recorder_mediastartview", 1500).item("view_send", 1).waitMs(500);
        JSONObject file = new JSONObject(reply(id)).getJSONArray("tempFiles").getJSONObject(0);
        assertTrue(mp3(file.getString("path")));
        // At 32 kbit/s a second takes 4000 bytes, so 1.5 s is about 6000 and the 32000-byte bound
        // allows eight seconds.
        assertTrue(file.toString(), file.getLong("size") < 32000);   // 32 kbit/s: seconds, as long as the press
    }

    @Test
    public void voice() throws Exception {
        page();
        assertEquals("null", reply(h.js("startRecord", "{}")));
        h.waitMs(1000);
        // stopRecord answers with the clip's localId, whose file is that path plus .mp3.
        String localId = first("\"localId\":\"([^\"]+)\"", reply(h.js("stopRecord", "{}")));
        String path = FileHandler.fixUrlToPath(localId) + ".mp3";
        assertTrue(mp3(path));
        String p = "{\"localId\":\"" + localId + "\"}";
        // Each control answers with no payload; the final playVoice starts the clip again after
        // the stop.
        for (String c : new String[]{"playVoice", "pauseVoice", "stopVoice", "playVoice"}) {
            assertEquals("null", reply(h.js(c, p)));
        }
        // the clip plays as long as its frames last: over the second recorded, then it ends
        String end = "triggerEvent('onVoicePlayEnd', {\"localId\":\"" + localId + "\"}";
        // At 500 ms the one-second clip is still playing, so no end event may be there yet; then
        // up to 50 rounds of 100 ms wait for it.
        h.waitMs(500);
        // Slashes are unescaped so the localId in the event matches the plain one.
        mNews = (mNews + h.news()).replace("\\/", "/");
        assertFalse(mNews, mNews.contains(end));
        for (int i = 0; i < 50 && !mNews.contains(end); i++) {
            h.waitMs(100);
            mNews = (mNews + h.news()).replace("\\/", "/");
        }
        assertTrue(mNews, mNews.contains(end));
        // An unknown localId is refused with ERR_MSG_RES_NOTFOUND.
        assertEquals("FAIL, 'ERR_MSG_RES_NOTFOUND', [\"错误的localId\"]", reply(h.js("pauseVoice", "{\"localId\":\"iwop://resourceid/none\"}")));
    }

    @Test
    public void getImageInfo() throws Exception {
        page();
        // The 120 by 90 thumbnail keeps the 4:3 ratio of the 1200 by 900 photo.
        JSONObject info = new JSONObject(reply(h.js("getImageInfo", "{\"src\":\"" + tempPhoto() + "\",\"thumbnail\":{\"width\":120,\"height\":90}}")));
        assertEquals(1200, info.getInt("width"));
        assertEquals(900, info.getInt("height"));
        // Strips a data URL prefix of any image subtype before Base64 decoding.
        byte[] thumb = Base64.decode(info.getString("dataURL").replaceFirst("^data:image/\\w+;base64,", ""), Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // Only the area is checked, so 90 by 120 would pass too.
        assertEquals(120 * 90, b.getWidth() * b.getHeight());
        // Without a thumbnail the original sizes are still given.
        info = new JSONObject(reply(h.js("getImageInfo", "{\"src\":\"" + tempPhoto() + "\"}")));
        assertEquals(1200, info.getInt("width"));
        assertEquals(900, info.getInt("height"));
    }

    @Test
    public void saveImageToPhotosAlbum() throws Exception {
        page();
        assertEquals("null", reply(h.js("saveImageToPhotosAlbum", "{\"filePath\":\"" + tempPhoto() + "\"}")));
        // The first album row's _size must match the temp file, so the bytes were copied
        // unchanged.
        try (Cursor c = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_size"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(new File(FileHandler.getTempPath(), "site.jpg").length(), c.getLong(0));
        }
    }

    @Test
    public void previewImage() throws Exception {
        page();
        String src = tempPhoto();
        String id = h.js("previewImage", "{\"urls\":[\"" + src + "\"],\"current\":\"" + src + "\"}");
        // The viewer's counter reads 1/1 for a single URL.
        assertTrue(h.screen().contains("\"1/1\""));
        h.back();
        assertEquals("null", reply(id));
    }

    @Test
    public void signUp() throws Exception {
        page();
        String id = h.js("signUp", "{\"portrait\":true}");
        // A 300 ms stroke through three points given as fractions of the pad's width and height.
        h.press("fl_sign", 300, 0.2f, 0.5f, 0.5f, 0.3f, 0.8f, 0.6f).tap("btn_confirm");
        Bitmap b = decode(first("\"tempFilePath\":\"([^\"]+)\"", reply(id)));
        int ink = 0;
        // Samples every second pixel both ways; ink is dark in the blue byte, under 100, and not
        // transparent, alpha over 0.
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                ink += (b.getPixel(x, y) & 0xFF) < 100 && (b.getPixel(x, y) >>> 24) > 0 ? 1 : 0;
            }
        }
        assertTrue(ink > 20);
    }

    @Test
    public void scanCode() throws Exception {
        page();
        String id = h.js("scanCode", "{}");
        // A frame without a code comes first and gets no answer; the second carries the URL, which
        // the job returns as code.
        h.camera(null).camera("https://app.vendor.example/web/demo/index.html?from=巡检点-0042");
        assertEquals("{\"code\":\"https://app.vendor.example/web/demo/index.html?from=巡检点-0042\"}", reply(id));
    }

    /** The server screen reads the server address from a scanned QR code. */
    @Test
    public void serverScreenScan() throws Exception {
        h.launch().tap("tv_agree").waitMs(2200);
        String address = "http://127.0.0.1:" + h.server().port();
        // A tel: URI holds no server address, so it is refused with a toast.
        h.tap("btn_set_private_cloud").tap("switch_is_mod_server").tap("btn_scan_edit_mod_server").camera("tel:10086");
        assertTrue(h.news().contains("toast: 二维码中未识别到有效的服务器地址"));
        // The address is taken from the from parameter of the scanned URL.
        h.tap("btn_scan_edit_mod_server").camera("https://app.vendor.example/web/?from=" + address);
        assertTrue(h.screen().contains("确认设置连接服务器"));
        // dialog(1) confirms the server setting.
        h.dialog(1);
        assertEquals(address, ((TextInputLayout) h.find("input_server")).getEditText().getText().toString());
        // An http address leaves the https switch off.
        assertFalse(((android.widget.Checkable) h.find("switch_is_https")).isChecked());
    }
}
