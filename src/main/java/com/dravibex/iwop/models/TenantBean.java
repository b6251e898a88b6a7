/*
 * Tenant record with flags, timestamps, a product list and an app list. The JSONObject constructor
 * fills every scalar field and turns the "products" array into ProductsBean items through
 * JsonArrayParser. It never reads apps, which only setApps assigns. toJSON serializes all fields
 * with Gson, and toJSONObject parses that text again.
 */
package com.dravibex.iwop.models;

import com.google.gson.Gson;
import com.dravibex.iwop.general.JSONAble;
import com.dravibex.iwop.utils.JsonArrayParser;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenantBean implements Serializable, JSONAble {

    public long id;
    public String type;
    public String name;
    public int managerId;
    public int operatorId;
    public boolean isDisabled;
    public boolean isDeleted;
    public String createdAt;
    public String updatedAt;
    /**
     * Not filled by the JSONObject constructor and not shown by toString.
     */
    public List<AppsBean> apps;
    public List<ProductsBean> products;

    /**
     * Readable summary that includes products through List.toString and leaves out apps; values
     * are not escaped.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"id\":")
                .append(id)
                .append(", \"type\":'")
                .append(type)
                .append("', \"name\":'")
                .append(name)
                .append("', \"managerId\":")
                .append(managerId)
                .append(", \"operatorId\":")
                .append(operatorId)
                .append(", \"isDisabled\":")
                .append(isDisabled)
                .append(", \"isDeleted\":")
                .append(isDeleted)
                .append(", \"createdAt\":'")
                .append(createdAt)
                .append("', \"updatedAt\":'")
                .append(updatedAt)
                .append("', \"products\":")
                .append(products)
                .append("}");
        return builder.toString();
    }

    public TenantBean() {
        super();
    }

    /**
     * Absent keys become 0, false or empty strings through the opt getters.
     */
    public TenantBean(JSONObject object) {
        id = object.optLong("id");
        type = object.optString("type");
        name = object.optString("name");
        managerId = object.optInt("managerId");
        operatorId = object.optInt("operatorId");
        isDisabled = object.optBoolean("isDisabled");
        isDeleted = object.optBoolean("isDeleted");
        createdAt = object.optString("createdAt");
        updatedAt = object.optString("updatedAt");
        // optJSONArray returns null when "products" is missing or is not an array, and that null
        // is passed to the parser as it is.
        JSONArray array = object.optJSONArray("products");
        products = new JsonArrayParser<ProductsBean>().parasToObjects(array, new JsonArrayParser.JsonObjectParseIt<ProductsBean>() {
            @Override
            public ProductsBean parasJsonObject(JSONObject object) {
                return new ProductsBean(object);
            }
        });

    }

    @Override
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Never returns null: a parse failure is printed and an empty object is returned.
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


    public void setApps(List<AppsBean> apps) {
        this.apps = apps;
    }

    public List<AppsBean> getApps() {
        return apps;
    }



    /**
     * Product entry with an id and a status, built from one element of the "products" array.
     */
    public static class ProductsBean implements Serializable {
        public String productId;
        public String status;

        /**
         * Missing keys give empty strings.
         */
        public ProductsBean(JSONObject object) {
            productId = object.optString("productId");
            status = object.optString("status");
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{\"productId\":'")
                    .append(productId)
                    .append("', \"status\":'")
                    .append(status)
                    .append("'}");
            return builder.toString();
        }
    }
}
