/*
 * Shows a resource tree in a RecyclerView and loads it one level at a time through
 * ExpandPresenter. loadData or a swipe refresh requests the root control center. ViewCallback then
 * swaps the node list for a single root node and requests that node's children, which are added
 * under the root and shown expanded. Tapping a collapsed, childless non-root node fetches its
 * children through a per-call listener and adds them below the tapped row. Tapping a type-3 node
 * instead highlights the row and, if the node is online, posts a HikEvent carrying targetIndex.
 * One lazily built ProgressDialog is shown while requests run and is dismissed by the callbacks
 * that end them.
 */
package com.dravibex.iwop.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldenix.utils.Logger;
import com.daldenix.utils.ToastUtils;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.dravibex.iwop.R;
import com.dravibex.iwop.hk_go.entity.RootBinder;
import com.dravibex.iwop.hk_go.entity.RootCtrlCenterNode;
import com.dravibex.iwop.hk_go.entity.SubEndBinder;
import com.dravibex.iwop.hk_go.entity.SubEndNode;
import com.dravibex.iwop.hk_go.entity.SubResBinder;
import com.dravibex.iwop.hk_go.entity.SubResNode;
import com.dravibex.iwop.hk_go.helper.HikEvent;
import com.dravibex.iwop.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class ExpandListFragment extends AppBaseV4Fragment {

    private RecyclerView mRcMain;
    private TextView mBtnClear;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Root of the displayed tree, rebuilt on every root load; onSubResGet adds children to it, so
     * onRootInfoGet must have set it first.
     */
    private TreeNode<RootCtrlCenterNode> mRootNode;
    private TreeViewAdapter adapter;
    /**
     * Backing list handed to the adapter; onRootInfoGet clears and refills it, and onSubResGet
     * hands it back through adapter.refresh.
     */
    private List<TreeNode> nodes;
    private ExpandPresenter mPresenter;
    private ProgressDialog mDialog;
    /**
     * Stays -1 until setTargetIndex is called, and is copied unchanged into every HikEvent that
     * goLive posts.
     */
    private int targetIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_expand_list;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initVar(Context context) {
        // The list is created before the adapter because the adapter is built on it.
        nodes = new ArrayList<>();
        mPresenter = ExpandPresenter.create(new ViewCallback());
        // The binders match the three node contents: root, inner resource and end node.
        adapter = new TreeViewAdapter(nodes, Arrays.asList(
                new RootBinder(),
                new SubResBinder(),
                new SubEndBinder()));
        adapter.setOnTreeNodeListener(new ClickNode());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Logger.i(1, "init expand");
        mRcMain = (RecyclerView) mView.findViewById(R.id.rc_simple);
        mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        mRcMain.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRcMain.setAdapter(adapter);


        // A pull repeats the root request without the progress dialog; the spinner stops in
        // onRootInfoGet or onRootInfoGetFail.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getRootCtrlCenterInfo();
            }
        });
    }

    @Override
    protected void onVisibilityChange(boolean visible) {

    }

    @Override
    protected void loadData() {
        // The dialog opened here is closed by onRootInfoGetFail, onSubResGet or onSubResGetFail,
        // whichever ends the chain.
        mPresenter.getRootCtrlCenterInfo();
        showPrg();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private class ViewCallback implements ExpandPresenter.ExpandViewCallback {

        @Override
        public void onRootInfoGet(RootCtrlCenter bean) {
            // The null check lets the callback run even when initView has not assigned the layout.
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
            // The root reports its type as a string; Integer.parseInt throws NumberFormatException
            // if it is not numeric.
            int parentNodeType = Integer.parseInt(bean.getNodeType());
            int parentId = bean.getId();

            mRootNode = new TreeNode<>(new RootCtrlCenterNode(bean));
            // Clearing drops the previous tree, so a refresh rebuilds from the root instead of
            // merging into the old nodes.
            nodes.clear();
            nodes.add(mRootNode);
            // The children arrive in onSubResGet, which also dismisses the dialog shown by
            // loadData.
            mPresenter.getSubResourceList(parentNodeType, parentId);
        }

        @Override
        public void onRootInfoGetFail() {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
            disPrg();
        }

        @Override
        public void onSubResGet(List<SubResourceNodeBean> list) {
            Logger.i(1, "onSubResGet");
            disPrg();
            // With no children the method returns early and never calls adapter.refresh.
            if (list == null || list.size() <= 0) {
                return;
            }
            for (SubResourceNodeBean bean : list) {
                TreeNode ss = new TreeNode<>(new SubResNode(bean));
                // Type-3 beans become SubEndNode and all others SubResNode, so each kind binds
                // through its own binder.
                if (bean.getNodeType() == 3) {
                    ss = new TreeNode<>(new SubEndNode(bean));
                }
                mRootNode.addChild(ss);
            }

            // Expanding before refresh makes the child rows visible immediately.
            mRootNode.expand();
            adapter.refresh(nodes);
        }

        @Override
        public void onSubResGetFail() {
            disPrg();
        }
    }

    private class ClickNode implements TreeViewAdapter.OnTreeNodeListener {
        /**
         * Bean of the most recently tapped non-root node, read again further down in onClick.
         */
        private SubResourceNodeBean bean;

        @Override
        public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
            if (node.getContent() instanceof RootCtrlCenterNode) {
                return false;
            }
            bean = ((SubResNode) node.getContent()).getBean();
            if (node.getContent() instanceof SubResNode) {
                // A type-3 node is never expanded; the tap selects the row and may start a live
                // view.
                if (3 == ((SubResNode) node.getContent()).getBean().getNodeType()) {
                    holder.itemView.setBackgroundColor(Color.LTGRAY);
                    // Before mSelectedPosition moves to this row, the previously selected row, if
                    // any (-1 means none), is notified so it can be re-bound.
                    if (mSelectedPosition > -1) {
                        adapter.notifyItemChanged(mSelectedPosition, ((ViewGroup) holder.itemView).getChildAt(0));
                    }
                    mSelectedPosition = holder.getAdapterPosition();
                    SubResourceNodeBean cameraData = bean;
                    int isOnline = cameraData.getIsOnline();
                    // Only an isOnline value of 1 posts the event; any other value shows a toast.
                    if (isOnline == 1) {
                        goLive(cameraData);
                    } else {
                        ToastUtils.showToast(getContext(), "监控未上线");
                    }
                    return false;
                }
            }
            int parentNodeType = bean.getNodeType();
            int pId = bean.getId();

            // An expanded node, or one that already has children, is left to the adapter. Children
            // are fetched at most once per non-empty reply; after an empty reply the list stays
            // empty, so the next tap fetches again.
            if (node.isExpand()) {
                return false;
            }

            if (!node.getChildList().isEmpty()) {
                return false;
            }

            // The listener dismisses this dialog in both outcomes.
            showPrg();
            mPresenter.getSubResourceList(parentNodeType, pId, new OnSubResGetListener() {
                @Override
                public void onSuccess(List nodeList) {
                    disPrg();
                    if (nodeList == null || nodeList.size() <= 0) {
                        return;
                    }
                    for (Object bean : nodeList) {

                        TreeNode treeNode;
                        if (bean instanceof SubResourceNodeBean) {
                            // The type-3 split matches the one in onSubResGet.
                            if (((SubResourceNodeBean) bean).getNodeType() == 3) {
                                treeNode = new TreeNode<>(new SubEndNode((SubResourceNodeBean) bean));
                            } else {
                                treeNode = new TreeNode<>(new SubResNode((SubResourceNodeBean) bean));
                            }
                        } else {
                            treeNode = new TreeNode<>(new SubResNode((SubResourceNodeBean) bean));

                        }
                        node.addChild(treeNode);
                    }
                    Logger.i(1, "addNew");
                    // The tapped row's layout position is passed to the adapter after the children
                    // are attached to the node.
                    adapter.add(holder.getLayoutPosition());
                }

                @Override
                public void onFailed() {
                    disPrg();
                }
            });
            // Only this path returns true, after an asynchronous fetch has started.
            return true;
        }

        /**
         * Position of the highlighted type-3 row; -1 until the first such tap.
         */
        int mSelectedPosition = -1;

        @Override
        public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
            Logger.i(1, "toggle:" + isExpand);
        }
    }

    /**
     * Only events posted after this call carry the new index.
     */
    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    /**
     * Callback for ExpandPresenter's three-argument getSubResourceList. onSuccess receives a raw,
     * non-empty list; onFailed covers both request failures and empty replies.
     */
    public interface OnSubResGetListener {
        void onSuccess(List nodeList);

        void onFailed();
    }

    /**
     * When the fragment has no context the call does nothing. Otherwise one dialog is built on
     * first use and reused.
     */
    private void showPrg() {
        if (getContext() == null)
            return;
        if (mDialog == null) {
            mDialog = new ProgressDialog(getContext(), "加载中");
            mDialog.setMsg("加载节点中");
        }
        mDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so several callbacks may call it in turn.
     */
    private void disPrg() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Posts to the default EventBus with code 0, the bean and targetIndex. A null bean shows a
     * toast instead.
     */
    private void goLive(SubResourceNodeBean bean) {
        if (bean != null)
            EventBus.getDefault().post(new HikEvent(0, bean,targetIndex));
        else
            ToastUtils.showToast(getActivity(), "空");
    }
}
