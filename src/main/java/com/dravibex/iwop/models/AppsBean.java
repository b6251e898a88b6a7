/*
 * Holds one app or module entry of a tenant. The JSON constructor fills it from a server object.
 * The bean then crosses component boundaries either as a Parcelable, through writeToParcel and
 * CREATOR, or by Java serialization, and the two Parcel methods must keep one field order.
 */
package com.dravibex.iwop.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An app or module of a tenant. mId "-1" is the "更多" tile.
 */
public class AppsBean implements Serializable, Parcelable {
    /**
     * A fixed serialVersionUID keeps stored serialized beans readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public String mId;
    public String name;
    public String icon;
    public String url;
    /**
     * "module" (local bundle), "standalone" (native app) or else a web page.
     */
    public String mRunMode;
    public String mVersion;
    public String mSsoUrl;
    public String mRequestRoot;
    public String mPackageUrl;
    public boolean mLocal;
    public int mPreJumpPriority;
    public boolean mDisabled;

    public AppsBean() {
    }

    /**
     * The object must not be null; a missing key leaves a string as "", a boolean as false and
     * mPreJumpPriority as 0.
     */
    public AppsBean(JSONObject object) {
        mId = object.optString("id");
        name = object.optString("name");
        icon = object.optString("icon");
        url = object.optString("url");
        mRunMode = object.optString("runMode");
        mVersion = object.optString("version");
        mSsoUrl = object.optString("ssoUrl");
        mRequestRoot = object.optString("requestRoot");
        mPackageUrl = object.optString("packageUrl");
        mLocal = object.optBoolean("local");
        mPreJumpPriority = object.optInt("preJumpPriority");
        mDisabled = object.optBoolean("disabled");
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so moving one line on either
     * side shifts every field after it.
     */
    protected AppsBean(Parcel in) {
        mId = in.readString();
        name = in.readString();
        icon = in.readString();
        url = in.readString();
        mRunMode = in.readString();
        mVersion = in.readString();
        mSsoUrl = in.readString();
        mRequestRoot = in.readString();
        mPackageUrl = in.readString();
        mLocal = in.readByte() != 0;
        mPreJumpPriority = in.readInt();
        mDisabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(mRunMode);
        dest.writeString(mVersion);
        dest.writeString(mSsoUrl);
        dest.writeString(mRequestRoot);
        dest.writeString(mPackageUrl);
        // Booleans travel as one byte, 1 or 0, which the Parcel constructor turns back with != 0.
        dest.writeByte((byte) (mLocal ? 1 : 0));
        dest.writeInt(mPreJumpPriority);
        dest.writeByte((byte) (mDisabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // This is 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<AppsBean> CREATOR = new Creator<AppsBean>() {
        @Override
        public AppsBean createFromParcel(Parcel in) {
            return new AppsBean(in);
        }

        @Override
        public AppsBean[] newArray(int size) {
            return new AppsBean[size];
        }
    };

    @Override
    public String toString() {
        // The icon, the package URL and the three flags are left out of this text.
        return "{id:'" + mId + "', name:'" + name + "', url:'" + url + "', runMode:'" + mRunMode
                + "', version:'" + mVersion + "', ssoUrl:'" + mSsoUrl + "', requestRoot:'" + mRequestRoot + "'}";
    }
}
