/*
 * Template record holding a group id, an id and a list of attachment entries, built either from
 * org.json objects or by Gson. The template and each attachment turn back into JSON by serializing
 * with Gson; for a JSONObject, that text is parsed again. The constructor hands array traversal to
 * JsonArrayParser and supplies a callback that builds each AttachmentBeanl from one element.
 */
package com.dravibex.iwop.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dravibex.iwop.general.JSONAble;
import com.dravibex.iwop.utils.JsonArrayParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateBean implements JSONAble {
    @SerializedName("groupId")
    public long groupId;
    @SerializedName("id")
    public long id;
    /**
     * Gson reads and writes this list under the key "name"; the JSONObject constructor reads
     * "attachments" and falls back to "name" when that array is absent.
     */
    @SerializedName("name")
    public List<AttachmentBeanl> attachments;

    public static class AttachmentBeanl implements JSONAble {
        public long id;
        public long groupId;
        public String name;
        public String resourceKey;
        public String resourceType;
        public String thumbnailUrl;
        public String createdAt;
        public String orderNo;
        public String url;

        public AttachmentBeanl() {
            super();
        }

        public AttachmentBeanl(JSONObject object) {
            // A null element leaves every field at its default: 0 for ids and null for strings.
            // This differs from the empty strings that the opt getters give for missing keys.
            if (object == null) return;
            id = object.optLong("id");
            groupId = object.optLong("groupId");
            name = object.optString("name");
            resourceKey = object.optString("resourceKey");
            resourceType = object.optString("resourceType");
            thumbnailUrl = object.optString("thumbnailUrl");
            createdAt = object.optString("createdAt");
            orderNo = object.optString("orderNo");
            url = object.optString("url");
        }

        @Override
        public String toJSON() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Round trip through Gson text. If parsing fails, the error is printed and an empty object
         * is returned, so callers never receive null.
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
         * Single-quoted, readable form for logs; values are not escaped.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{id:")
                    .append(id)
                    .append(",groupId:")
                    .append(groupId)
                    .append(",name:'")
                    .append(name)
                    .append("',resourceKey:'")
                    .append(resourceKey)
                    .append("',resourceKey:'")
                    .append(resourceType)
                    .append("',thumbnailUrl:'")
                    .append(thumbnailUrl)
                    .append("',createdAt:'")
                    .append(createdAt)
                    .append("',orderNo:'")
                    .append(orderNo)
                    .append("',url:'")
                    .append(url)
                    .append("'}");
            return builder.toString();
        }
    }

    public TemplateBean() {
        super();
    }

    /**
     * When neither the "attachments" nor the "name" array is present, attachments stays null rather than becoming empty.
     */
    public TemplateBean(JSONObject object) {
        // Prefers "attachments" and looks at "name" only when "attachments" is not an array, so a
        // payload holding both uses "attachments".
        JSONArray array = object.optJSONArray("attachments");
        if (array == null) {
            array = object.optJSONArray("name");
        }
        if (array != null) {
            // The anonymous callback turns each array element into an AttachmentBeanl.
            attachments = new JsonArrayParser<AttachmentBeanl>().parasToObjects(array, new JsonArrayParser.JsonObjectParseIt<AttachmentBeanl>() {
                @Override
                public AttachmentBeanl parasJsonObject(JSONObject object) {
                    return new AttachmentBeanl(object);
                }
            });
        }
        // The ids are read after the list; missing ids become 0.
        groupId = object.optLong("groupId");
        id = object.optLong("id");
    }

    /**
     * Feeding this output back to the JSONObject constructor restores the list through its "name"
     * fallback.
     */
    @Override
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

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
     * attachments is printed through List.toString, which calls each attachment's toString; a null
     * list prints as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{id:")
                .append(id)
                .append(",groupId:")
                .append(groupId)
                .append(",attachments:'")
                .append(attachments)
                .append("'}");
        return builder.toString();
    }
}
