/*
 * Holds one camera entry, filled either by Gson through the @SerializedName keys or by hand from
 * an org.json JSONObject, and serves as a row of a tree list through getLayoutId. The two clone
 * methods return field-by-field copies, and the second also sets a different channel.
 */
package com.dravibex.hk_v2.entityV2;

import com.google.gson.annotations.SerializedName;
import com.dravibex.hk_v2.R;

import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class VmCameraBean implements LayoutItemType, Cloneable {
    @SerializedName("id")
    public long mId;
    @SerializedName("vmId")
    public long mVmId;
    @SerializedName("isRemoved")
    public boolean mIsRemoved;
    @SerializedName("name")
    public String mName;
    @SerializedName("channel")
    public String mChannel;
    @SerializedName("type")
    public String mType;
    @SerializedName("tenantId")
    public long mTenantId;
    @SerializedName("orgId")
    public long mOrgId;
    @SerializedName("createdAt")
    public String mCreatedAt;
    @SerializedName("updatedAt")
    public String mUpdatedAt;
    @SerializedName("url")
    public String mUrl;

    public VmCameraBean() {

    }

    /**
     * Reads the same keys that the annotations name, so the two must change together. Through
     * org.json's opt getters, a missing key gives 0, false or an empty string instead of throwing.
     */
    public VmCameraBean(JSONObject obj) {
        mId = obj.optLong("id");
        mVmId = obj.optLong("vmId");
        mIsRemoved = obj.optBoolean("isRemoved");
        mName = obj.optString("name");
        mChannel = obj.optString("channel");
        mType = obj.optString("type");
        mTenantId = obj.optLong("tenantId");
        mOrgId = obj.optLong("orgId");
        mCreatedAt = obj.optString("createdAt");
        mUpdatedAt = obj.optString("updatedAt");
        mUrl = obj.optString("url");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub_end;
    }

    @Override
    public VmCameraBean clone() throws CloneNotSupportedException {
        return (VmCameraBean) super.clone();
    }

    /**
     * Copies every field, then replaces only mChannel, so the original keeps its channel; the
     * String fields are shared by reference between the two beans.
     */
    public VmCameraBean cloneWithChannel(String channel) throws CloneNotSupportedException {
        VmCameraBean device = (VmCameraBean) super.clone();
        device.mChannel = channel;

        return device;
    }
}
