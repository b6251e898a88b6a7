// Stand-in for the Aliyun SLS SDK's LogGroup: a topic, a source and logs, written as one JSON object.
package com.aliyun.sls.android.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LogGroup {
    private final String mTopic;
    private final String mSource;
    private final List<Log> mLogs = new ArrayList<>();

    public LogGroup() {
        this("", "");
    }

    public LogGroup(String topic, String source) {
        mTopic = topic;
        mSource = source;
    }

    public void PutLog(Log log) {
        mLogs.add(log);
    }

    public String LogGroupToJsonString() {
        JSONArray logs = new JSONArray();
        for (Log log : mLogs) {
            logs.put(new JSONObject(log.mContent));
        }
        JSONObject group = new JSONObject();
        try {
            group.put("__topic__", mTopic);
            group.put("__source__", mSource);
            group.put("__logs__", logs);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return group.toString();
    }
}
