/*
 * Shows the notifications of one group in a pull-to-refresh list and keeps that list in step with
 * NotifyPresenter. initVar reads the group, type, name and template from the launching intent.
 * initView builds the title bar, adapter and refresh handlers around the shared mNotifyList.
 * loadData sets the result and asks for the cached list, and its callback then starts a network
 * reload behind a login handshake. Every presenter result comes back through ViewCallback, which
 * replaces, appends to or removes from mNotifyList and then notifies the adapter. Taps and menu
 * actions mark items read, open pages or delete items.
 */
package com.dravibex.iwop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.adapter.NotifyListAdapter0;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.presenter.NotifyPresenter;
import com.dravibex.iwop.widget.ProgressDialog;
import com.dravibex.iwop.widget.TitleSecondary;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyListActivity extends AppBaseActivity {

    private NotifyPresenter mPresenter;
    private int mGroup;
    private String mGroupName;
    private List<NotifyBean> mNotifyList;
    private TitleSecondary titleBar;
    private RecyclerView mRvList;
    private NotifyListAdapter0 mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private ProgressDialog mDialog;
    private String mGroupType;
    private String mTemplate;

    /**
     * No name or template is put in the intent, so mGroupName and mTemplate read as null in
     * initVar.
     */
    public static void actionStart(Context activity, int group, String groupType) {
        Intent intent = new Intent(activity, NotifyListActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("groupType", groupType);
        activity.startActivity(intent);
    }

    /**
     * The context is cast to Activity without a check, so callers must pass an Activity; the
     * caller receives the result that loadData sets under requestCode.
     */
    public static void actionStartForResult(Context activity, int group, String groupType,
                                            String template, String groupName, int requestCode) {
        Intent intent = new Intent(activity, NotifyListActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupType", groupType);
        intent.putExtra("template", template);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the reload while the adapter has not been built yet.
        if (mAdapter != null) {
            loadNotifyList();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initVar() {
        mPresenter = NotifyPresenter.create(mContext, new ViewCallback());
        mNotifyList = new ArrayList<>();
        // The group defaults to -1 when the extra is absent.
        mGroup = getIntent().getIntExtra("group", -1);
        mGroupType = getIntent().getStringExtra("groupType");
        mGroupName = getIntent().getStringExtra("groupName");
        mTemplate = getIntent().getStringExtra("template");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notify_list);
        titleBar = initTitleSecondary(mGroupName);
        titleBar.setItemText("全部已读");
        titleBar.setItemEnable(true);
        titleBar.setOnItemClickListener(view -> {
            // An empty list does nothing. Otherwise the list is sorted into NotifyBean's natural
            // order, and the first item's id is passed as the boundary for marking the whole group
            // read.
            if (mNotifyList.size() > 0) {
                Collections.sort(mNotifyList);
                mPresenter.setNotifyAllRead(String.valueOf(mGroup), mNotifyList.get(0).mMsgId);
                mPresenter.checkNotifyState(mNotifyList,
                        String.valueOf(mGroup), mNotifyList.get(0).mMsgId);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
        mRvList = initRvSimple();
        mAdapter = new NotifyListAdapter0(mContext, mNotifyList, mTemplate);
        mRvList.setAdapter(mAdapter);
        mRvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //当滑动时，关闭已经打开的menu
                mAdapter.setScrollingMenu(null);
            }
        });
        //点击事件处理(点击查看详情 / 菜单: 删除或标为已读)
        mAdapter.setOnItemClickListener(new NotifyListAdapter0.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int subPosition, boolean isLink) {
                // position indexes mNotifyList and subPosition indexes that bean's articles, so
                // the adapter must report indices into these same lists.
                NotifyBean notifyBean = mNotifyList.get(position);
                NotifyBean.ArticlesBean article = notifyBean.mArticles.get(subPosition);
                NotifyExtraBean extraBean = new NotifyExtraBean(notifyBean.mGroup,
                        notifyBean.mGroupName, article.mUrl, notifyBean.mMsgId,
                        notifyBean.mTenantId);
                // The item is marked read locally (state 0) before the presenter call. An article
                // with a non-empty URL that was tapped as a link opens the web page; any other tap
                // opens the detail screen with both indices.
                mNotifyList.get(position).mState = 0;
                mPresenter.setNotifyRead(String.valueOf(mGroup), mNotifyList.get(position).mMsgId);
                if (!TextUtils.isEmpty(article.mUrl) && isLink) {
                    PageActivity.Companion.actionStartNotify(mContext, extraBean);
                } else {
                    NoticeDetailsActivity.actionStart(mContext, extraBean, subPosition, position);
                }
            }

            @Override
            public void onMenuClick(int position, boolean menuState) {
                NotifyBean notifyBean = mNotifyList.get(position);
                // A true menuState means delete: the progress dialog is shown and position is
                // passed through so onDeleteMsg can remove that row. A false menuState only marks
                // the item read.
                if (menuState) {
                    showPrg();
                    mPresenter.deleteMsgById(String.valueOf(notifyBean.mGroup),
                            notifyBean.mMsgId, UserManager.getInstance().getUser().mId, position);
                } else {
                    mPresenter.setNotifyRead(String.valueOf(notifyBean.mGroup), notifyBean.mMsgId);
                }
            }
        });
        //刷新数据
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            loadNotifyList();
        });
        //加载更多通知
        mRefreshLayout.setOnLoadmoreListener(refreshLayout -> {
            // With nothing loaded there is no last id to page from, so load-more ends at once.
            if (mNotifyList.isEmpty()) {
                mRefreshLayout.finishLoadmore();
                return;
            }
            Logger.i(1, "lastId:" + mNotifyList.get(mNotifyList.size() - 1).mMsgId);
            // The last item's message id is the paging cursor for the next page.
            mPresenter.loadMoreNotifyList(mGroup, mGroupType, mNotifyList.get(mNotifyList.size() - 1).mMsgId);
        });
    }

    private void showPrg() {
        if (mContext == null) {
            return;
        }
        // The dialog is created once and reused on later calls.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext, "加载中");
            mDialog.setMsg("加载中");
        }
        mDialog.show();
    }

    private void disPrg() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void loadData() {
        //初始化时清空通过消息盒子后群组小红点
        Intent intent = new Intent();
        intent.putExtra("group", mGroup);
        intent.putExtra("groupType", mGroupType);
        // Result code 1 with the group and type is set up front, so the caller gets it however the
        // screen closes.
        setResult(1, intent);

        AppSettingManager.getInstance().setNotifyDotShow(false);

        // The cached list comes first; onCachedNotifyListGet then starts the network reload.
        mPresenter.loadNotifyListFromDb(mGroup, mGroupType);
    }

    private void loadNotifyList() {
        // Success and offline both fetch the list. Only a failed session stops, asks for login and
        // ends the refresh spinner.
        handShakeWithLogin(new HandShakeHandler.shakeResultCallback2() {
            @Override
            protected void onSuccess() {
                mPresenter.getNotifyList(mGroup, mGroupType);
            }

            @Override
            protected void onOffLine() {
                mPresenter.getNotifyList(mGroup, mGroupType);
            }

            @Override
            protected void onSessionFailed() {
                showNeedLoginDialog();
                mRefreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initListener() {

    }

    private class ViewCallback implements NotifyPresenter.ViewCallback {
        @Override
        public void onCachedGroupGet(List<NotifyGroupBean> groups) {

        }

        @Override
        public void onGroupGet(List<NotifyGroupBean> groups) {

        }

        @Override
        public void onCachedNotifyListGet(List<NotifyBean> list) {
            // The contents are replaced in place rather than the field being reassigned, which
            // keeps the same list instance that was passed to the adapter.
            mNotifyList.clear();
            mNotifyList.addAll(list);
            mAdapter.notifyDataSetChanged();

            loadNotifyList();
        }

        @Override
        public void onCachedNotifyListUpdate(List<NotifyBean> list) {

        }

        @Override
        public void onNotifyListGet(List<NotifyBean> list) {
            mRefreshLayout.finishRefresh();
            mNotifyList.clear();
            mNotifyList.addAll(list);
            mAdapter.notifyDataSetChanged();
            // After a fresh first page, load-more is enabled again in case an earlier empty page
            // turned it off.
            mRefreshLayout.setLoadmoreFinished(false);
        }

        @Override
        public void onFinishRefresh() {
            mRefreshLayout.finishRefresh();
        }

        @Override
        public void onSetLoadMoreFinish(boolean isAll) {

        }

        @Override
        public void onFinishLoadMore() {

        }

        @Override
        public void onDeleteMsg(boolean isSuccess, String msgId, int position) {
            // The row is removed only on success; the dialog is dismissed either way.
            if (isSuccess) {
                mNotifyList.remove(position);
                mAdapter.notifyDataSetChanged();
            }
            disPrg();
        }

        @Override
        public void onLoadMoreNotifyList(List<NotifyBean> notifyBeans, boolean hasMore) {
            // A null page finishes load-more with hasMore as its boolean argument. An empty page
            // marks loading as finished for good. Otherwise the page is appended after the others.
            if (notifyBeans == null) {
                mRefreshLayout.finishLoadmore(hasMore);
                return;
            }
            if (notifyBeans.size() == 0) {
                mRefreshLayout.setLoadmoreFinished(true);
                mRefreshLayout.finishLoadmore();
                return;
            }
            // In SmartRefreshLayout the int argument is a delay in milliseconds before the
            // load-more footer closes.
            mRefreshLayout.finishLoadmore(100);
            mNotifyList.addAll(notifyBeans);
            mAdapter.notifyDataSetChanged();
        }
    }
}
