/*
 * Caches notification data for the current user in three stores. Message lists, per numeric id and
 * group type, go to a NotifyDBManager database. The group list and per-group "all read" flags go
 * to serialized preferences under SER_NOTIFY_GROUP, and sets of read message ids go to an SPUtils
 * store named SER_NOTIFY_READ. Every method that takes a group type turns an empty one into
 * "normal", so empty and "normal" address the same rows. Most preference keys join the user id,
 * the base URL from AppSettingManager and, for per-group entries, "@group" plus the group id.
 */
package com.dravibex.iwop.handler;

import android.content.Context;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.db.NotifyDBManager;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.utils.SPUtils;
import com.dravibex.iwop.utils.SerializationSpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCacheHandler {

    public static final String SER_NOTIFY = "iwop_notify_list";
    public static final String SER_NOTIFY_GROUP = "iwop_notify_group";
    /**
     * Name of the SPUtils store that holds one set of read message ids per group key.
     */
    public static final String SER_NOTIFY_READ = "iwop_notify_read";
    public static final String KEY_NOTIFY_LIST = "notify_list_";
    public static final String KEY_NOTIFY_GROUP = "notify_group";
    /**
     * Group type used whenever a caller passes a null or empty one.
     */
    public static final String GROUP_TYPE_NORMAL = "normal";
    private final SPUtils mSPRead;
    private final NotifyDBManager mNotifyDBManager;
    private Context mContext;


    /**
     * Private, so instances come only from create(); the read store and database manager are bound
     * once here and reused by every call.
     */
    private NotifyCacheHandler(Context context) {
        this.mContext = context;
        mSPRead = new SPUtils(context, SER_NOTIFY_READ);
        String userId = UserManager.getInstance().getUser().mId;
        mNotifyDBManager = new NotifyDBManager(mContext);
    }

    public static NotifyCacheHandler create(Context context) {
        return new NotifyCacheHandler(context);
    }

    /**
     * Bean overload: the list is turned into JSON text by Gson and parsed back into a JSONArray
     * for the database. Unlike the JSONArray overload, it neither checks for overlap nor clears
     * the group. If parsing throws, the exception is only printed and nothing is stored.
     */
    public void saveNotifyList(int id, String groupType, List<NotifyBean> list) {
        if (list == null) {
            return;
        }
        if(TextUtils.isEmpty(groupType)) {
            groupType = GROUP_TYPE_NORMAL;
        }
        //方案一， 数据库
       String newStr = new Gson().toJson(list);

       try {
           JSONArray newArray = new JSONArray(newStr);
           mNotifyDBManager.addDatas(id,groupType,newArray);
       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    /**
     * 方案一， 数据库
     * @param id
     * @param array
     */
    public void saveNotifyList(int id,String groupType, JSONArray array) {
        if (array == null) {
            return;
        }
        if(TextUtils.isEmpty(groupType)) {
            groupType = GROUP_TYPE_NORMAL;
        }
        //读取缓存list

        JSONArray list = mNotifyDBManager.getMsgArray(id,groupType);
        Logger.i(1,"list:"+list.toString());
        Logger.i(1,"listSize:"+list.length());
        //新的列表与缓存有重叠, 直接添加；否则清空该分组后再添加
        if(isArrayContains(array,list)){
            mNotifyDBManager.addDatas(id,groupType,array);
        }else {
            // Deleting before adding makes a page with no shared msgId replace the group's cached
            // messages instead of mixing with them.
            mNotifyDBManager.deleteByGroup(id, groupType);
            mNotifyDBManager.addDatas(id,groupType,array);
        }
    }

    /**
     * 方案一， 数据库
     * @param msgId
     */
    public void deleteNotifyByMsgId(String msgId) {
        if (msgId == null) {
            return;
        }
        // Deletes by message id alone, with no user id or group type in the call.
        mNotifyDBManager.deleteByMsgId(msgId);
    }

    /**
     * 方案一， 数据库
     * @param id
     * @param groupType
     */
    public void dropNotifyGroup(int id, String groupType) {
        if (TextUtils.isEmpty(groupType)) {
            groupType = GROUP_TYPE_NORMAL;
        }
        mNotifyDBManager.deleteByGroup(id,groupType);
    }

    /**
     * 方案一， 数据库
     * @param id
     * @param groupType
     */
    public JSONArray getNotifyJSON(int id, String groupType) {
        if (TextUtils.isEmpty(groupType)) {
            groupType = GROUP_TYPE_NORMAL;
        }
        JSONArray list = mNotifyDBManager.getMsgArray(id,groupType);
        Logger.i(1,"notifyList:"+list);
        return list;
    }
    public List<NotifyBean> getNotifyList(int id, String groupType) {
        if (TextUtils.isEmpty(groupType)) {
            groupType = GROUP_TYPE_NORMAL;
        }
        JSONArray list = mNotifyDBManager.getMsgArray(id,groupType);
        Gson gson = new Gson();
        List<NotifyBean> result;
        // The stored array is handed to Gson as text and mapped to NotifyBean through a TypeToken,
        // because the generic list type is erased at runtime; an empty array gives an empty list.
        result = gson.fromJson(list.toString(), new TypeToken<List<NotifyBean>>() {
        }.getType());
        Logger.i(1,"notifyList:"+list);
        return result;
    }

    public void saveNotifyGroup(List<NotifyGroupBean> list) {
        if (list == null) {
            return;
        }
        String id = UserManager.getInstance().getUser().mId;
        // The key is the user id followed by the base URL, so each user on each server keeps its
        // own group list.
        SerializationSpUtils.serializationWithSP(list, SER_NOTIFY_GROUP, id + AppSettingManager.getInstance().getUrlInfo().baseURL);
    }

    public List<NotifyGroupBean> getNotifyGroups() {
        String id = UserManager.getInstance().getUser().mId;
        List<NotifyGroupBean> list = null;
        // Returns null when nothing is stored under this user and base URL, but an empty list when
        // something is stored and none of its elements are NotifyGroupBean.
        List<Object> result = (List<Object>) SerializationSpUtils.deserializationWithSP(mContext, SER_NOTIFY_GROUP, id + AppSettingManager.getInstance().getUrlInfo().baseURL);
        if (result == null) {
            return null;
        }
        list = new ArrayList<>();
        // Elements of any other type are skipped, not cast, so a stray object in the stored list
        // cannot throw here.
        for (Object o : result) {
            if (o instanceof NotifyGroupBean) {
                list.add((NotifyGroupBean) o);
            }
        }
        return list;
    }

    public void saveGroupAllReadFlag(String flag,String groupId){
        //存储到本地
        String id = UserManager.getInstance().getUser().mId;
        // Example: for user id "7" and groupId "12", the flag is stored under "7" + base URL +
        // "@group12", beside the group list in the same store.
        SerializationSpUtils.serializationWithSP(flag, SER_NOTIFY_GROUP, id + AppSettingManager.getInstance().getUrlInfo().baseURL+"@group"+groupId);
    }

    public void removeGroupAllReadFlag(String groupId){
        String id = UserManager.getInstance().getUser().mId;
        SerializationSpUtils.remove(SER_NOTIFY_GROUP, id + AppSettingManager.getInstance().getUrlInfo().baseURL+"@group"+groupId);
    }

    public String getGroupAllReadFlag(String groupId) {
        String id = UserManager.getInstance().getUser().mId;

        // The context comes from ApplicationIWOP rather than mContext.
        Object object = SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_NOTIFY_GROUP, id + AppSettingManager.getInstance().getUrlInfo().baseURL+"@group"+groupId);

        // A stored value that is missing or not a String is treated the same as no flag.
        if (object == null || !(object instanceof String)) {
            return null;
        } else {
            return (String) object;
        }

    }

    public void updateMsgState(String msgId) {
        mNotifyDBManager.updateMsgReadState(msgId);
    }

    public JSONObject getGroupAllReadFlag() {

        Map<String, ?> all = SerializationSpUtils.getAll(SER_NOTIFY_GROUP);
        JSONObject result = new JSONObject();
        for (Map.Entry<String, ?> entry : all.entrySet()) {

            //获得key
            String key = entry.getKey();
            // The substring test picks out flag keys; keys written by saveNotifyGroup have no
            // "@group" and are passed over.
            if (key.contains("@group")) {
                //获得对应的值
                Object object = SerializationSpUtils.deserializationWithSP(mContext, SER_NOTIFY_GROUP, key);
                if (object instanceof String) {
                    String flag = (String) object;
                    String groupId = key.substring(key.indexOf("@group") + "@group".length());
                    try {
                        result.put(groupId,flag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public void clearGroupAllReadFlag(){
        // Like the reader above, this removes the flags of every user and base URL in the store,
        // while leaving the group lists untouched.
        Map<String, ?> all = SerializationSpUtils.getAll(SER_NOTIFY_GROUP);
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            //获得key
            String key = entry.getKey();
            if (key.contains("@group")) {
                SerializationSpUtils.remove(SER_NOTIFY_GROUP,key);
            }
        }
    }


    public void addToNotifyReadList(String noticeId,String msgId) {
        String id = UserManager.getInstance().getUser().mId;
        // The key has the same shape as the group read-flag key, but it lives in the separate
        // SER_NOTIFY_READ store.
        String key = id + AppSettingManager.getInstance().getUrlInfo().baseURL+"@group"+noticeId;
        // The stored set, or a new empty set when the key is absent, gets the message id added and
        // is then written back under the same key; adding an id already present leaves the set
        // unchanged.
        Set<String> readList = mSPRead.getSet(key,new HashSet<>());
        readList.add(msgId);
        mSPRead.put(key,readList);
    }

    public Set<String> getNotifyReadList(String noticeId) {
        String id = UserManager.getInstance().getUser().mId;
        String key = id + AppSettingManager.getInstance().getUrlInfo().baseURL+"@group"+noticeId;
        // A group with nothing recorded yields an empty set, never null.
        Set<String> readList = mSPRead.getSet(key,new HashSet<>());
        return readList;
    }
    public Map<String,?> getAllNotifyReadList() {
        // Returns raw entries for all users and servers, keyed by the full composite key.
        Map<String, ?> spMap = mSPRead.getAll();
        return spMap;
    }

    public void removeNotifyReadList(String noticeId) {
        String id = UserManager.getInstance().getUser().mId;
        String key = id + AppSettingManager.getInstance().getUrlInfo().baseURL+"@group"+noticeId;
        mSPRead.remove(key);
    }

    public void clearNotifyReadList() {
        // Clears the whole read store, with no filter by user.
        mSPRead.clearAllData();
    }

    public void isCacheContains(JSONArray array){
    }


    /**
     * True when any object of array1 shares a msgId with any of array2, checked pair by pair, so cost is
     * length1 × length2. An empty array gives false.
     */
    public boolean isArrayContains(JSONArray array1,JSONArray array2){
        for (int i = 0; i < array1.length(); i++) {
            JSONObject object1 = array1.optJSONObject(i);
            for (int j = 0; j < array2.length(); j++) {
                JSONObject object2 = array2.optJSONObject(j);
                //有一个相同即成立
                if(object1 != null && object2 != null && !TextUtils.isEmpty(object1.optString("msgId")) && object1.optString("msgId").equals(object2.optString("msgId"))){
                    return true;
                }
            }
        }
        return false;
    }
}
