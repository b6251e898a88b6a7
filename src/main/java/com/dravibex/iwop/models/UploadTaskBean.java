/*
 * Record of one upload task: target URLs, payload text, attachments held as a JSON array string,
 * state, dates, result and owner ids. It is built from a JSONObject with the same keys.
 * getAttrBeans parses the attachments string on each call to turn it into AttachmentBean objects.
 * Gson produces the JSON form, and toJSONObject parses that text again.
 */
package com.dravibex.iwop.models;

import com.google.gson.Gson;
import com.dravibex.iwop.general.JSONAble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskBean implements JSONAble {
    public int taskId;
    public String url;
    public String ssoUrl;
    public String data;
    /**
     * JSON array text rather than a list. getAttrJar and getAttrBeans parse it anew on each call,
     * so edits to the objects they return do not change this field.
     */
    public String attachments;
    public int state;
    public long createDate;
    public String result;
    public String lastError;
    public long lastDate;
    public String userId;
    public String serverId;
    public long tenantId;

    public UploadTaskBean() {
        super();
    }

    public UploadTaskBean(JSONObject object) {
        super();
        taskId = object.optInt("taskId");
        url = object.optString("url");
        ssoUrl = object.optString("ssoUrl");
        data = object.optString("data");
        attachments = object.optString("attachments");
        state = object.optInt("state");
        createDate = object.optLong("createDate");
        result = object.optString("result");
        lastError = object.optString("lastError");
        lastDate = object.optLong("lastDate");
        userId = object.optString("userId");
        serverId = object.optString("serverId");
        tenantId = object.optLong("tenantId");
    }

    /**
     * Returns null whenever getAttrJar does, and an empty list for an empty array. Each element is
     * read with optJSONObject, which gives null for an element that is not an object.
     */
    public List<AttachmentBean> getAttrBeans() {
        JSONArray jar = getAttrJar();
        if (jar != null) {
            List<AttachmentBean> attachments = new ArrayList<>();
            for (int i = 0; i < jar.length(); i++) {
                attachments.add(new AttachmentBean(jar.optJSONObject(i)));
            }
            return attachments;
        } else
            return null;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns null both for a null string and for text that is not a JSON array; the parse error
     * is only printed.
     */
    public JSONArray getAttrJar() {
        if (attachments != null)
            try {
                return new JSONArray(attachments);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        else
            return null;
    }

    @Override
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Never null: when parsing fails, an empty object is returned.
     */
    @Override
    public JSONObject toJSONObject() {
        try {
            return new JSONObject(toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Hand-built summary for logs; userId and serverId are left out and values are not escaped.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"taskId\":\"")
                .append(taskId)
                .append("\", \"url\":\"")
                .append(url)
                .append("\", \"ssoUrl\":\"")
                .append(ssoUrl)
                .append("\", \"data\":\"")
                .append(data)
                .append("\", \"attachments\":\"")
                .append(attachments)
                .append("\", \"state\":")
                .append(state)
                .append(", \"createDate\":")
                .append(createDate)
                .append(", \"result\":\"")
                .append(result)
                .append("\", \"lastError\":\"")
                .append(lastError)
                .append("\", \"lastDate\":")
                .append(lastDate)
                .append(", \"tenantId\":")
                .append(tenantId)
                .append("}");
        return builder.toString();
    }
}
