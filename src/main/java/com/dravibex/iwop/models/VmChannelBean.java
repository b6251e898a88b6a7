package com.dravibex.iwop.models;

import org.json.JSONObject;

/**
 * A camera channel a page hands to the video wall.
 */
public class VmChannelBean {
    public String name;
    /**
     * The camera index code.
     */
    public String channel;

    /**
     * object must not be null. Missing keys give "", not null.
     */
    public VmChannelBean(JSONObject object) {
        name = object.optString("name");
        channel = object.optString("channel");
    }

    @Override
    public String toString() {
        return "{name:'" + name + "', channel:'" + channel + "'}";
    }
}
