/*
 * Routing data attached to a notification, built from a JSON object or from explicit values. It is
 * passed between Android components as a Parcelable or a Serializable. The JSON path and the
 * parcel path both cover the same six fields, and the parcel is written and read in one fixed
 * order.
 */
package com.dravibex.iwop.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravibex.iwop.general.JSONAble;

import java.io.Serializable;

import org.json.JSONObject;

public class NotifyExtraBean implements Serializable, JSONAble, Parcelable {
    public int mGroup;
    public String mGroupName;
    public String mUrl;
    public String mMsgId;
    public long mTenantId;
    public String mGroupType;// cron 定时消息 demo 老消息

    public NotifyExtraBean() {

    }

    /**
     * Leaves mGroupType null; Parcel.writeString accepts null, so such beans can still be
     * parceled.
     */
    public NotifyExtraBean(int mGroup, String mGroupName, String mUrl, String mMsgId, long mTenantId) {
        this.mGroup = mGroup;
        this.mGroupName = mGroupName;
        this.mUrl = mUrl;
        this.mMsgId = mMsgId;
        this.mTenantId = mTenantId;
    }

    /**
     * Missing keys become 0 for numbers and an empty string for text through the opt getters, so
     * text fields from this path are never null.
     */
    public NotifyExtraBean(JSONObject object) {
        mGroup = object.optInt("group");
        mGroupName = object.optString("groupName");
        mUrl = object.optString("url");
        mMsgId = object.optString("msgId");
        mTenantId = object.optLong("tenantId");
        mGroupType = object.optString("groupType");
    }

    /**
     * Field order mirrors writeToParcel: an int, three strings, a long, then a string. Any change
     * must be made in both places.
     */
    protected NotifyExtraBean(Parcel in) {
        mGroup = in.readInt();
        mGroupName = in.readString();
        mUrl = in.readString();
        mMsgId = in.readString();
        mTenantId = in.readLong();
        mGroupType = in.readString();
    }


    /**
     * Looked up by name by the Android Parcelable machinery to recreate beans and arrays.
     */
    public static final Creator<NotifyExtraBean> CREATOR = new Creator<NotifyExtraBean>() {
        @Override
        public NotifyExtraBean createFromParcel(Parcel in) {
            return new NotifyExtraBean(in);
        }

        @Override
        public NotifyExtraBean[] newArray(int size) {
            return new NotifyExtraBean[size];
        }
    };

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public JSONObject toJSONObject() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGroup);
        dest.writeString(mGroupName);
        dest.writeString(mUrl);
        dest.writeString(mMsgId);
        dest.writeLong(mTenantId);
        dest.writeString(mGroupType);
    }

    /**
     * Builds a JSON-like summary for logs by hand; string values are appended as they are, with no
     * escaping.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"mGroup\":")
                .append(mGroup)
                .append(", \"mGroupName\":\"")
                .append(mGroupName)
                .append("\", \"mUrl\":\"")
                .append(mUrl)
                .append("\", \"mMsgId\":\"")
                .append(mMsgId)
                .append("\", \"mTenantId\":")
                .append(mTenantId)
                .append(", \"mGroupType\":")
                .append(mGroupType)
                .append("}");
        return builder.toString();
    }

}
