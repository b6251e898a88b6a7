package com.dravibex.iwop.handler;

import com.aliyun.sls.android.sdk.model.Log;

import org.json.JSONObject;

/**
 * Turns a stored log row (LogBean.toJSON) into an SLS log entry.
 */
public class SLSHandler {
    private static final String[] KEYS = {"level", "tag", "message", "time", "version", "position"};

    /**
     * Keys missing from the row go in as "", so every entry carries all six keys.
     */
    public static Log getLog(JSONObject logBean) {
        Log log = new Log();
        for (String key : KEYS) {
            log.PutContent(key, logBean.optString(key));
        }
        return log;
    }
}
