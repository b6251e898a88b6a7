/*
 * Shows tenants by name through BaseRecyclerViewAdapter, which is given the list and calls
 * getItemHolder for each row it needs. Each TenantViewHolder inflates item_tenant, finds the name
 * view once and writes the tenant's name in refreshView. The click listener passes straight
 * through to BaseViewHolder.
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
import com.dravibex.iwop.models.TenantBean;

import java.util.List;

public class TenantListAdapter extends BaseRecyclerViewAdapter<TenantBean> {

    public TenantListAdapter(Context context, List<TenantBean> beanList) {
        super(context, beanList);
    }

    /**
     * Inflates item_tenant without attaching it, and hands the base adapter's click listener to
     * the new holder.
     */
    @Override
    public BaseViewHolder getItemHolder(Context context, OnItemClickDifListener onItemClickDifListener, ViewGroup parent) {
        View root = LayoutInflater.from(context)
                .inflate(R.layout.item_tenant, parent, false);
        return new TenantViewHolder(context, onItemClickDifListener, root);
    }

    private class TenantViewHolder extends BaseViewHolder<TenantBean> {

        private final TextView tvName;

        public TenantViewHolder(Context context, OnItemClickDifListener onItemClickDifListener, View itemView) {
            super(context, onItemClickDifListener, itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_tenant_name);
        }

        /**
         * Writes the name field of mData, the tenant bound to this holder, into the view found in
         * the constructor.
         */
        @Override
        public void refreshView() {
            tvName.setText(mData.name);
        }
    }
}
