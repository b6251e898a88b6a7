// Stand-in for the Umeng push SDK: a pushed message, read from its JSON
// ({"msg_id","display_type":"notification"|"custom","body":{"title","text","after_open","custom"}}).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String after_open;
    /** Text, often JSON; a JSON object in the message is kept as its text. */
    public String custom;
    private final String mRaw;

    public UMessage(JSONObject json) {
        mRaw = json.toString();
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            after_open = body.optString("after_open");
            custom = body.optString("custom");
        }
    }

    @Override
    public String toString() {
        return mRaw;
    }
}
