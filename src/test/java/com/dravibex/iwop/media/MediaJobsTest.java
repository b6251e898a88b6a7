package com.dravibex.iwop.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.HostCameraShadow;
import com.dravibex.iwop.host.RecordingWebViewShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The bridge's location, route planning and share jobs, from a home app page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebViewShadow.class, HostCameraShadow.class})
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    /** Logs zhangsan in, closes the notices and opens the first home app's page. */
    static AppHost page() {
        AppHost h = new AppHost().launch();
        until(h, () -> shown(h, "tv_agree"));
        h.tap("tv_agree");
        until(h, () -> shown(h, "edt_user_name"));
        h.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login");
        until(h, () -> shown(h, "flex_apps") && ((ViewGroup) h.find("flex_apps")).getChildCount() > 0);
        h.item("flex_apps", 0);
        while (shown(h, "button2")) {
            h.dialog(2);
        }
        h.news();
        return h;
    }

    static boolean shown(AppHost h, String id) {
        try {
            h.find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static void until(AppHost h, BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            h.waitMs(100);
        }
    }

    /** The payload the page got for a callback, or "FAIL ..." */
    static String reply(String news, String id) {
        Matcher m = Pattern.compile("triggerSuccess\\('" + id + "'(?:, (.*))?\\)").matcher(news);
        if (m.find()) {
            return String.valueOf(m.group(1));
        }
        m = Pattern.compile("triggerFail\\('" + id + "'(.*)\\)").matcher(news);
        return m.find() ? "FAIL" + m.group(1) : null;
    }

    @Test
    public void getLocation() {
        AppHost h = page();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        String wgs = h.js("getLocation", "{}");
        String gcj = h.js("getLocation", "{\"type\":\"gcj02\"}");
        String news = h.news();
        System.out.println(news);
    }

    @Test
    public void openRoutePlanning() {
        AppHost h = page();
        for (String scheme : new String[]{"amapuri://route/plan/", "qqmap://map/routeplan"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new android.content.pm.ActivityInfo();
            ri.activityInfo.packageName = scheme.startsWith("amap") ? "com.autonavi.minimap" : "com.tencent.map";
            ri.activityInfo.name = ri.activityInfo.packageName + ".Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), ri);
        }
        String id = h.js("openRoutePlanning", "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"天安门\"}");
        System.out.println(h.screen());
        h.item("l_layout_box", 1);
        System.out.println(h.news());
    }

    @Test
    public void showShareModal() {
        AppHost h = page();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        String id = h.js("showShareModal", "{\"title\":\"日报\",\"text\":\"今日巡检\",\"url\":\"https://app.vendor.example/web/demo/index.html\"}");
        System.out.println(h.screen());
        h.tap("iv_share_wechat");
        System.out.println(h.news());
        String qq = h.js("showShareModal", "{\"text\":\"今日巡检\"}");
        h.tap("iv_share_qq");
        System.out.println(h.news());
        ShadowLog.getLogsForTag("iwop").forEach(l -> { if (l.msg.contains("分享")) System.out.println("LOG " + l.msg); });
    }

    static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 400 200'>"
            + "<rect width='400' height='200' fill='#ffffff'/>"
            + "<text id='time' x='5' y='50' font-size='40' fill='#ff0000'></text>"
            + "<text id='location' x='5' y='110' font-size='40' fill='#00ff00'></text>"
            + "<text id='weather' x='5' y='170' font-size='40' fill='#0000ff'></text></svg>";

    /** A grey 640x480 NV21 frame, the stand-in camera's preview size. */
    static byte[] frame() {
        byte[] f = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(f, 0, 640 * 480, (byte) 100);
        java.util.Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        return f;
    }

    static android.graphics.Bitmap decode(java.io.File f) throws java.io.IOException {
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        return android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    static android.hardware.Camera camera() {
        return org.robolectric.util.ReflectionHelpers.getField(com.dravibex.iwop.Camera.CameraInterface.getInstance(), "mCamera");
    }

    @Test
    public void cameraV1() throws Exception {
        AppHost h = page();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        org.json.JSONObject p = new org.json.JSONObject().put("sourceType", new org.json.JSONArray().put("camera")).put("count", 2)
                .put("watermarks", new org.json.JSONArray().put(new org.json.JSONObject().put("id", 7).put("svg", SVG)));
        String id = h.js("chooseImage", p.toString());
        h.waitMs(500);
        System.out.println(h.screen());
        h.surfaces();
        h.waitMs(300);
        System.out.println("camera " + camera());
        shadowOf(camera()).invokePreviewCallback(frame());
        h.tap("layout_watermark_choose").item("rv_simple", 1).tap("btn_watermark_confirm");
        h.press("view_shutter", 0);
        h.waitMs(1000);
        android.view.View cv = h.top().findViewById(android.R.id.content);
        System.out.println("content " + cv + " " + ((ViewGroup) cv).getChildAt(0));
        ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(((ViewGroup) cv).getChildAt(0), "mPicQuality")).performClick();
        h.press("view_shutter", 0);
        h.waitMs(1000);
        h.press("view_shutter", 0);
        h.waitMs(1000);
        System.out.println(h.screen());
        h.tap("tv_camera_confirm");
        h.waitMs(500);
        String news = h.screen();
        System.out.println(news);
        Matcher m = Pattern.compile("temp\\\\/(picture_\\d+\\.jpg)").matcher(news);
        m.find();
        for (int k = 0; k < 2; k++) {
        java.io.File f = new java.io.File(com.dravibex.iwop.utils.FileHandler.getTempPath(), m.group(1));
        android.graphics.Bitmap b = decode(f);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/j13photo" + k + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("photo " + f + " " + f.length() + " " + b.getWidth() + "x" + b.getHeight());
        int[] c = new int[4];
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) {
            int px = b.getPixel(x, y), r = (px >> 16) & 255, g = (px >> 8) & 255, bl = px & 255;
            if (r > 180 && g < 90 && bl < 90) c[0]++;
            if (g > 180 && r < 90 && bl < 90) c[1]++;
            if (bl > 180 && r < 90 && g < 90) c[2]++;
            if (r > 230 && g > 230 && bl > 230) c[3]++;
        }
        System.out.println("colours " + java.util.Arrays.toString(c));
        m.find();
        }
    }

    static final String TEMPLATES = "{\"albumUrl\":\"/pp/task/services/albums\",\"templateAlbumUrl\":\"/pp/task/services/templates\","
            + "\"albumPageUrl\":\"/web/camera.html\",\"templateAlbumPageUrl\":\"/web/camera.html?view=templates\"";

    @Test
    public void cameraV2() throws Exception {
        AppHost h = page();
        String id = h.js("chooseImage", "{\"sourceType\":[\"camera\"],\"templates\":" + TEMPLATES + "}}");
        h.waitMs(1000);
        h.surfaces();
        h.waitMs(300);
        shadowOf(camera()).invokePreviewCallback(frame());
        System.out.println(h.screen());
        h.tap("tv_camera_module");
        h.waitMs(1000);
        System.out.println(h.screen());
        h.item("rv_simple", 1);
        h.waitMs(1000);
        System.out.println(h.screen());
        h.press("view_shutter", 0);
        h.waitMs(1500);
        System.out.println(h.screen());
        h.tap("image_items_ok");
        h.waitMs(500);
        System.out.println(h.screen());
        h.back();
        System.out.println(h.screen());
    }

    @Test
    public void setCameraTemplate() throws Exception {
        AppHost h = page();
        h.js("chooseImage", "{\"sourceType\":[\"camera\"],\"templates\":" + TEMPLATES + ",\"updateAlbumUrl\":\"/pp/task/services/albums/attachments\"}}");
        h.waitMs(1000);
        h.surfaces();
        h.waitMs(300);
        shadowOf(camera()).invokePreviewCallback(frame());
        System.out.println(h.screen());
        h.press("tv_wheel_view", 0, 0.8f, 0.5f, 0.2f, 0.5f);
        h.waitMs(1500);
        System.out.println(h.screen());
        String id = h.js("setCameraTemplate", "{\"imgUrl\":\"https://app.vendor.example/web/templates/2-frame.png\",\"outlineImgUrl\":\"https://app.vendor.example/web/templates/2-outline.png\"}");
        h.waitMs(1000);
        System.out.println(h.screen());
        h.tap("album_setting");
        h.waitMs(800);
        System.out.println(h.screen());
        h.tap("switch_isUse");
        h.back();
        System.out.println(h.screen());
        h.press("view_shutter", 0);
        h.waitMs(1500);
        System.out.println(h.screen());
        h.tap("image_items_ok");
        h.waitMs(2000);
        System.out.println(h.screen());
        h.back();
        System.out.println(h.screen());
    }

    /** A JPEG put in the device's gallery, as a camera app does; returns its name. */
    static String galleryPhoto() throws Exception {
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "site.jpg");
        v.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1200, 900, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (java.io.OutputStream out = cr.openOutputStream(uri)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        try (android.database.Cursor c = cr.query(uri, new String[]{"_data", "_size"}, null, null, null)) {
            c.moveToFirst();
            System.out.println("gallery " + c.getString(0) + " " + c.getString(1));
            return c.getString(0);
        }
    }

    @Test
    public void chooseImageAlbum() throws Exception {
        AppHost h = page();
        galleryPhoto();
        String id = h.js("chooseImage", "{\"sourceType\":[\"album\",\"camera\"],\"count\":3}");
        System.out.println(h.screen());
        h.item("l_layout_box", 0);
        h.waitMs(1000);
        System.out.println(h.screen());
        h.item("media_grid", 0);
        System.out.println(h.screen());
        h.tap("choose_ok_btn");
        h.waitMs(1000);
        System.out.println(h.screen());
    }

    /** The device's microphone hears a 440 Hz tone, in real time. */
    static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            long mSample;

            @Override
            public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++, mSample++) {
                    pcm[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample / 44100));
                }
                return size;
            }
        });
    }

    @Test
    public void recordAudio() throws Exception {
        AppHost h = page();
        microphone();
        String id = h.js("chooseAttachments", "{\"sourceType\":[\"audio\"]}");
        System.out.println(h.screen());
        h.press("recorder_mediastartview", 1500);
        System.out.println(h.screen());
        h.item("view_send", 1);
        h.waitMs(500);
        System.out.println(h.screen());
    }

    @Test
    public void voice() throws Exception {
        AppHost h = page();
        microphone();
        String start = h.js("startRecord", "{}");
        h.waitMs(1000);
        String stop = h.js("stopRecord", "{}");
        String news = h.news();
        System.out.println(news);
        Matcher m = Pattern.compile("\"localId\":\"([^\"]+)\"").matcher(news);
        m.find();
        String localId = m.group(1).replace("\\/", "/");
        String path = com.dravibex.iwop.utils.FileHandler.fixUrlToPath(localId) + ".mp3";
        java.io.File f = new java.io.File(path);
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(f.toPath()), 4);
        System.out.println("mp3 " + f + " " + f.length() + " " + java.util.Arrays.toString(head));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        String p = "{\"localId\":\"" + localId + "\"}";
        h.js("playVoice", p);
        h.js("pauseVoice", p);
        h.js("stopVoice", p);
        h.js("playVoice", p);
        h.waitMs(1500);
        h.js("pauseVoice", "{\"localId\":\"iwop://resourceid/none\"}");
        System.out.println(h.news());
    }

    /** A 1200x900 JPEG in the app's temp files; returns its iwop:// path. */
    static String tempPhoto() throws Exception {
        java.io.File f = new java.io.File(com.dravibex.iwop.utils.FileHandler.getTempPath(), "site.jpg");
        f.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1200, 900, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (java.io.OutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        return "iwop://temp/site.jpg";
    }

    /** A preview frame showing a QR code of text. */
    static byte[] qrFrame(String text) throws Exception {
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        byte[] f = frame();
        for (int y = 0; y < 480; y++) for (int x = 0; x < 640; x++) {
            int qx = x - 170, qy = y - 90;
            boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
            f[y * 640 + x] = (byte) (dark ? 0 : 255);
        }
        return f;
    }

    @Test
    public void misc() throws Exception {
        AppHost h = page();
        String src = tempPhoto();
        h.js("getImageInfo", "{\"src\":\"" + src + "\",\"thumbnail\":{\"width\":120,\"height\":90}}");
        h.waitMs(1000);
        System.out.println(h.news().replaceAll("base64,[^\"]{40}[^\"]*", "base64,..."));
        h.js("saveImageToPhotosAlbum", "{\"filePath\":\"" + src + "\"}");
        h.waitMs(500);
        System.out.println(h.news());
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size", "mime_type"}, null, null, null)) {
            while (c.moveToNext()) System.out.println("store " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        h.js("previewImage", "{\"urls\":[\"" + src + "\"],\"current\":\"" + src + "\"}");
        System.out.println(h.screen());
        h.back();
        System.out.println(h.news());
        h.js("signUp", "{\"portrait\":true}");
        System.out.println(h.screen());
        h.press("fl_sign", 300, 0.2f, 0.5f, 0.5f, 0.3f, 0.8f, 0.6f);
        h.tap("btn_confirm");
        String sn = h.news();
        System.out.println(sn);
        Matcher sm = Pattern.compile("tempFilePath\":\"([^\"]+)\"").matcher(sn);
        sm.find();
        h.js("saveImageToPhotosAlbum", "{\"filePath\":\"" + sm.group(1).replace("\\/", "/") + "\"}");
        System.out.println(h.news());
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size", "mime_type"}, null, null, null)) {
            while (c.moveToNext()) System.out.println("store2 " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        h.js("scanCode", "{}");
        h.surfaces();
        System.out.println(h.screen());
        android.hardware.Camera cam = org.robolectric.util.ReflectionHelpers.getField(h.top(), "mCamera");
        shadowOf(cam).invokePreviewCallback(frame());
        shadowOf(cam).invokePreviewCallback(qrFrame("https://app.vendor.example/web/demo/index.html?from=scan"));
        h.waitMs(300);
        System.out.println(h.screen());
    }
}
