/*
 * Test page setup that is read from and written to JSON with the same five keys, so the output of
 * toJSONObject can be passed back to the constructor.
 */
package com.dravibex.iwop.models;

import com.dravibex.iwop.general.JSONAble;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPageConfig implements Serializable, JSONAble{

    /**
     * Fixed so that serialized forms stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 252244L;

    public int mType; //0. 自定义网页。if type==0, you need to offer url
    //1. 自定义assets里面的html。if type==1, you should fill the filePath
    //2. 自定义sd卡中得html。if already have local file(byte[], or file)
    public String mUrl;
    public String mFilePath;
    public String mSsoUrl;
    public boolean mIsSso;

    /**
     * Missing text keys become empty strings, a missing type becomes 0 and a missing isSso becomes
     * false.
     */
    public TestPageConfig(JSONObject object) {
        mType = object.optInt("type");
        mUrl = object.optString("url");
        mFilePath = object.optString("filePath");
        mSsoUrl = object.optString("ssoUrl");
        mIsSso = object.optBoolean("isSso");
    }

    @Override
    public String toJSON() {
        return toJSONObject().toString();
    }

    @Override
    public JSONObject toJSONObject() {
        // The puts are chained on the returned object. If one throws, the keys already added are
        // kept and the rest are skipped.
        JSONObject object = new JSONObject();
        try {
            object.put("type", mType)
                    .put("url", mUrl)
                    .put("filePath", mFilePath)
                    .put("ssoUrl", mSsoUrl)
                    .put("isSso", mIsSso);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
