// Stand-in for the Aliyun SLS SDK's Log: one log entry of key/value contents and its time.
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final Map<String, Object> mContent = new LinkedHashMap<>();

    public Log() {
        mContent.put("__time__", System.currentTimeMillis() / 1000);
    }

    public void PutContent(String key, String value) {
        mContent.put(key, value);
    }
}
