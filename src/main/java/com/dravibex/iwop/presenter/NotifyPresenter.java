/*
 * Loads notification groups and per-group message lists from the server, merges them with read
 * state kept by NotifyCacheHandler, and delivers every result to a ViewCallback. Each network
 * method first resolves baseURL_SERPARATOR, calling closeModServerInfo and re-reading it when the
 * URL fails validation. Read marks that fail to upload stay in the cache, and
 * NotifyReadStateHelper uploads them later. Before groups reach the view, the server's unread
 * counts are reduced by the size of each group's locally stored read set. The cache handler is the
 * shared state here: network callbacks read it and write it.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.daldenix.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.NotifyCacheHandler;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.handler.rxJava.RxSchedulersHelper;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.net.SimpleWebObserver;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.net.api.LoginApiObser;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.networking.network.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Built only through create; holds one cache handler and one listener for its whole life.
 */
public class NotifyPresenter {

    /**
     * Assigned once in the constructor; it holds cached groups, message lists, per-group read sets
     * and all-read flags.
     */
    private NotifyCacheHandler mCacheHandler;
    /**
     * Receives every result and every end-of-refresh signal from the asynchronous calls below.
     */
    private final ViewCallback mViewCallback;

    private NotifyPresenter(Context applicationContext, ViewCallback listener) {
        mViewCallback = listener;
        mCacheHandler = NotifyCacheHandler.create(applicationContext);
    }

    /**
     * Static factory; the only way to get an instance, since the constructor is private.
     */
    public static NotifyPresenter create(Context applicationContext, ViewCallback listener) {
        return new NotifyPresenter(applicationContext, listener);
    }

    /**
     * Uploads locally stored read marks first and fetches groups only inside the listener's
     * onChanged, so groups are requested after the helper reports a change.
     */
    public void refreshNotifyGroup() {
        Logger.i(1, "refreshNotifyGroup");
        NotifyReadStateHelper readStateHelper = new NotifyReadStateHelper(mCacheHandler);
        readStateHelper.uploadAllReadState(new NotifyReadStateHelper.OnNotifyReadStateChangeListener() {
            @Override
            public void onChanged() {
                Logger.i(1, "refreshNotifyGroup,getNotifyGroup");
                getNotifyGroup();
            }
        });
    }

