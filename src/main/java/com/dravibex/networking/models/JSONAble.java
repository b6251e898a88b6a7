/*
 * Contract for models that give themselves as JSON text and as an org.json object.
 */
package com.dravibex.networking.models;

import org.json.JSONObject;

public interface JSONAble {

    String toJSON();

    JSONObject toJSONObject();

}
