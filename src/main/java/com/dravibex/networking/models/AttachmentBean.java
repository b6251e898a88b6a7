/*
 * Data model for an attachment's name, resource type and resource key. It is built from an
 * org.json object or left empty for Gson. It serializes through Gson using the SerializedName
 * keys, which match the keys the JSON constructor reads.
 */
package com.dravibex.networking.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentBean implements JSONAble {

    @SerializedName("name")
    public String name;
    /**
     * 附件类型
     */
    @SerializedName("resourceType")
    public String resourceType;
    @SerializedName("resourceKey")
    public String resourceKey;

    public AttachmentBean(JSONObject jsonObject) {
        // optString returns "" for a missing key, so these fields are never null here, while the
        // no-arg constructor leaves them null.
        this.name = jsonObject.optString("name");
        this.resourceKey = jsonObject.optString("resourceKey");
        this.resourceType = jsonObject.optString("resourceType");
    }

    public AttachmentBean() {
    }

    @Override
    public String toJSON() {
        // Gson leaves out null fields by default, so an empty bean serializes to {}.
        return new Gson().toJson(this);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject;
        try {
            // Parses the Gson text again; if parsing fails, an empty JSONObject is returned
            // instead.
            jsonObject = new JSONObject(toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // A readable form with unquoted keys, not valid JSON; null fields print as null.
        builder.append("{ name:'").append(this.name).append("', resourceType:'").append(this.resourceType).append("', resourceKey:'").append(this.resourceKey).append("'}");
        return builder.toString();
    }
}
