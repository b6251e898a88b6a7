/*
 * Extends the log service SDK's log group so that its JSON form also carries device details. The
 * parent builds its JSON text, and that text is parsed again. A "__tags__" object is then added,
 * holding the brand and device set through the four-argument constructor.
 */
package com.dravibex.iwop.models;

import com.aliyun.sls.android.sdk.model.LogGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class LogGroupExt extends LogGroup {
    protected String mBrand;
    protected String mDevice;

    public LogGroupExt() {
        super();
    }

    public LogGroupExt(String topic, String source) {
        super(topic, source);
    }

    public LogGroupExt(String topic, String source, String brand, String device) {
        super(topic, source);
        this.mBrand = brand;
        this.mDevice = device;
    }

    @Override
    public String LogGroupToJsonString() {
        String result = super.LogGroupToJsonString();

        JSONObject resultJson = null;
        // If the parent's text cannot be parsed, the error is only printed, and the caller gets
        // "{}" in place of the group's logs.
        try {
            resultJson = new JSONObject(result);
            JSONObject tag = new JSONObject();
            // Null values are skipped, so when neither is set "__tags__" is still added, as an
            // empty object.
            if (this.mBrand != null) tag.put("brand", mBrand);
            if (this.mDevice != null) tag.put("device", mDevice);
            resultJson.put("__tags__", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson == null ? "{}" : resultJson.toString();
    }
}
