/*
 * Holds one camera record, filled either by Gson through the SerializedName keys and the empty
 * constructor, or by hand from an org.json JSONObject that uses the same keys. It serves as tree
 * content with the item_ctrl_sub_end layout id. It can be copied as it is or with a new channel.
 */
package com.dravibex.iwop.hk_go.entityV2;

import com.google.gson.annotations.SerializedName;
import com.dravibex.iwop.hk_go.R;

import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class VmCameraBean implements LayoutItemType, Cloneable{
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

    /**
     * The opt getters never throw on a missing key: absent numbers become 0, an absent isRemoved
     * becomes false and absent strings become empty strings.
     */
    public VmCameraBean(JSONObject jsonObject) {
        mId = jsonObject.optLong("id");
        mVmId = jsonObject.optLong("vmId");
        mIsRemoved = jsonObject.optBoolean("isRemoved");
        mName = jsonObject.optString("name");
        mChannel = jsonObject.optString("channel");
        mType = jsonObject.optString("type");
        mTenantId = jsonObject.optLong("tenantId");
        mOrgId = jsonObject.optLong("orgId");
        mCreatedAt = jsonObject.optString("createdAt");
        mUpdatedAt = jsonObject.optString("updatedAt");
        mUrl = jsonObject.optString("url");
    }

    public VmCameraBean() {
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
     * Copies every field through Object.clone and then replaces only mChannel. For example, a
     * camera with mId 5 and channel "1" gives a copy with mId 5 and channel "2", while the
     * original keeps "1".
     */
    public VmCameraBean cloneWithChannel(String channel) throws CloneNotSupportedException {
        VmCameraBean temp = (VmCameraBean) super.clone();
        temp.mChannel = channel;
        return temp;
    }
 }
