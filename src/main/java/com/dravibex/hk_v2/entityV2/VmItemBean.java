/*
 * Holds one platform entry, filled by Gson through the @SerializedName keys or from an org.json
 * JSONObject, and reports a row layout to the tree list that differs from the one VmCameraBean
 * reports.
 */
package com.dravibex.hk_v2.entityV2;

import com.google.gson.annotations.SerializedName;
import com.dravibex.hk_v2.R;

import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class VmItemBean implements LayoutItemType {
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

    public VmItemBean() {

    }

    /**
     * Key names mirror the annotations. A missing number reads as 0 and a missing string as empty.
     * The ports are kept as strings exactly as received, so a caller must parse them before using
     * them as numbers.
     */
    public VmItemBean(JSONObject obj) {
        mId = obj.optLong("id");
        mVmType = obj.optInt("vmType");
        mVmName = obj.optString("vmName");
        mVmUrl = obj.optString("vmUrl");
        mVmUser = obj.optString("vmUser");
        mVmPassword = obj.optString("vmPassword");
        mVmPort = obj.optString("vmPort");
        mVmAppPort = obj.optString("vmAppPort");
        mApiHost = obj.optString("apiHost");
        mAppKey = obj.optString("appKey");
        mAppSecret = obj.optString("appSecret");
        mRegionName = obj.optString("regionName");
        mRegionCode = obj.optString("regionCode");
    }

    @Override
    public int getLayoutId() {
        // Returns the layout resource id that the tree list uses for this item's row.
        return R.layout.item_ctrl_root;
    }
}
