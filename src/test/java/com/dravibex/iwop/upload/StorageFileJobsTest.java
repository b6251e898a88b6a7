/*
 * Calls the page's storage and file commands from a home app page through UploadJobsTest helpers.
 * Each call returns "ok " or "fail " followed by the reply, and json() parses the reply. One test
 * stores keys, restarts the app and reads them back. The other downloads, saves, lists and removes
 * files, reads file info, unpacks a zip written here into a bundle, and opens a document through a
 * view intent.
 */
package com.dravibex.iwop.upload;

import static com.dravibex.iwop.upload.UploadJobsTest.BASE;
import static com.dravibex.iwop.upload.UploadJobsTest.call;
import static com.dravibex.iwop.upload.UploadJobsTest.json;
import static com.dravibex.iwop.upload.UploadJobsTest.openApp;
import static com.dravibex.iwop.upload.UploadJobsTest.sNews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The page's key/value storage, files and bundles, from a home app page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class StorageFileJobsTest {
    private final AppHost host = new AppHost();

    @Test
    public void storageOfTheAppIsKeptAcrossANewStart() throws Exception {
        openApp(host);
        // A successful set answers "ok " with an empty payload.
        assertEquals("ok ", call(host, "setStorage", "{\"key\":\"k1\",\"data\":\"v1\"}"));
        call(host, "setStorage", "{\"key\":\"k2\",\"data\":\"v2\"}");
        // Overwriting k1 keeps the key count at 2.
        assertEquals("ok ", call(host, "setStorage", "{\"key\":\"k1\",\"data\":\"v1b\"}"));
        assertEquals(2, json(call(host, "getStorageInfo", "{}")).getJSONArray("keys").length());
        // After the restart, the first item of flex_apps reopens the app page, and k1 must still
        // hold its last value.
        host.restart().waitMs(2500);
        host.item("flex_apps", 0).waitMs(1000);
        assertEquals("v1b", json(call(host, "getStorage", "{\"key\":\"k1\"}")).getString("data"));
        assertEquals("ok ", call(host, "removeStorage", "{\"key\":\"k1\"}"));
        // A removed key is read back as an empty object, not as a failure.
        assertEquals("ok {}", call(host, "getStorage", "{\"key\":\"k1\"}"));
        assertEquals("ok ", call(host, "clearStorage", "{}"));
        assertEquals(0, json(call(host, "getStorageInfo", "{}")).getJSONArray("keys").length());
    }

    @Test
    public void filesAndBundles() throws Exception {
        openApp(host);
        JSONObject got = json(call(host, "downloadFile", "{\"url\":\"" + BASE + "/web/icons/task.png\"}"));
        // The download reports its progress on cb1 up to 1.0 before it returns.
        assertTrue(sNews, sNews.contains("iwop.progress('cb1', 1.000000"));
        assertEquals("iwop://temp/task.png", got.getString("tempFilePath"));
        String saved = json(call(host, "saveFile", "{\"tempFilePath\":\"iwop://temp/task.png\"}")).getString("savedFilePath");
        JSONArray files = json(call(host, "getSavedFileList", "{}")).getJSONArray("fileList");
        assertEquals(saved, files.getJSONObject(0).getString("filePath"));
        assertEquals("ok ", call(host, "removeSavedFile", "{\"filePath\":\"" + saved + "\"}"));
        assertEquals(0, json(call(host, "getSavedFileList", "{}")).getJSONArray("fileList").length());

        JSONObject info = json(call(host, "getFileInfo", "{\"filePath\":\"iwop://temp/a.txt\",\"returnContent\":true}"));
        // %032x pads the digest to 32 hex digits, so a digest whose first byte is below 0x10 keeps
        // its leading zero.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("hello upload".getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, info.getString("digest"));
        assertEquals("hello upload", info.getString("content"));
        assertEquals("fail ERR_MSG_FILEPATH_NOFOUND", call(host, "getFileInfo", "{\"filePath\":\"iwop://temp/none.txt\"}"));

        // The try-with-resources closes the zip before it is unpacked, so the archive is complete
        // on disk.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(FileHandler.getTempPath(), "b.zip")))) {
            zip.putNextEntry(new ZipEntry("doc/x.txt"));
            zip.write("in bundle".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(0, json(call(host, "getBundleList", "{}")).getJSONArray("bundleList").length());
        String bundle = json(call(host, "unBundleFile", "{\"filePath\":\"iwop://temp/b.zip\"}")).getString("bundlePath");
        assertEquals("iwop://bundles/b", bundle);
        assertEquals(bundle, json(call(host, "getBundleList", "{}")).getJSONArray("bundleList").getJSONObject(0).getString("bundlePath"));
        // Reading inside a bundle takes the zip's temp path, not the bundle path.
        assertEquals("in bundle", json(call(host, "getFileInfoInBundle",
                "{\"bundlePath\":\"iwop://temp/b.zip\",\"filePath\":\"doc/x.txt\",\"returnContent\":true}")).getString("content"));
        assertEquals("ok ", call(host, "removeBundle", "{\"bundlePath\":\"" + bundle + "\"}"));
        assertEquals(0, json(call(host, "getBundleList", "{}")).getJSONArray("bundleList").length());

        assertEquals("ok ", call(host, "openDocument", "{\"filePath\":\"iwop://temp/a.txt\"}"));
        // The document is handed to another app through a VIEW intent on a file-provider content
        // URI.
        assertTrue(sNews, sNews.contains("intent to another app: Intent { act=android.intent.action.VIEW dat=content://com.dravibex.iwop.file.provider/"));
        assertEquals("fail ERR_MSG_FILEPATH_NOFOUND", call(host, "openDocument", "{\"filePath\":\"iwop://temp/none.txt\"}"));
    }
}
