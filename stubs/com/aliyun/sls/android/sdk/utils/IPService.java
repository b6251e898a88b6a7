// Stand-in for the Aliyun SLS SDK's IPService: reads this device's public IP from a text service.
package com.aliyun.sls.android.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IPService {
    private static final IPService sInstance = new IPService();

    public static IPService getInstance() {
        return sInstance;
    }

    public String syncGetIp(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }
}