    public void getNotifyGroup() {
        // Read before the request so that both error paths can show the last saved groups instead
        // of nothing.
        List<NotifyGroupBean> cached = mCacheHandler.getNotifyGroups();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        // If the configured URL is invalid, closeModServerInfo is called and the URL is read
        // again, so the request goes to whatever the settings hold after that call.
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApiObser.class)
                .getHistoryMsgGroup()
                .compose(RxSchedulersHelper.responseThread())
                .map(new Function<ResponseBody, List<NotifyGroupBean>>() {
                    @Override
                    public List<NotifyGroupBean> apply(ResponseBody responseBody) throws Exception {
                        JSONObject jObj = ResponseHandler.getResponseJSON(responseBody);
                        Gson gson = new Gson();
                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // NotifyGroupBean objects instead of plain maps.
                        List<NotifyGroupBean> groups = gson.fromJson(jObj.optJSONArray("data").toString(), new TypeToken<List<NotifyGroupBean>>() {
                        }.getType());
                        return groups;
                    }
                }).subscribe(new SimpleWebObserver<List<NotifyGroupBean>>() {
            @Override
            public void onNext(List<NotifyGroupBean> notifyGroupBeans) {
                // Saved before checkGroupUnreadCount runs; the subtraction then changes these same
                // bean objects before they go to the view.
                mCacheHandler.saveNotifyGroup(notifyGroupBeans);
                checkGroupUnreadCount(notifyGroupBeans);
                mViewCallback.onGroupGet(notifyGroupBeans);
                mViewCallback.onFinishRefresh();
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                Logger.i(1, "error:", code, msg, e.toString());
                // The cached list may be null; indexOfGroup returns early on null, and the null
                // list is still passed to onGroupGet.
                checkGroupUnreadCount(cached);
                mViewCallback.onGroupGet(cached);
                mViewCallback.onFinishRefresh();
            }

            @Override
            protected void onNetError(int Errorcode, Throwable e) {
                checkGroupUnreadCount(cached);
                mViewCallback.onGroupGet(cached);
                mViewCallback.onFinishRefresh();
            }
        });
    }

    /**
     * Zeroes the unread count of the first cached group whose mGroup equals groupNo and whose
     * mGroupType equals userId, then saves the whole list. A groupNo of 0, a null userId, a
     * missing cache or no match leaves the cache untouched.
     */
    public void clearGroupUnreadCount(int groupNo, String userId) {
        if (groupNo == 0 || userId == null) return;
        List<NotifyGroupBean> notifyGroups = mCacheHandler.getNotifyGroups();
        if (notifyGroups == null) return;
        for (int i = 0; i < notifyGroups.size(); i++) {
            NotifyGroupBean notifyGroupBean = notifyGroups.get(i);
            if (notifyGroupBean != null
                    && notifyGroupBean.mGroupType != null) {
                if (notifyGroupBean.mGroup == groupNo
                        && notifyGroupBean.mGroupType.equals(userId)) {
                    notifyGroupBean.mUnreadCount = 0;
                    mCacheHandler.saveNotifyGroup(notifyGroups);
                    return;
                }
            }
        }
    }

    /**
     * Hands the cache to the view exactly as stored, without subtracting any local read counts.
     */
    public void getCachedGroup() {
        List<NotifyGroupBean> cached = mCacheHandler.getNotifyGroups();
        mViewCallback.onCachedGroupGet(cached);
    }

    /**
     * 计算本地记录的已读数，在服务器数据上减去这一部分
     *
     * @param serverGroups 服务器获取的分组
     */
    public void checkGroupUnreadCount(List<NotifyGroupBean> serverGroups) {
        // Keys are expected to hold "@group" followed by a group number; each value is the set of
        // message ids read locally in that group.
        Map<String, Set<String>> localReadGroupList = (Map<String, Set<String>>) mCacheHandler.getAllNotifyReadList();
        Logger.i(1, "sss:" + localReadGroupList.toString());
        for (String key : localReadGroupList.keySet()) {
            int start = key.indexOf("@group");
            if (start < 0) continue;
            // Skips the six characters of "@group". For example, the key "abc@group12" gives an
            // index of 3, then 9, so subStr is "12".
            start += 6;
            String subStr = key.substring(start, key.length());
            Set<String> value = localReadGroupList.get(key);
            // Only HashSet values are counted; values of any other Set type are ignored.
            if (value != null && value instanceof HashSet) {
                indexOfGroup(serverGroups, subStr, ((HashSet) value).size());
            }
        }
    }

    /**
     * Subtracts the local read count from every group whose mGroup, written as a string, equals
     * groupNo, and never lets a count drop below zero. For example, 5 unread with 2 read locally
     * gives 3, while 5 with 7 gives 0.
     */
    private void indexOfGroup(List<NotifyGroupBean> groups, String groupNo, int groupUnreadCount) {
        if (groups == null) return;
        for (int i = 0; i < groups.size(); i++) {
            if (groupNo.equals(String.valueOf(groups.get(i).mGroup))) {
                int count = groups.get(i).mUnreadCount - groupUnreadCount;
                if (count < 0) count = 0;
                groups.get(i).mUnreadCount = count;
            }
        }
    }

    /**
     * 计算所有分组的未读消息总和
     */
    public int getGroupUnreadCountAll() {
        // Sums the counts as stored in the cache and returns 0 when there is no cached list.
        int countAll = 0;
        List<NotifyGroupBean> groups = mCacheHandler.getNotifyGroups();
        if (groups != null) {
            for (NotifyGroupBean bean : groups) {
                countAll += bean.mUnreadCount;
            }
        }
        return countAll;
    }

    /**
     * 从数据库中提取与此分组的消息
     *
     * @param group 所选的分组no
     */
    public void loadNotifyListFromDb(int group, String userId) {
        // Sorts by NotifyBean's own compareTo order. The null flag makes checkNotifyState look up
        // the group's stored all-read flag.
        List<NotifyBean> cachedList = mCacheHandler.getNotifyList(group, userId);
        Collections.sort(cachedList);
        checkNotifyState(cachedList, String.valueOf(group), null);
        mViewCallback.onCachedNotifyListGet(cachedList);
    }

    /**
     * 检查未读已读state
     *
     * @param list 消息列表
     */
    public void checkNotifyState(List<NotifyBean> list, String groupNo, String flag) {
        // A message becomes read (state 0) when its id is numerically at or below the all-read
        // flag, or when it is in the local read set. The method never marks a message unread. For
        // example, with flag "100", id "95" becomes read, and id "120" changes only if it is in
        // the set.
        String partialReadFlag = flag;
        if (partialReadFlag == null) {
            partialReadFlag = mCacheHandler.getGroupAllReadFlag(groupNo);
        }
        // A missing or empty flag becomes "0", so the threshold then marks only ids at or below
        // zero. Ids and flags must parse as long.
        if (TextUtils.isEmpty(partialReadFlag))
            partialReadFlag = "0";
        Set<String> localList = mCacheHandler.getNotifyReadList(groupNo);
        for (NotifyBean bean : list) {
            // Messages without an id are skipped and keep whatever state they already have.
            if (bean.mMsgId == null) continue;
            if (Long.parseLong(bean.mMsgId) <= Long.parseLong(partialReadFlag))
                bean.mState = 0;
            // Matching uses string equality, so "007" and "7" count as different ids.
            for (String read : localList) {
                if (bean.mMsgId.equals(read)) {
                    bean.mState = 0;
                }
            }
        }
    }

    /**
     * Fetches only the group's unread messages and passes them straight to the view, with no
     * sorting, no state check and no caching.
     */
    public void getUnreadNotifyList(int groupNo) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApiObser.class)
                .getUnreadHistoryMsgs(groupNo)
                .compose(RxSchedulersHelper.responseThread())
                .map((responseBody) -> {
                    JSONObject jObj = ResponseHandler.getResponseJSON(responseBody);
                    Gson gson = new Gson();
                    List<NotifyBean> msgs = gson.fromJson(jObj.optJSONArray("data").toString(), new TypeToken<List<NotifyBean>>() {
                    }.getType());
                    return msgs;
                }).subscribe(new SimpleWebObserver<List<NotifyBean>>() {
            @Override
            public void onNext(List<NotifyBean> notifyBeans) {
                mViewCallback.onNotifyListGet(notifyBeans);
                mViewCallback.onFinishRefresh();
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                // A 404 also reloads the group list through getNotifyGroup; every error still ends
                // the refresh.
                if (code == 404) {
                    getNotifyGroup();
                }
                Logger.i(1, "走起来onNotifyGet error:", code, msg, e.toString());
                mViewCallback.onFinishRefresh();
            }

            @Override
            protected void onNetError(int Errorcode, Throwable e) {
                mViewCallback.onFinishRefresh();
            }
        });
    }


    /**
     * Fetches the newest page, then parses, sorts, marks read state and saves it on the io
     * scheduler, and switches to the main thread only to deliver it. cachedList is used only for
     * logging.
     */
    public void getNotifyList(int groupNo, String userId) {
        List<NotifyBean> cachedList = mCacheHandler.getNotifyList(groupNo, userId);
        logList("cachedList", cachedList);
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApiObser.class)
                .getHistoryMsgs(groupNo, userId, 40, null)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, List<NotifyBean>>() {
                    @Override
                    public List<NotifyBean> apply(ResponseBody responseBody) throws Exception {
                        JSONObject jObj = ResponseHandler.getResponseJSON(responseBody);
                        Gson gson = new Gson();
                        List<NotifyBean> msgs = gson.fromJson(jObj.optJSONArray("data").toString(), new TypeToken<List<NotifyBean>>() {
                        }.getType());
                        return msgs;
                    }
                }).map(new Function<List<NotifyBean>, List<NotifyBean>>() {
            @Override
            public List<NotifyBean> apply(List<NotifyBean> notifyBeans) throws Exception {
                // Identity step; the list passes through unchanged.
                return notifyBeans;
            }
        }).map(new Function<List<NotifyBean>, List<NotifyBean>>() {
            @Override
            public List<NotifyBean> apply(List<NotifyBean> notifyBeans) throws Exception {
                // Sorting happens before the state check and the save, so the cache receives the
                // list in sorted order.
                Collections.sort(notifyBeans);
                logList("mapped list:", notifyBeans);
                return notifyBeans;
            }
        }).map(new Function<List<NotifyBean>, List<NotifyBean>>() {
            @Override
            public List<NotifyBean> apply(List<NotifyBean> notifyBeans) throws Exception {
                // Runs before observeOn, so the cache reads in checkNotifyState and the save
                // happen off the main thread.
                checkNotifyState(notifyBeans, String.valueOf(groupNo), null);
                mCacheHandler.saveNotifyList(groupNo, userId, notifyBeans);
                return notifyBeans;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleWebObserver<List<NotifyBean>>() {
                    @Override
                    public void onNext(List<NotifyBean> notifyBeans) {
                        mViewCallback.onNotifyListGet(notifyBeans);
                        mViewCallback.onFinishRefresh();
                    }

                    @Override
                    public void onError(int code, String msg, Throwable e) {
                        Logger.i(1, "onNotifyGet error:", code, msg, e.toString());
                        mViewCallback.onFinishRefresh();
                    }

                    @Override
                    protected void onNetError(int Errorcode, Throwable e) {
                        mViewCallback.onFinishRefresh();
                    }
                });
    }


    /**
     * 判断集合A中是否有元素存在于集合B中
     */
    private boolean isCollectionContains(List<NotifyBean> lastList, List<NotifyBean> currentList) {
        for (NotifyBean bean : lastList) {
            if (currentList.contains(bean))
                return true;
        }
        return false;
    }

    /**
     * 上拉获取历史消息
     */
    public void loadMoreNotifyList(int groupNo, String userId, String lastMsgId) {
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApiObser.class)
                .getHistoryMsgs(groupNo, userId, 20, lastMsgId)
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, List<NotifyBean>>() {
                    @Override
                    public List<NotifyBean> apply(ResponseBody responseBody) throws Exception {
                        JSONObject jObj = ResponseHandler.getResponseJSON(responseBody);
                        Gson gson = new Gson();
                        List<NotifyBean> msgs = gson.fromJson(jObj.optJSONArray("data").toString(), new TypeToken<List<NotifyBean>>() {
                        }.getType());
                        // This page is cached unsorted and without checkNotifyState, unlike the
                        // first page in getNotifyList.
                        mCacheHandler.saveNotifyList(groupNo, userId, msgs);
                        return msgs;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<NotifyBean>, List<NotifyBean>>() {
                    @Override
                    public List<NotifyBean> apply(List<NotifyBean> notifyBeans) throws Exception {
                        // Placed after observeOn, so this sort runs on the main thread.
                        Collections.sort(notifyBeans);
                        return notifyBeans;

                    }
                }).subscribe(new SimpleWebObserver<List<NotifyBean>>() {
            @Override
            public void onNext(List<NotifyBean> notifyBeans) {
                Logger.i(1, "res:" + notifyBeans);
                mViewCallback.onLoadMoreNotifyList(notifyBeans, true);
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                Logger.i(1, "error:", code, msg, e.toString());
                boolean succeed = false;
                // A positive code reports failure; zero or a negative code reports success. The
                // list is null either way.
                if (code > 0) {
                    succeed = false;
                } else {
                    succeed = true;
                }
                mViewCallback.onLoadMoreNotifyList(null, succeed);
            }

            @Override
            protected void onNetError(int Errorcode, Throwable e) {
                mViewCallback.onLoadMoreNotifyList(null, false);
            }
        });
    }


    /**
     * Opens the page for the notification's extra data through PageActivity's companion starter.
     */
    public void checkTarget(Context context, NotifyExtraBean bean) {
        PageActivity.Companion.actionStartNotify(context, bean);
    }

    /**
     * 删除单条消息
     */
    public void deleteMsgById(String groupNo, String msgId, String userId, final int pos) {
        // Only HTTP 200 counts as deleted; other codes show the server's error text, or "删除失败"
        // when none can be read.
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApi.class)
                .deleteMsg(groupNo, userId, msgId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "删除成功");
                        if (response.code() == 200) {
                            // The cache entry is removed by message id alone, and only after the
                            // server confirms. pos goes back unchanged so the view can update that
                            // row.
                            mCacheHandler.deleteNotifyByMsgId(msgId);
                            mViewCallback.onDeleteMsg(true, null, pos);
                        } else {
                            String err = ResponseHandler.getErrorDescription(response);
                            mViewCallback.onDeleteMsg(false, err == null ? "删除失败" : err, pos);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "删除失败");
                        mViewCallback.onDeleteMsg(false, t.toString(), pos);
                    }
                });
    }

    /**
     * 将该组的消息设置为已读
     */
    public void setNotifyAllRead(final String groupNo, final String msgId) {
        // Sends the group and a one-element lastId array. Any HTTP response, whatever its code,
        // clears the stored flag; a transport failure stores msgId as the group's all-read flag
        // instead.
        RequestBody requestBody = ResHelper.create()
                .put("group", groupNo)
                .putStringArray("lastId", msgId)
                .requestBody();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApi.class)
                .setMessagesAllRead(requestBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "设置已读成功");
                        mCacheHandler.removeGroupAllReadFlag(groupNo);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "上传已读信息失败,存入缓存");
                        // msgId is passed first and groupNo second. checkNotifyState later treats
                        // every id up to this flag as read.
                        mCacheHandler.saveGroupAllReadFlag(msgId, groupNo);
                    }
                });
    }

    public void setNotifyRead(final String groupNo, final String msgId) {
        // Sends the group and a one-element msgIds array; StatusCallback separates HTTP 200 from
        // other responses.
        RequestBody requestBody = ResHelper.create()
                .put("group", groupNo)
                .putStringArray("msgIds", msgId)
                .requestBody();
        String baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        if (!CommonUtils.isBaseUrlValid(baseUrl)) {
            AppSettingManager.getInstance().closeModServerInfo();
            baseUrl = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR;
        }
        RetrofitManager.getInstance(baseUrl, ApplicationIWOP.getContext())
                .createReq(LoginApi.class)
                .setMessagesRead(requestBody)
                .enqueue(new StatusCallback() {

                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "设置已读成功");
                        // On success, the cached message state is updated by its id.
                        mCacheHandler.updateMsgState(msgId);
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int type, Response<ResponseBody> response) {
                        Logger.i(1, "上传已读信息失败,存入缓存");
                        // Any non-200 response keeps the id in the group's local read set. The
                        // same set lowers unread counts in checkGroupUnreadCount and is uploaded
                        // later by NotifyReadStateHelper.
                        mCacheHandler.addToNotifyReadList(groupNo, msgId);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "上传已读信息失败,存入缓存");
                        mCacheHandler.addToNotifyReadList(groupNo, msgId);
                    }
                });
    }

    /**
     * Uploads the stored read state with a null listener, so no group refresh follows.
     */
    public void setNofityReadByCache() {
        NotifyReadStateHelper readHelper = new NotifyReadStateHelper(mCacheHandler);
        readHelper.uploadAllReadState(null);
    }

    /**
     * Logs each message id from its ninth character onward; for example, a 12-character id logs
     * its last 4 characters.
     */
    public void logList(String message, List<NotifyBean> notifyBeans) {
        List<String> stringList = new ArrayList<>();
        for (NotifyBean bean : notifyBeans) {
            String mess = bean.mMsgId;
            stringList.add(mess.substring(8, mess.length()));
        }
        Logger.i(1, message, stringList.toString());
    }

    /**
     * Receives all output of the presenter.
     */
    public interface ViewCallback {
        /**
         * 获取到服务器的消息分组
         *
         * @param mNotifyGroups group list
         */
        void onGroupGet(List<NotifyGroupBean> mNotifyGroups);

        /**
         * 获取到本地缓存的消息分组
         *
         * @param mNotifyGroups group list
         */
        void onCachedGroupGet(List<NotifyGroupBean> mNotifyGroups);

        /**
         * Called with a fresh server list from getNotifyList or getUnreadNotifyList.
         */
        void onNotifyListGet(List<NotifyBean> mNotifyDatas);

        /**
         * Called with the cached list for a group after it is sorted and its read states are set.
         */
        void onCachedNotifyListGet(List<NotifyBean> mNotifyDatas);

        void onCachedNotifyListUpdate(List<NotifyBean> mNotifyDatas);

        /**
         * Called with the older page and true on success, or with null and a success flag decided
         * by the error code.
         */
        void onLoadMoreNotifyList(List<NotifyBean> mNotifyDatas, boolean succeed);

        void onFinishLoadMore();

        /**
         * Called once each group or list fetch ends, whether it succeeds or fails.
         */
        void onFinishRefresh();

        /**
         * isDeleted is true only for HTTP 200; errMsg is null in that case, and pos echoes the row
         * passed to deleteMsgById.
         */
        void onDeleteMsg(boolean isDeleted, String errMsg, int pos);

        void onSetLoadMoreFinish(boolean succeed);
    }
}
