/*
 * Binds intermediate rows using item_ctrl_sub, titling each from a VmCameraBean's mName, a
 * VmItemBean's mVmName or a SubResNode bean's name. bindView stores the holder's item view, so
 * setIsSelected can tint it when selected or clear it to transparent.
 */
package com.dravibex.hk_v2.entity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.entityV2.VmCameraBean;
import com.dravibex.hk_v2.entityV2.VmItemBean;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class SubResBinder extends TreeViewBinder<SubResBinder.ViewHolder> {

    /**
     * Item view from the most recent bindView call; it is null until the first bind, so
     * setIsSelected depends on a prior bind.
     */
    private View mItemView;

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(final SubResBinder.ViewHolder holder, int position, TreeNode node) {
        mItemView = holder.itemView;
        if (node.getContent() instanceof VmCameraBean) {
            VmCameraBean vm = (VmCameraBean) node.getContent();
            holder.tvName.setText(vm.mName);
        } else if (node.getContent() instanceof VmItemBean) {
            VmItemBean vm = (VmItemBean) node.getContent();
            holder.tvName.setText(vm.mVmName);
        } else if (node.getContent() instanceof SubResNode) {
            SubResNode sub = (SubResNode) node.getContent();
            holder.tvName.setText(sub.getBean().getName());
        }
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        if (isSelected) {
            mItemView.setBackgroundColor(Color.parseColor("#0f333333"));
        } else {
            mItemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public TextView tvName;
        public ImageView ivIc;

        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_title);
            this.ivIc = (ImageView) rootView.findViewById(R.id.iv_cam);
        }
    }
}
