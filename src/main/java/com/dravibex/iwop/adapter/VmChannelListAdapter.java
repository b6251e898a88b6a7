/*
 * Shows channels by name through BaseRecyclerViewAdapter, which is given the list and calls
 * getItemHolder for each row. Each VmChannelViewHolder inflates item_vm_channel, finds its name
 * view once and fills it in refreshView. Click handling passes through to BaseViewHolder.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldenix.adapter.base_recycler.BaseRecyclerViewAdapter;
import com.daldenix.adapter.base_recycler.BaseViewHolder;
import com.daldenix.adapter.base_recycler.OnItemClickDifListener;
import com.dravibex.iwop.R;
import com.dravibex.iwop.models.VmChannelBean;

import java.util.List;

/**
 * 频道通道列表
 */

public class VmChannelListAdapter extends BaseRecyclerViewAdapter<VmChannelBean> {

    public VmChannelListAdapter(Context context, List<VmChannelBean> beanList) {
        super(context, beanList);
    }

    /**
     * Inflates item_vm_channel without attaching it, and passes the base adapter's click listener
     * to the holder.
     */
    @Override
    public BaseViewHolder getItemHolder(Context context, OnItemClickDifListener onItemClickDifListener, ViewGroup parent) {
        View root = LayoutInflater.from(context)
                .inflate(R.layout.item_vm_channel, parent, false);
        return new VmChannelViewHolder(context, onItemClickDifListener, root);
    }

    private class VmChannelViewHolder extends BaseViewHolder<VmChannelBean> {

        private final TextView tvName;

        public VmChannelViewHolder(Context context, OnItemClickDifListener onItemClickDifListener, View itemView) {
            super(context, onItemClickDifListener, itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_vm_name);
        }

        /**
         * Writes the name field of mData, the channel bound to this holder, into tv_vm_name.
         */
        @Override
        public void refreshView() {
            tvName.setText(mData.name);
        }
    }
}
