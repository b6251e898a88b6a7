/*
 * Parses a page's camera parameter string into template URLs and an optional watermark list. The
 * constructor does not throw on malformed or null input, and each watermark can be written back to
 * JSON.
 */
package com.dravibex.iwop.models;

import com.dravibex.iwop.general.JSONAble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's camera parameters: {"templates":{...urls}, "watermarks":[{id, svg}]}.
 */
public class CameraParamsBean {
    public TemplatesBean mTemplates;
    /**
     * null when the page gives none.
     */
    public List<WatermarkBean> mWatermarks;

    public CameraParamsBean(String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
        } catch (JSONException | NullPointerException e) {
            object = new JSONObject();
        }
        JSONObject templates = object.optJSONObject("templates");
        // Without a nested "templates" object the URL keys are read from the top level, so a flat
        // {"albumUrl":...} works too.
        mTemplates = new TemplatesBean(templates == null ? object : templates);
        JSONArray array = object.optJSONArray("watermarks");
        // An absent key leaves mWatermarks null, while an empty array gives an empty list.
        if (array != null) {
            mWatermarks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                mWatermarks.add(new WatermarkBean(array.optJSONObject(i)));
            }
        }
    }

    /**
     * URLs of the cloud albums and templates; "" when absent.
     */
    public static class TemplatesBean {
        public String mAlbumUrl;
        public String mUpdateAlbumUrl;
        public String mAlbumPageUrl;
        public String mTemplateAlbumUrl;
        public String mTemplateAlbumPageUrl;

        public TemplatesBean(JSONObject object) {
            mAlbumUrl = object.optString("albumUrl");
            mUpdateAlbumUrl = object.optString("updateAlbumUrl");
            mAlbumPageUrl = object.optString("albumPageUrl");
            mTemplateAlbumUrl = object.optString("templateAlbumUrl");
            mTemplateAlbumPageUrl = object.optString("templateAlbumPageUrl");
        }
    }

    /**
     * An SVG watermark with the nodes time, location and weather.
     */
    public static class WatermarkBean implements JSONAble {
        public long mId;
        public String mSvg;

        public WatermarkBean(JSONObject object) {
            // A missing id reads as 0 and a missing svg as "".
            mId = object.optLong("id");
            mSvg = object.optString("svg");
        }

        @Override
        public JSONObject toJSONObject() {
            JSONObject object = new JSONObject();
            try {
                object.put("id", mId).put("svg", mSvg);
            } catch (JSONException e) {
                // The error is only logged, so the object is returned with whatever was put before
                // it.
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public String toJSON() {
            return toJSONObject().toString();
        }
    }
}
