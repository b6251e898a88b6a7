/*
 * Logs in to VMSNetSDK, then collects a default list of type-3 nodes by walking the resource tree
 * depth-first from the root control center. Each getEndNod2 reply is stored in mCHolder under the
 * root holder mVaHolder, and convertToNodList appends every type-3 bean it sees to mNodeBeans. The
 * walk reports mNodeBeans through onDefaultNodeListGet once four or more are collected or no
 * unloaded holder remains; a failed request reports null. Nothing resets the holders or mNodeBeans
 * between calls.
 */
package com.dravibex.iwop.fragment;

import com.daldenix.utils.Logger;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

import java.util.ArrayList;
import java.util.List;

public class HikPlayerPresenter {
    List<NodeListHolder> mHolders = new ArrayList<>();
    private final HikPlayerViewCallback mViewCallback;
    private NodeListHolder mVaHolder;
    private NodeListHolder mCHolder;
    private List<SubResourceNodeBean> mNodeBeans;

    public static HikPlayerPresenter create(HikPlayerViewCallback viewCallback) {
        return new HikPlayerPresenter(viewCallback);
    }

    public HikPlayerPresenter(HikPlayerViewCallback viewCallback) {
        mViewCallback = viewCallback;
        mVaHolder = new NodeListHolder();
        // Starting mCHolder at the root means the first reply fills the root holder.
        mCHolder = mVaHolder;
        mNodeBeans = new ArrayList<>();
    }

    public void login(String address, String account, String pwd, String mac) {
        VMSNetSDK.getInstance().Login(address, account, pwd, mac, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
                // A login failure passes a null reason.
                mViewCallback.onLoginFailure(null);
            }

            @Override
            public void onStatusCallback(int i) {
                super.onStatusCallback(i);
                // Status codes are only logged.
                Logger.i(1, "登录:" + i);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                if (s instanceof LoginData) {
                    LoginData data = (LoginData) s;
                    Logger.i(1, "loginSuccess:" + data.toString());

                }
                // The raw result is passed on even when it is not a LoginData.
                mViewCallback.onLoginSuccess(s);
            }
        });
    }

    public void getRootCtrlCenterInfo() {
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 2000, new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                Logger.i(1, "获取成功");
                if (s instanceof RootCtrlCenter) {
                    RootCtrlCenter bean = (RootCtrlCenter) s;
                    // Integer.parseInt throws NumberFormatException if the type string is not
                    // numeric.
                    int parentNodeType = Integer.parseInt(bean.getNodeType());
                    int parentId = bean.getId();
                    // The root reply starts the walk; a result of another type leaves the view
                    // uncalled.
                    getEndNod2(parentNodeType, parentId, null);

                }

            }

            @Override
            public void onFailure() {
                super.onFailure();
                // null tells the view that no list could be built.
                mViewCallback.onDefaultNodeListGet(null);
            }
        });
    }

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

    public void getEndNod2(int parentNodeType, int pId, final OnVMSNetSDKBusiness bs) {
        // Marking the root as loaded keeps getFreshNode from ever choosing it.
        mVaHolder.hasGetChild = true;

        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType, String.valueOf(pId), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
                // Any failed step reports null, dropping beans already gathered.
                mViewCallback.onDefaultNodeListGet(null);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                Logger.i(1, "s1");
                if (!(s instanceof SubResourceParam)) return;

                List<SubResourceNodeBean> list = ((SubResourceParam) s).getNodeList();
                // An empty reply marks the node as loaded and the walk moves on to the next node.
                if (list == null || list.size() <= 0) {
                    list = new ArrayList<>();
                } else {
                    Logger.i(1, "name:" + list.get(0).getName());
                }
                if (mCHolder != null) {
                    // convertToNodList adds this reply's type-3 beans before the count is checked,
                    // so one reply can push the total past four; for example, 3 collected plus a
                    // reply holding 2 reports 5.
                    mCHolder.nodeList = convertToNodList(list);
                    if (mNodeBeans.size()>=4){
                        mViewCallback.onDefaultNodeListGet(mNodeBeans);
                        return;
                    }
                    mCHolder.hasGetChild = true;
                    Logger.i(1, "vHolder:" + mVaHolder.toString());
                    // Searches from the root for the next unloaded holder, which becomes mCHolder.
                    getFreshNode(mVaHolder);

                    Logger.i(1, "mCHolder:" + mCHolder.toString());
                    // The tree is exhausted with fewer than four cameras, so the partial list is
                    // reported.
                    if (mCHolder == null || mCHolder.hasGetChild || mCHolder.node == null) {
                        mViewCallback.onDefaultNodeListGet(mNodeBeans);
                        return;
                    };
                    // Each new request starts from the previous reply's callback, so only one
                    // request is in flight at a time.
                    getEndNod2(mCHolder.node.getNodeType(), mCHolder.node.getId(), null);
                }
            }
        });
    }

    /**
     * Besides wrapping each bean, appends every type-3 bean to mNodeBeans and marks it as loaded.
     */
    private List<NodeListHolder> convertToNodList(List<SubResourceNodeBean> list) {
        List<NodeListHolder> listN = new ArrayList<>();
        for (SubResourceNodeBean subResourceNodeBean : list) {
            NodeListHolder holder = new NodeListHolder();
            if (3 == subResourceNodeBean.getNodeType()) {
                holder.hasGetChild = true;
                mNodeBeans.add(subResourceNodeBean);
            }
            holder.node = subResourceNodeBean;
            listN.add(holder);
        }
        return listN;
    }

    private void addTo(NodeListHolder node) {
       List<NodeListHolder> childs =  mVaHolder.nodeList;
       while (childs!=null){
           List<NodeListHolder> tempChilds=new ArrayList<>();
           for (NodeListHolder child:childs){
               if (child.nodeList!=null){
                   tempChilds.add(child);
               }
           }

           childs=tempChilds;
       }

    }

    private List<NodeListHolder> getChilds(NodeListHolder parent){
        return parent.nodeList;
    }

    /**
     * Returns true as soon as the first unloaded holder in depth-first order is stored in
     * mCHolder. Example: root [A loaded [C unloaded], B unloaded] picks C and leaves B for later.
     * It returns false when nothing is left, and mCHolder then keeps its loaded holder, which
     * getEndNod2 treats as the end of the walk.
     */
    private boolean getFreshNode(NodeListHolder oriHolder) {
        if (oriHolder.nodeList == null) return false;
        for (NodeListHolder holder : oriHolder.nodeList) {
            if (holder.hasGetChild) {
                if (getFreshNode(holder)) {
                    return true;
                }
            } else {
                mCHolder = holder;
                return true;
            }
        }
        return false;
    }

    /**
     * onDefaultNodeListGet receives null on failure; otherwise the list may hold fewer than four
     * beans or more than four.
     */
    public interface HikPlayerViewCallback {
        void onLoginSuccess(Object data);

        void onLoginFailure(String reson);

        void onDefaultNodeListGet(List<SubResourceNodeBean> mData);
    }
}
