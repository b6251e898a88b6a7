/*
 * Converts between org.json arrays and lists of T, with the per-element work supplied by the
 * caller through two callback interfaces. Parsing hands each object element to a
 * JsonObjectParseIt, while wrapping gives each list item a fresh JSONObject for a JsonObjectWrapIt
 * to fill. No state is kept, so one instance serves any number of calls.
 */
package com.dravibex.iwop.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSONArray 与对象列表互转。解析结果总是 ArrayList，null 数组得到空列表，不是对象的元素跳过。
 */
public class JsonArrayParser<T> {

    public List<T> parasToObjects(JSONArray array, JsonObjectParseIt<T> parseIt) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                // Whatever the callback returns is added as is, null included.
                list.add(parseIt.parasJsonObject(object));
            }
        }
        return list;
    }

    public List<String> parasToStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Unlike object parsing, no element is skipped here: optString turns numbers and
                // other values into text.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** 每个元素写入一个新的 JSONObject；null 列表得到空数组 **/
    public JSONArray wrapToJSONArray(List<T> list, JsonObjectWrapIt<T> wrapIt) {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (T t : list) {
            JSONObject object = new JSONObject();
            try {
                wrapIt.wrapJsonObject(t, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }

    public interface JsonObjectParseIt<T> {
        T parasJsonObject(JSONObject object);
    }

    public interface JsonObjectWrapIt<T> {
        void wrapJsonObject(T t, JSONObject object) throws JSONException;
    }
}
