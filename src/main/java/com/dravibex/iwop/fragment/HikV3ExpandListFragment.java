/*
 * Shows a flat list of channels taken entirely from the fragment arguments, and passes a tapped
 * channel, as a camera, to the host's onGoLive. getInstance packs a VmInfoHolder into the
 * arguments. initArguments rebuilds the host, key and secret and parses the channels JSON into
 * VmChannelBean items. The item click copies the tapped channel into a new VmCameraBean and asks
 * HikV2ExpandPresenter.getCameraURL for its URL. Only the camera URL methods of the inner
 * ViewCallback act: they pass the camera and targetIndex to the attached
 * IExpandListFragmentListener or toast the failure reason.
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
import com.dravibex.hk_v2.entityV2.VmCameraBean;
import com.dravibex.hk_v2.entityV2.VmItemBean;
import com.dravibex.iwop.R;
import com.dravibex.iwop.adapter.VmChannelListAdapter;
import com.dravibex.iwop.models.VmChannelBean;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.dravibex.iwop.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class HikV3ExpandListFragment extends AppBaseV4Fragment {
    private HikV2ExpandPresenter mPresenter;

    private List<TreeNode> nodes;
    private TreeViewAdapter adapter;

    private VmInfoHolder mVmInfo;

    /**
     * channels is copied as a raw JSON string. It is null when the holder came from the
     * four-argument constructor.
     */
    public static HikV3ExpandListFragment getInstance(VmInfoHolder holder){
        HikV3ExpandListFragment f = new HikV3ExpandListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("apiHost",holder.apiHost);
        bundle.putString("appKey",holder.appKey);
        bundle.putString("appSecrete",holder.appSecrete);
        bundle.putString("vmName",holder.vmName);
        bundle.putString("channels",holder.channels);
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
        if(context instanceof IExpandListFragmentListener){
            mListener = (IExpandListFragmentListener) context;
        }
    }


    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Set first so the adapter gets a list even when there are no arguments or the channels
        // cannot be parsed.
        mChannels = new ArrayList<>();
        if(getArguments() != null){
            mVmInfo = new VmInfoHolder(
                    getArguments().getString("apiHost"),
                    getArguments().getString("appKey"),
                    getArguments().getString("appSecrete"),
                    getArguments().getString("vmName")
            );
            // getString with a default turns a missing or null channels value into "". new
            // JSONArray("") then throws, the exception is only printed, and mChannels stays the
            // empty list.
            String json = getArguments().getString("channels","");
            try {
                JSONArray array = new JSONArray(json);
                mChannels = new JsonArrayParser<VmChannelBean>().parasToObjects(array, VmChannelBean::new);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initVar(Context context) {
        nodes = new ArrayList<>();
        // Built without an org id. Only getCameraURL is called through it, and that method does
        // not use one.
        mPresenter = HikV2ExpandPresenter.create(new ViewCallback());
        // The adapter receives mChannels, so the click position indexes the same list the rows are
        // built from.
        mVmAdapter = new VmChannelListAdapter(context,mChannels);
    }

    private VmChannelListAdapter mVmAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        Logger.i(1, "init expand");
        RecyclerView mRv = mView.findViewById(R.id.rc_simple);
        SwipeRefreshLayout mSr = mView.findViewById(R.id.refresh_layout);
        mRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(mVmAdapter);
        // A new VmCameraBean is built on each tap from the channel's name and channel.
        // getCameraURL later writes mUrl into this new object, not into the channel bean.
        mVmAdapter.setOnItemClickListener((view,pos)->{
            VmCameraBean camera = new VmCameraBean();
            VmChannelBean bean = mChannels.get(pos);
            camera.mName = bean.name;
            camera.mChannel = bean.channel;
            mPresenter.getCameraURL(mVmInfo.appKey,mVmInfo.appSecrete,mVmInfo.apiHost,camera);
        });
        // Pull-to-refresh only stops the spinner, because the channel list comes from the
        // arguments and nothing is reloaded.
        mSr.setOnRefreshListener(()->{
            mSr.setRefreshing(false);
        });
    }

    @Override
    protected void onVisibilityChange(boolean visible) {

    }

    /**
     * Left empty because all list data already arrives in the arguments.
     */
    @Override
    protected void loadData() {
    }

    private List<VmChannelBean> mChannels;


    /**
     * Only onCameraUrlGet and onCameraUrlGetFail have bodies, matching the single kind of request
     * this fragment makes.
     */
    private class ViewCallback implements HikV2ExpandPresenter.ExpandViewCallback{

        @Override
        public void onRootInfoGet(List<VmItemBean> roots) {
        }

        @Override
        public void onRootInfoGetFail() {
        }

        @Override
        public void onSubResGet(List<VmCameraBean> list,long vmId,int adapterPosition) {
        }

        @Override
        public void onSubResGetFail() {
        }

        @Override
        public void onCameraUrlGet(VmCameraBean bean) {
            // targetIndex stays -1 unless the host called setTargetIndex beforehand.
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

    private int targetIndex = -1;

    public void setTargetIndex(int index){
        targetIndex = index;
    }

    private ProgressDialog mDialog;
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
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    /**
     * Carries the api host, app key, secret, name and optional channel list into getInstance. The
     * outer class reads its private fields directly, which Java permits for a nested class.
     * channels holds the channel list as a JSON array string.
     */
    public static final class VmInfoHolder{
        private final String apiHost;
        private final String appKey;
        private final String appSecrete;
        private final String vmName;

        private String channels;

        public VmInfoHolder(String apiHost, String appKey, String appSecrete, String vmName) {
            this.apiHost = apiHost;
            this.appKey = appKey;
            this.appSecrete = appSecrete;
            this.vmName = vmName;
        }

        public VmInfoHolder(String apiHost, String appKey, String appSecrete, String vmName, String channels) {
            this.apiHost = apiHost;
            this.appKey = appKey;
            this.appSecrete = appSecrete;
            this.vmName = vmName;
            this.channels = channels;
        }
    }
}
