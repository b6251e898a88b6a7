/*
 * Streams a 2xx response body into destFileDir/destFileName on the OkHttp worker thread, creating
 * the directory and overwriting any existing file. Each time the whole-percent value changes, it
 * posts inProgress to the main thread; the returned File then reaches onResponse through
 * RequestCall.
 */
package com.daldenix.okhttp.callback;

import com.daldenix.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/** 把回复内容写到 destFileDir/destFileName，边写边报告进度 **/
public abstract class FileCallBack extends Callback<File> {
    private final String mDestFileDir;
    private final String mDestFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(mDestFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mDestFileName);
        // contentLength is -1 when the length is unknown; then total > 0 fails and no progress is
        // reported.
        final long total = response.body().contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        int len;
        // Starts at -1 so the first chunk always reports; with total 20000, a first read of 8192
        // gives 40 and posts progress 0.4096.
        int percent = -1;
        try (InputStream is = response.body().byteStream();
             OutputStream os = new FileOutputStream(file)) {
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                sum += len;
                // 每变化 1% 报告一次
                if (total > 0 && sum * 100 / total != percent) {
                    percent = (int) (sum * 100 / total);
                    final float progress = sum * 1.0f / total;
                    OkHttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
        }
        return file;
    }
}
