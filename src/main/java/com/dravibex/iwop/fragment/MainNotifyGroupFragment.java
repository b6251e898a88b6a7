/*
 * Notification group list fragment that shows groups in a RecyclerView backed by mGroupList. The
 * adapter holds that list by reference, so every update clears and refills the same list and then
 * notifies the adapter. Data comes from NotifyPresenter: loadData reaches it after a handshake,
 * and it is also refreshed on every resume. Results return through the inner ViewCallback. Tapping
 * a group opens its notification list for a result under REQUEST_CODE_NOTIFY, and a host
 * implementing NotifyFragmentListener is kept as mListener when the fragment is attached.
 */
package com.dravibex.iwop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldenix.adapter.base_recycler.OnItemClickDifListener;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.NotifyListActivity;
import com.dravibex.iwop.adapter.NotifyGroupListAdapter;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.presenter.NotifyPresenter;

import java.util.ArrayList;
import java.util.List;

public class MainNotifyGroupFragment extends android.support.v4.app.Fragment {
    public static final int REQUEST_CODE_NOTIFY = 2011;
    private RecyclerView mRvList;
    private NotifyGroupListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    private NotifyPresenter mPresenter;
    private List<NotifyGroupBean> mGroupList;
    private View mView;
    public NotifyFragmentListener mListener;

    public MainNotifyGroupFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof NotifyFragmentListener)
            mListener = (NotifyFragmentListener) context;
    }

    /**
     * Stores the flag under the "navBack" argument key.
     */
    public static Fragment newInstance(boolean navigationBack) {
        Fragment fg = new MainNotifyGroupFragment();
        Bundle b = new Bundle();
        b.putBoolean("navBack", navigationBack);
        fg.setArguments(b);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notify_group, container, false);
        // initVar must run first: initView hands mGroupList to the adapter, and loadData needs the
        // presenter.
        initVar();
        initView(mView); //初始化布局
        loadData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.i(1, "onNotifyFragmentResume");

        //检测每个分组是否已经更新
        if (mGroupList != null) {
            // On the first resume the list is still empty, and refreshNotifyGroup runs then as
            // well, on top of the load started in onCreateView.
            mPresenter.checkGroupUnreadCount(mGroupList);
        }

        mPresenter.refreshNotifyGroup();
    }

    private void initVar() {
        mPresenter = NotifyPresenter.create(mView.getContext(), new ViewCallback());
        mGroupList = new ArrayList<>();
    }

    private void initView(View view) {
        //初始化下拉刷新布局
        mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        //初始化列表布局
        mRvList = (RecyclerView) mView.findViewById(R.id.rv_simple);
        mRvList.setLayoutManager(new LinearLayoutManager(view.getContext()));


        // The adapter shares mGroupList, so callbacks must change this list in place rather than
        // assign a new one.
        mAdapter = new NotifyGroupListAdapter(mView.getContext(), mGroupList);
        mRvList.setAdapter(mAdapter);

        //设置列表项点击监听事件
        mAdapter.setOnItemClickListener(new OnItemClickDifListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mGroupList directly, because it is the same list the adapter
                // draws from.
                NotifyListActivity.actionStartForResult(getActivity(), mGroupList.get(position).mGroup, mGroupList.get(position).mGroupType, mGroupList.get(position).mTemplate, mGroupList.get(position).mGroupName, REQUEST_CODE_NOTIFY);
            }
        });

    }

    private void loadData() {
        // The spinner is stopped by onGroupGet, by onFinishRefresh or when the session check
        // fails.
        mRefreshLayout.setRefreshing(true);

        HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback2() {
            @Override
            protected void onSuccess() {
                mPresenter.refreshNotifyGroup();
            }

            @Override
            protected void onOffLine() {
                // When offline, getNotifyGroup is called instead of a server refresh.
                mPresenter.getNotifyGroup();
            }

            @Override
            protected void onSessionFailed() {
                mRefreshLayout.setRefreshing(false);
            }
        });

    }

    private class ViewCallback implements NotifyPresenter.ViewCallback {
        @Override
        public void onGroupGet(List<NotifyGroupBean> notifyGroupList) {
            mRefreshLayout.setRefreshing(false);
            // A null result still clears the list, leaving it empty.
            mGroupList.clear();
            if (notifyGroupList != null) {
                mGroupList.addAll(notifyGroupList);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCachedGroupGet(List<NotifyGroupBean> notifyGroupList) {
            // Unlike onGroupGet, a null cached result keeps the current list, and the spinner
            // keeps running.
            if (notifyGroupList != null) {
                mGroupList.clear();
                mGroupList.addAll(notifyGroupList);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinishRefresh() {
            mRefreshLayout.setRefreshing(false);
        }

        /**
         * This callback and the list-level callbacks below do nothing in this fragment.
         */
        @Override
        public void onNotifyListGet(List<NotifyBean> notifyBeen) {

        }

        @Override
        public void onLoadMoreNotifyList(List<NotifyBean> loadedNotifyList, boolean canLoadMore) {

        }

        @Override
        public void onFinishLoadMore() {

        }

        @Override
        public void onCachedNotifyListGet(List<NotifyBean> notifyListCache) {

        }

        @Override
        public void onCachedNotifyListUpdate(List<NotifyBean> results) {

        }

        @Override
        public void onDeleteMsg(boolean isSuccess, String errMsg, int position) {

        }

        @Override
        public void onSetLoadMoreFinish(boolean mHasMoreData) {

        }
    }
}
