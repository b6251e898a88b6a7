/*
 * Shows a two-level tree in a RecyclerView, with VmItemBean roots and VmCameraBean children, and
 * passes a tapped camera to the host's onGoLive. Roots load through
 * HikV2ExpandPresenter.getVmItems, both on the first data load and on pull-to-refresh. Tapping a
 * root that is not expanded and has no children fetches its cameras. Tapping a camera fetches its
 * URL with the parent root's app key, secret and api host. The presenter answers through the inner
 * ViewCallback, which rebuilds or extends the shared nodes list, stops the refresh spinner, closes
 * the progress dialog and finally hands the camera and targetIndex to the attached
 * IExpandListFragmentListener.
 */
package com.dravibex.iwop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.daldenix.utils.Logger;
import com.daldenix.utils.ToastUtils;
import com.dravibex.hk_v2.entity.RootBinder;
import com.dravibex.hk_v2.entity.SubEndBinder;
import com.dravibex.hk_v2.entityV2.VmCameraBean;
import com.dravibex.hk_v2.entityV2.VmItemBean;
import com.dravibex.iwop.R;
import com.dravibex.iwop.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tellh.com.recyclertreeview_lib.LayoutItemType;
import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class HikV2ExpandListFragment extends AppBaseV4Fragment {
    private HikV2ExpandPresenter mPresenter;

    private List<TreeNode> nodes;
    private TreeViewAdapter adapter;
    private SwipeRefreshLayout mSr;

    /**
     * orgId goes into the arguments bundle so initArguments can read it back when the fragment is
     * recreated. The presenter sends it with both list requests.
     */
    public static HikV2ExpandListFragment getInstance(long orgId){
        HikV2ExpandListFragment f = new HikV2ExpandListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("orgId",orgId);
        f.setArguments(bundle);
        return f;
    }

    private IExpandListFragmentListener mListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_expand_list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host context implements IExpandListFragmentListener.
        if(context instanceof IExpandListFragmentListener){
            mListener = (IExpandListFragmentListener) context;
        }
    }

    private long mOrgId;

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        if(getArguments() != null){
            // A bundle without the orgId key yields -1. With no arguments at all, mOrgId keeps its
            // default of 0.
            mOrgId = getArguments().getLong("orgId",-1);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initVar(Context context) {
        nodes = new ArrayList<>();
        mPresenter = HikV2ExpandPresenter.create(mOrgId,new ViewCallback());
        adapter = new TreeViewAdapter(nodes,Arrays.asList(new RootBinder(),new SubEndBinder()));
        adapter.setOnTreeNodeListener(new ClickNode());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Logger.i(1, "init expand");
        RecyclerView mRv = mView.findViewById(R.id.rc_simple);
        mSr = mView.findViewById(R.id.refresh_layout);
        mRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(adapter);
        // Refresh reloads the roots; onRootInfoGet replaces the old ones.
        mSr.setOnRefreshListener(()->{
            mPresenter.getVmItems();
        });
    }

    @Override
    protected void onVisibilityChange(boolean visible) {

    }

    @Override
    protected void loadData() {
        // The dialog shown here is closed by whichever ViewCallback method ends the request, on
        // success or on failure.
        showPrg();
        mPresenter.getVmItems();
    }

    /**
     * Decides on each tap whether to start a network fetch, and returns a boolean to
     * TreeViewAdapter.
     */
    private class ClickNode implements TreeViewAdapter.OnTreeNodeListener{

        @Override
        public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
            // Expanded nodes return false without fetching anything.
            if (node.isExpand()){
                return false;
            }
            // Existing children mean the cameras were fetched before, so no second request is
            // made. A root whose fetch returned an empty list still has no children, so the next
            // tap fetches again.
            if (!node.getChildList().isEmpty()){
                return false;
            }
            if(node.getContent() instanceof VmItemBean){
                showPrg();
                // The adapter position is captured at tap time and carried through the presenter
                // back into onSubResGet, so the callback knows which row to update.
                mPresenter.getCameras(((VmItemBean) node.getContent()).mId,holder.getAdapterPosition());
                return true;
            }
            if(node.getContent() instanceof VmCameraBean){
                // A camera's app key, secret and host live on its parent root, so the parent's
                // content must be a VmItemBean. Otherwise nothing is requested and false is
                // returned.
                LayoutItemType type = node.getParent().getContent();
                if (type instanceof VmItemBean){
                    VmItemBean vmBean = (VmItemBean) type;
                    String host = vmBean.mApiHost;
                    showPrg();
                    mPresenter.getCameraURL(vmBean.mAppKey,vmBean.mAppSecret,host,(VmCameraBean) node.getContent());
                    return true;
                }
                return false;
            }
            // Any other content type returns true without a request.
            return true;
        }

        @Override
        public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
            Logger.i(1,"toggle:"+isExpand);
        }
    }


    private class ViewCallback implements HikV2ExpandPresenter.ExpandViewCallback{

        @Override
        public void onRootInfoGet(List<VmItemBean> roots) {
            nodes.clear();
            for (VmItemBean bean : roots){
                nodes.add(new TreeNode(bean));
            }
            adapter.refresh(nodes);
            mSr.setRefreshing(false);
            disPrg();
        }

        @Override
        public void onRootInfoGetFail() {
            mSr.setRefreshing(false);
            disPrg();
        }

        @Override
        public void onSubResGet(List<VmCameraBean> list,long vmId,int adapterPosition) {
            Logger.i(1,"onSubResGet");
            // Every root in nodes whose mId equals vmId gets the cameras appended as children, and
            // the adapter is then told to update at the position recorded at tap time. If no root
            // matches, only the dialog is closed.
            for (TreeNode n : nodes){
                if(n.getContent() instanceof VmItemBean && ((VmItemBean) (n.getContent())).mId == vmId){
                    for (VmCameraBean camera : list){
                        n.addChild(new TreeNode<>(camera));
                    }
                    adapter.add(adapterPosition);
                }
            }
            disPrg();
        }

        @Override
        public void onSubResGetFail() {
            disPrg();
        }

        @Override
        public void onCameraUrlGet(VmCameraBean bean) {
            // targetIndex is passed unchanged: -1 unless setTargetIndex was called before the tap.
            mListener.onGoLive(bean,targetIndex);
            disPrg();
        }

        @Override
        public void onCameraUrlGetFail(String msg) {
            if(getActivity() != null){
                ToastUtils.showToast(getActivity(),"获取播放地址失败:"+msg);
            }
            disPrg();
        }
    }

    /**
     * Passed unchanged as the second argument of onGoLive. The host sets it through
     * setTargetIndex.
     */
    private int targetIndex = -1;

    public void setTargetIndex(int index){
        targetIndex = index;
    }

    private ProgressDialog mDialog;
    /**
     * Creates the dialog once and reuses it afterwards. Nothing is shown when the fragment has no
     * context.
     */
    private void showPrg(){
        if(getContext() != null){
            if(mDialog == null){
                mDialog = new ProgressDialog(getContext(),"加载中");
                mDialog.setMsg("加载节点中");
            }
            mDialog.show();
        }
    }

    private void disPrg(){
        // Does nothing when no dialog was ever created or it is already hidden, so every callback
        // path can call it.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}
