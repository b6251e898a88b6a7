/*
 * Binds root rows of a tree list using the item_ctrl_root layout, which RootCtrlCenterNode also
 * reports. Each row's title is either a VmItemBean's mVmName or the name of the RootCtrlCenter
 * wrapped in a RootCtrlCenterNode.
 */
package com.dravibex.hk_v2.entity;

import android.view.View;
import android.widget.TextView;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.entityV2.VmItemBean;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class RootBinder extends TreeViewBinder<RootBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(final RootBinder.ViewHolder holder, int position, TreeNode node) {
        // Any content that is not a VmItemBean is cast to RootCtrlCenterNode, so any other content
        // type throws ClassCastException here.
        if (node.getContent() instanceof VmItemBean) {
            VmItemBean vm = (VmItemBean) node.getContent();
            holder.tvName.setText(vm.mVmName);
        } else {
            RootCtrlCenterNode ctrlCenterNode = (RootCtrlCenterNode) node.getContent();
            holder.tvName.setText(ctrlCenterNode.center.getName());
        }
    }

    /**
     * Left empty, so selecting a root row changes nothing visually.
     */
    @Override
    public void setIsSelected(boolean isSelected) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_root;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public TextView tvName;

        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }

}
