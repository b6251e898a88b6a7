/*
 * Models the logged-in user, built from the login reply's user object. It carries a list of bound
 * third-party providers that can be queried, replaced or pruned, and gives a masked form of the
 * phone number for display.
 */
package com.dravibex.iwop.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user, from the "user" object of the login reply; stored Java-serialized.
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mId;
    public long mTenantId;
    public String mPhone;
    public String userName;
    public String mHeadImgUrl;
    /**
     * Still on the default password.
     */
    public boolean mIsReset;
    public List<BindInfo> mBindInfoList;

    public UserBean() {
    }

    public UserBean(JSONObject object) {
        // A null object leaves every field at its default, including a null mBindInfoList, whereas
        // a JSON object always gets a list.
        if (object == null) return;
        mId = object.optString("id");
        mTenantId = object.optLong("tenantId");
        mPhone = object.optString("phoneNumber");
        userName = object.optString("name");
        mHeadImgUrl = object.optString("headImageUrl");
        mIsReset = object.optBoolean("isReset");
        setBindInfo(object.optJSONArray("bindInfos"));
    }

    /**
     * 13812345678 gives 138****5678.
     */
    public String getPhoneWithX() {
        // Numbers shorter than 7 characters come back as they are; exactly 7, as 1234567, gives
        // 123****.
        if (mPhone == null || mPhone.length() < 7) {
            return mPhone;
        }
        return mPhone.substring(0, 3) + "****" + mPhone.substring(7);
    }

    public boolean isContainsPlatform(String platform) {
        // platform must not be null; a null or empty list gives false.
        if (mBindInfoList != null) {
            for (BindInfo info : mBindInfoList) {
                if (platform.equals(info.mProvider)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBindInfo(JSONArray array) {
        // This always starts a fresh list, so earlier entries are dropped and a null array leaves
        // an empty list.
        mBindInfoList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                mBindInfoList.add(new BindInfo(array.optJSONObject(i)));
            }
        }
    }

    public void removeBindInfo(String provider) {
        if (mBindInfoList == null) return;
        Iterator<BindInfo> it = mBindInfoList.iterator();
        while (it.hasNext()) {
            // The iterator's remove lets every matching entry go without a
            // ConcurrentModificationException; a null provider matches none.
            if (it.next().mProvider.equals(provider)) {
                it.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "{id:'" + mId + "', tenantId:" + mTenantId + ", phone:'" + mPhone + "', name:'" + userName
                + "', headImgUrl:'" + mHeadImgUrl + "', isReset:" + mIsReset + ", bindInfos:" + mBindInfoList + "}";
    }

    /**
     * A third-party account bound to the user, e.g. provider "wechat".
     */
    public static class BindInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mProvider;

        public BindInfo(JSONObject object) {
            // A null object gives "" rather than null, so removeBindInfo can call equals on
            // mProvider.
            mProvider = object == null ? "" : object.optString("provider");
        }

        @Override
        public String toString() {
            return "{provider:'" + mProvider + "'}";
        }
    }
}
