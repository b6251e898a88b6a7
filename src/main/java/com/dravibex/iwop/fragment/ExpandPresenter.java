/*
 * Wraps VMSNetSDK resource-tree queries and passes their results to an ExpandViewCallback or to a
 * per-call OnSubResGetListener. getRootCtrlCenterInfo fetches the root. The two-argument
 * getSubResourceList reports one level of children to the view callback, and the three-argument
 * overload reports to the listener it is given; both treat a missing or empty list as failure.
 * getEndNod2 walks the tree depth-first through NodeListHolder records. mVaHolder is the root
 * holder and mCHolder the holder whose children are being loaded; each reply moves mCHolder on
 * through getFreshNode.
 */
package com.dravibex.iwop.fragment;

import com.daldenix.utils.Logger;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

import java.util.ArrayList;
import java.util.List;

public class ExpandPresenter {
    private final ExpandViewCallback mViewCallback;
    private NodeListHolder mVaHolder = new NodeListHolder();
    /**
     * Because mCHolder starts at the root holder, the first getEndNod2 reply fills the root.
     */
    private NodeListHolder mCHolder = mVaHolder;

    public static ExpandPresenter create(ExpandViewCallback viewCallback) {
        return new ExpandPresenter(viewCallback);
    }

    private ExpandPresenter(ExpandViewCallback viewCallback) {
        mViewCallback = viewCallback;
    }
    public void getRootCtrlCenterInfo() {
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 2000, new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                Logger.i(1, "获取成功");
                // Only a RootCtrlCenter result is forwarded; any other result type reaches neither
                // view callback.
                if (s instanceof RootCtrlCenter) {
                    RootCtrlCenter bean = (RootCtrlCenter) s;
                     mViewCallback.onRootInfoGet(bean);
                }

            }

            @Override
            public void onFailure() {
                super.onFailure();
                mViewCallback.onRootInfoGetFail();
            }
        });
    }
    /**
     * Walk state for one node. hasGetChild is true once the node's children are loaded or when the
     * node is type 3; nodeList stays null until children are stored.
     */
    static private class NodeListHolder {
        public SubResourceNodeBean node;
        public boolean hasGetChild;
        public List<NodeListHolder> nodeList;


        @Override
        public String toString() {
            String name=null;
            if (node!=null){
                name=node.getName();
            }
            return "{" +
                    ", \"node\":" + name +
                    ", \"hasGetChild\":" + hasGetChild +
                    "\"nodeList\":" +nodeList+
                    '}';
        }
    }

    /**
     * A result that is not a SubResourceParam returns with no callback. A null or empty list goes
     * to onSubResGetFail, so onSubResGet is only called with at least one element.
     */
    public void getSubResourceList(int parentNodeType, int pId) {
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType, String.valueOf(pId), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
                mViewCallback.onSubResGetFail();
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                Logger.i(1, "父节点获取成功");
                if (!(s instanceof SubResourceParam)) return;

                List<SubResourceNodeBean> list = ((SubResourceParam) s).getNodeList();
                if (list == null || list.size() <= 0) {
                    mViewCallback.onSubResGetFail();
                    return;
                }
                mViewCallback.onSubResGet(list);
            }
        });
    }

    /**
     * With a null listener the result is dropped.
     */
    public void getSubResourceList(int parentNodeType, int pId,final ExpandListFragment.OnSubResGetListener listener) {
            VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType, String.valueOf(pId), new OnVMSNetSDKBusiness() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    if (listener!=null){
                        listener.onFailed();
                    }
                }

                @Override
                public void onSuccess(Object s) {
                    super.onSuccess(s);
                    Logger.i(1, "父节点获取成功");
                    // Folding the type check into the extraction sends a wrong result type, a null
                    // list and an empty list alike to onFailed.
                    List<SubResourceNodeBean> list = s instanceof SubResourceParam ? ((SubResourceParam) s).getNodeList() : null;
                    if (list == null || list.size() <= 0) {
                        if (listener!=null){
                            listener.onFailed();
                        }
                        return;
                    }
                    if (listener!=null){
                        listener.onSuccess(list);
                    }

                }
            });
    }

    public void getEndNod2(int parentNodeType, int pId, final OnVMSNetSDKBusiness bs) {
        // The root holder is marked as loaded whatever node is being requested.
        mVaHolder.hasGetChild = true;

        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType, String.valueOf(pId), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                // A failure only calls super, so the walk stops silently.
                super.onFailure();
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                Logger.i(1, "s1");
                if (!(s instanceof SubResourceParam)) return;

                List<SubResourceNodeBean> list = ((SubResourceParam) s).getNodeList();
                if (list == null || list.size() <= 0) {
                    return;
                }
                Logger.i(1, "name:" + list.get(0).getName());
                if (mCHolder != null) {
                    // The reply is stored under the current holder before the tree is searched
                    // again from the root for the next holder to load.
                    mCHolder.nodeList = convertToNodList(list);
                    mCHolder.hasGetChild = true;
                    Logger.i(1, "vHolder:" + mVaHolder.toString());
                    getFreshNode(mVaHolder);

                    Logger.i(1, "mCHolder:" + mCHolder.toString());
                    // If the search found no unloaded holder, mCHolder is unchanged and already
                    // loaded, so the walk ends. Example: root children A (type 1) and B (type 3);
                    // B is pre-marked and A is requested next; if A's children are all type 3, the
                    // walk stops there.
                    if (mCHolder == null || mCHolder.hasGetChild || mCHolder.node == null) return;
                    getEndNod2(mCHolder.node.getNodeType(), mCHolder.node.getId(), null);
                }
            }
        });
    }

    private List<NodeListHolder> convertToNodList(List<SubResourceNodeBean> list) {
        List<NodeListHolder> listN = new ArrayList<>();
        for (SubResourceNodeBean subResourceNodeBean : list) {
            NodeListHolder holder = new NodeListHolder();
            // Type-3 nodes are marked as loaded in advance, so the walk never requests their
            // children.
            if (3 == subResourceNodeBean.getNodeType()) {
                holder.hasGetChild = true;

            }
            holder.node = subResourceNodeBean;
            listN.add(holder);
        }
        return listN;
    }

    private void getFreshNode(NodeListHolder oriHolder) {
        // A recursive call can set mCHolder, but the loop keeps going afterwards, so a later
        // unloaded holder at this level replaces it.
        for (NodeListHolder holder : oriHolder.nodeList) {
            if (holder.hasGetChild) {
                if (holder.nodeList != null)
                    getFreshNode(holder);
            } else {
                mCHolder = holder;
                return;
            }
        }
    }

    public interface ExpandViewCallback {
        void onSubResGetFail();

        void onRootInfoGet(RootCtrlCenter bean);

        void onRootInfoGetFail();

        void onSubResGet(List<SubResourceNodeBean> list);

    }
}
