/*
 * Notification message model that Gson fills from the keys in each @SerializedName. Its nested
 * article and mark types can also travel through Android parcels. Beans sort by their numeric
 * message id, highest first. Equality and hashing use only identity fields, so the read state,
 * alert, group name and articles can change without affecting equality.
 */
package com.dravibex.iwop.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class NotifyBean implements Serializable, Comparable<NotifyBean> {
    @SerializedName("msgId")
    public String mMsgId;
    @SerializedName("tenantId")
    public long mTenantId;
    @SerializedName("product")
    public String mProduct;
    @SerializedName("uuid")
    public String mUuid;
    @SerializedName("group")
    public int mGroup;
    @SerializedName("groupName")
    public String mGroupName;
    @SerializedName("createTime")
    public long mCreateTime;
    @SerializedName("articles")
    public List<ArticlesBean> mArticles;
    @SerializedName("alert")
    public String mAlert;
    @SerializedName("state")
    public int mState;  //未读0,已读1。默认未读

    /**
     * Orders by msgId parsed as a long, in descending order. For ids "12" and "7" this gives
     * Long.compare(7, 12) = -1, so "12" sorts first. msgId must be null or decimal text that fits
     * in a long, because Long.parseLong throws NumberFormatException otherwise.
     */
    @Override
    public int compareTo(NotifyBean o) {
        // A null msgId on either side sorts as 0.
        long thisCreate = this.mMsgId != null ? Long.parseLong(this.mMsgId) : 0l;
        long otherCreate = o.mMsgId != null ? Long.parseLong(o.mMsgId) : 0l;

        // Equal ids compare as 0, keeping the order symmetric for sorted collections.
        return Long.compare(otherCreate, thisCreate);
    }

    /**
     * Beans are equal when their class matches and tenant, group, create time, msgId, product and
     * uuid all match. Through Objects.equals, a null string matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotifyBean that = (NotifyBean) o;
        return mTenantId == that.mTenantId &&
                mGroup == that.mGroup &&
                mCreateTime == that.mCreateTime &&
                Objects.equals(mMsgId, that.mMsgId) &&
                Objects.equals(mProduct, that.mProduct) &&
                Objects.equals(mUuid, that.mUuid);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal beans share a hash and work as
     * HashMap or HashSet keys.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mMsgId, mTenantId, mProduct, mUuid, mGroup, mCreateTime);
    }

    public static class ArticleMarkBean implements Serializable, Parcelable {
        public String text;
        public String color;

        /**
         * Reads in the same order that writeToParcel writes; changing one order without the other
         * swaps text and color.
         */
        protected ArticleMarkBean(Parcel in) {
            text = in.readString();
            color = in.readString();
        }

        /**
         * Android's Parcelable machinery finds this static field by name to rebuild single
         * instances and arrays.
         */
        public static final Creator<ArticleMarkBean> CREATOR = new Creator<ArticleMarkBean>() {
            @Override
            public ArticleMarkBean createFromParcel(Parcel in) {
                return new ArticleMarkBean(in);
            }

            @Override
            public ArticleMarkBean[] newArray(int size) {
                return new ArticleMarkBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(color);
        }
    }

    public static class ArticlesBean implements Serializable, Parcelable {
        @SerializedName("title")
        public String mTitle;
        @SerializedName("subtitle")
        public String mSubtitle;
        @SerializedName("caption")
        public String mCaption;
        @SerializedName("marks")
        public List<ArticleMarkBean> mMarks;
        @SerializedName("content")
        public String mContent;
        @SerializedName("url")
        public String mUrl;
        @SerializedName("image")
        public String mImage;

        public ArticlesBean() {
        }

        /**
         * Reads six strings in the order writeToParcel writes them. mMarks is not among them, so
         * after unparceling it is null.
         */
        protected ArticlesBean(Parcel in) {
            mTitle = in.readString();
            mSubtitle = in.readString();
            mCaption = in.readString();
            mContent = in.readString();
            mUrl = in.readString();
            mImage = in.readString();
        }

        public static final Creator<ArticlesBean> CREATOR = new Creator<ArticlesBean>() {
            @Override
            public ArticlesBean createFromParcel(Parcel in) {
                return new ArticlesBean(in);
            }

            @Override
            public ArticlesBean[] newArray(int size) {
                return new ArticlesBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This order must stay aligned with the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTitle);
            dest.writeString(mSubtitle);
            dest.writeString(mCaption);
            dest.writeString(mContent);
            dest.writeString(mUrl);
            dest.writeString(mImage);
        }
    }

}
