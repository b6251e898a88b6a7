/*
 * Appends log lines to a text file in a directory on external storage. i hands each message to
 * writeToFile, which queues a task on DifWorker. The task checks the directory, formats one line
 * with the time, level, tag and message, and appends it through a FileWriter that is closed
 * whether or not the write fails.
 */
package com.dravibex.iwop.utils;

import android.os.Environment;

import com.daldenix.utils.DifCommonUtils;
import com.daldenix.utils.DifDateUtils;
import com.daldenix.utils.DifWorker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoggerFile {

    public static final String LOG_FILE_NAME = "iwop-log.txt";
    /**
     * The file is written here, and the check before writing creates this directory.
     */
    public static String mPathLog =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iwop";


    public static void i(String tag, String msg) {
        writeToFile("I", tag, msg);
    }

    private static void writeToFile(final String type, final String tag, final String msg) {

        DifWorker.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // When initPath reports false, the message is dropped without any error.
                if (false == DifCommonUtils.initPath(mPathLog)) {
                    return;
                }
                String date = DifDateUtils.formatTime(System.currentTimeMillis());
                String logInfo = date + "  " + type + "   " + tag + "    " + msg + "\n";
                // mPathLog is read when the task runs, not when i is called, so changing it also
                // redirects messages that are already queued.
                File fileLog = new File(mPathLog, LOG_FILE_NAME);
                FileWriter fw = null;

                try {
                    // Append mode keeps earlier lines instead of truncating the file.
                    fw = new FileWriter(fileLog, true);
                    fw.write(logInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }
}
