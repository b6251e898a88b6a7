/*
 * Checks the log database end to end: a saved row stays pending until the handshake of opening an
 * app uploads it to the log endpoint, and a flood of rows later makes a session check remove sent
 * rows and upload the waiting ones. pending() scans the rows still to be uploaded for a text. The
 * app-opening, call, fetch and polling helpers come from UploadJobsTest.
 */
package com.dravibex.iwop.upload;

import static com.dravibex.iwop.upload.UploadJobsTest.call;
import static com.dravibex.iwop.upload.UploadJobsTest.fetch;
import static com.dravibex.iwop.upload.UploadJobsTest.openApp;
import static com.dravibex.iwop.upload.UploadJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravibex.iwop.db.LogDBManager;
import com.dravibex.iwop.handler.LogCreator;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The app's log store (iwopLog.db), its upload to the SLS stand-in and its pruning. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class LogJobsTest {
    private final AppHost host = new AppHost();

    private static boolean pending(String text) {
        for (LogDBManager.LogDBHolder row : LogDBManager.getInstance().getNeedUpLogs()) {
            if (row.content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logsAreSavedUploadedOnHandshakeAndPruned() throws Exception {
        // nanoTime makes the marker unique, so an older row cannot satisfy the checks.
        String marker = "marker-" + System.nanoTime();
        LogCreator.log(LogCreator.TYPE.upload, marker).save();
        assertTrue(pending(marker));
        openApp(host);   // the handshake checks the logs: none sent yet, so they go
        until(host, () -> !pending(marker));
        String sls = new String(fetch("https://log.vendor.example/logstores/app-log"), StandardCharsets.UTF_8);
        // The uploaded message is the marker with a trailing "-", and the record carries a
        // __tags__ object with a brand.
        assertTrue(sls.contains("\"message\":\"" + marker + "-\"") && sls.contains("\"__tags__\":{\"brand\":"));

        for (int i = 0; i < 4001; i++) {
            LogCreator.log("row", String.valueOf(i)).save();
        }
        long waiting = LogDBManager.getInstance().getNeedUpCount();
        // The total exceeds the waiting count because the marker row, already sent, is still
        // stored.
        assertTrue(LogDBManager.getInstance().getAllCount() > waiting);
        call(host, "checkSession", "{}");   // over 4000 rows: the sent ones go; over 200 waiting: upload
        until(host, () -> LogDBManager.getInstance().getNeedUpCount() == 0);
        // Once everything is uploaded, the total equals the count that was waiting before: the
        // rows already sent were removed and the newly sent ones kept.
        assertEquals(waiting, LogDBManager.getInstance().getAllCount());
    }
}
