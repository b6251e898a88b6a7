/*
 * Summary of one notification column: its name, last title and time, unread count, type, template,
 * icon and introduction. It is filled either by Gson through the annotated keys or by the
 * JSONObject constructor, which reads those same keys.
 */
package com.dravibex.iwop.models;

import com.google.gson.annotations.SerializedName;
import com.dravibex.iwop.general.JSONAble;

import java.io.Serializable;

import org.json.JSONObject;

public class NotifyGroupBean implements JSONAble, Serializable {
    @SerializedName("group")
    public int mGroup;
    @SerializedName("groupName")
    public String mGroupName;    //	通告栏目名称
    @SerializedName("lastTitle")
    public String mLastTitle;    //	栏目的最后一条通告标题
    @SerializedName("lastTime")
    public long mLastTime;      //	栏目的最后一条通告时间
    @SerializedName("unreadCount")
    public int mUnreadCount;     //	栏目未读条数
    @SerializedName("groupType") //订阅消息 聊天消息 新消息类型
    public String mGroupType;
    @SerializedName("template")//消息模板
    public String mTemplate;
    @SerializedName("icon")
    public String mIcon;
    @SerializedName("introduction") //介绍
    public String mIntroduction;

    /**
     * Absent keys yield 0 or an empty string rather than null, so callers can show mGroupName or
     * mLastTitle without null checks.
     */
    public NotifyGroupBean(JSONObject object) {
        mGroup = object.optInt("group");
        mGroupName = object.optString("groupName");
        mLastTitle = object.optString("lastTitle");
        mLastTime = object.optLong("lastTime");
        mUnreadCount = object.optInt("unreadCount");
        mGroupType = object.optString("groupType");
        mTemplate = object.optString("template");
        mIcon = object.optString("icon");
        mIntroduction = object.optString("introduction");
    }

    /**
     * No-argument form for Gson and for callers that set fields directly.
     */
    public NotifyGroupBean() {
        super();
    }

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public JSONObject toJSONObject() {
        return null;
    }
}
