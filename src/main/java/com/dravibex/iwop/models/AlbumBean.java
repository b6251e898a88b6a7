package com.dravibex.iwop.models;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A cloud album; toString is its JSON, so a list's toString parses back with Gson.
 */
public class AlbumBean {
    public long id;
    public String name;
    public boolean isSelected;

    public AlbumBean() {
    }

    public AlbumBean(JSONObject object) {
        // Missing keys give 0, "" and false.
        id = object.optLong("id");
        name = object.optString("name");
        isSelected = object.optBoolean("isSelected");
    }

    @Override
    public String toString() {
        // Gson writes the fields under the same names the JSON constructor reads.
        return new Gson().toJson(this);
    }
}
