/*
 * Syncs notification read state with the server and keeps unsent state in a local cache for a
 * later retry. uploadAllReadState gathers every cached message id across all groups, posts them,
 * and clears that list only on a 200 reply. Whatever the outcome, it then calls
 * setNotifyAllReadByCache, which posts the cached group-wide read flags and clears them only on a
 * 200 reply. The listener's onChanged runs at the end of that chain on success, error and network
 * failure, or at once when nothing is cached. setNotifyRead posts one message and, on any failure,
 * moves it into the cache so the next upload picks it up.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.NotifyCacheHandler;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NotifyReadStateHelper {
    /**
     * Shared by every method and by the async callbacks, which change it after the request
     * returns.
     */
    private NotifyCacheHandler mCacheHandler;

    public NotifyReadStateHelper(Context context) {
        mCacheHandler = NotifyCacheHandler.create(context);
    }

    public NotifyReadStateHelper(NotifyCacheHandler cacheHandler) {
        mCacheHandler = cacheHandler;
    }


    /**
     * Group names are not sent, only the ids. For a cache of {"a":{"1","2"},"b":{"3"}}, three ids
     * go out in one request, in HashSet iteration order, which is not fixed.
     */
    public void uploadAllReadState(final OnNotifyReadStateChangeListener listener) {
        Map<String, HashSet<String>> hashSetMap = (Map<String, HashSet<String>>) mCacheHandler.getAllNotifyReadList();
        Logger.i(1, "sss:" + hashSetMap.toString());
        List<String> ss = new ArrayList<>();
        for (String key : hashSetMap.keySet()) {
            Object object = hashSetMap.get(key);
            // The cast above is unchecked, so at runtime the map may hold other value types; these
            // instanceof checks skip anything that is not a set of strings.
            if (object instanceof HashSet<?>) {
                for (Object object1 : ((HashSet<?>) object)) {
                    if (object1 instanceof String) {
                        ss.add((String) object1);
                    }
                }

            }
        }
        // With no cached ids the upload is skipped, but the group-flag step still runs so the
        // listener is still notified.
        if (ss.size() == 0) {
            setNotifyAllReadByCache(listener);
            return;
        }

        RequestBody requestBody = ResHelper.create().putStringArray("msgIds", ss).requestBody();
        // If the configured base URL fails validation, closeModServerInfo is called and the URL is
        // read again; every request in this class does the same.
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .setMessagesRead(requestBody).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "上传已读列表成功");
                // The cache is cleared only once the server has accepted the ids; on error or
                // failure they stay cached for the next call.
                mCacheHandler.clearNotifyReadList();
                setNotifyAllReadByCache(listener);

            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                Logger.i(1, "上传已读信息失败," + code);
                // A failed upload still goes on to the group-flag step, so the listener is reached
                // on every path.
                setNotifyAllReadByCache(listener);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "上传已读信息失败," + t.toString());
                setNotifyAllReadByCache(listener);

            }
        });
    }

    /**
     * Posts the cached group flags JSON object as the raw request body; the listener may be null
     * and is then skipped.
     */
    public void setNotifyAllReadByCache(final OnNotifyReadStateChangeListener listener) {
        JSONObject object = mCacheHandler.getGroupAllReadFlag();
        // An object with no keys means there is nothing to send, so the listener is notified
        // without a request.
        if (!object.keys().hasNext()) {
            if (listener != null) {
                listener.onChanged();
            }
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString());
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .setMessagesAllReadByGroups(requestBody).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "上传已读列表成功");
                // Flags are cleared only on a 200 reply; on error they remain for a later attempt,
                // but the listener is told either way.
                mCacheHandler.clearGroupAllReadFlag();
                if (listener != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                Logger.i(1, "上传已读信息失败," + code);
                if (listener != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "上传已读信息失败," + t.toString());
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    /**
     * Sends one message id with its group. A 200 reply updates that message's state in the cache.
     * On error or failure the id is added to the cached read list instead, and uploadAllReadState
     * sends it later. No listener is notified here.
     */
    public void setNotifyRead(final String groupName, final String msgId) {
        RequestBody requestBody = ResHelper.create().put("group", groupName)
                .putStringArray("msgIds", msgId).requestBody();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext()).createReq(LoginApi.class)
                .setMessagesRead(requestBody).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.i(1, "设置已读成功");
                mCacheHandler.updateMsgState(msgId);
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int code, Response<ResponseBody> response) {
                Logger.i(1, "上传已读信息失败,存入缓存");
                mCacheHandler.addToNotifyReadList(groupName, msgId);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "上传已读信息失败,存入缓存");
                mCacheHandler.addToNotifyReadList(groupName, msgId);
            }
        });
    }

    /**
     * Caches the id without any network request; it is sent by the next uploadAllReadState.
     */
    public void addToNotifyReadList(String groupName, String msgId) {
        mCacheHandler.addToNotifyReadList(groupName, msgId);
    }

    /**
     * Called once at the end of an uploadAllReadState or setNotifyAllReadByCache run, whether the
     * requests succeeded or not.
     */
    public interface OnNotifyReadStateChangeListener {
        void onChanged();
    }
}
