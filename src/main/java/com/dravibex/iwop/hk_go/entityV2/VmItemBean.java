/*
 * Holds one VM server record used as a root row of the tree, where RootBinder shows its mVmName.
 * It can be filled by Gson through the SerializedName keys and the empty constructor, or from an
 * org.json JSONObject with the same keys. Its item_ctrl_root layout id matches RootBinder's.
 */
package com.dravibex.iwop.hk_go.entityV2;

import com.google.gson.annotations.SerializedName;
import com.dravibex.iwop.hk_go.R;

import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class VmItemBean implements LayoutItemType{
    @SerializedName("id")
    public long mId;
    @SerializedName("vmType")
    public int mVmType;
    @SerializedName("vmName")
    public String mVmName;
    @SerializedName("vmUrl")
    public String mVmUrl;
    @SerializedName("vmUser")
    public String mVmUser;
    @SerializedName("vmPassword")
    public String mVmPassword;
    @SerializedName("vmPort")
    public String mVmPort;
    @SerializedName("vmAppPort")
    public String mVmAppPort;
    @SerializedName("apiHost")
    public String mApiHost;
    @SerializedName("appKey")
    public String mAppKey;
    @SerializedName("appSecret")
    public String mAppSecret;
    @SerializedName("regionName")
    public String mRegionName;
    @SerializedName("regionCode")
    public String mRegionCode;

    /**
     * Missing keys do not throw: mId and mVmType default to 0, and every string field, the ports
     * included, defaults to an empty string rather than null. The ports stay as strings, so any
     * numeric use needs parsing.
     */
    public VmItemBean(JSONObject jsonObject) {
        mId = jsonObject.optLong("id");
        mVmType = jsonObject.optInt("vmType");
        mVmName = jsonObject.optString("vmName");
        mVmUrl = jsonObject.optString("vmUrl");
        mVmUser = jsonObject.optString("vmUser");
        mVmPassword = jsonObject.optString("vmPassword");
        mVmPort = jsonObject.optString("vmPort");
        mVmAppPort = jsonObject.optString("vmAppPort");
        mApiHost = jsonObject.optString("apiHost");
        mAppKey = jsonObject.optString("appKey");
        mAppSecret = jsonObject.optString("appSecret");
        mRegionName = jsonObject.optString("regionName");
        mRegionCode = jsonObject.optString("regionCode");
    }

    public VmItemBean() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_root;
    }
}
