/*
 * Binds the top-level rows of the tree view, where each row shows only a title taken from a
 * VmItemBean's mVmName or from the SDK control center wrapped in a RootCtrlCenterNode. The
 * tree-view library gets a ViewHolder built on the item_ctrl_root layout from this binder and then
 * calls bindView for each node it shows. Root rows get no selection highlight, because
 * setIsSelected does nothing.
 */
package com.dravibex.iwop.hk_go.entity;

import android.view.View;
import android.widget.TextView;

import com.dravibex.iwop.hk_go.R;
import com.dravibex.iwop.hk_go.entityV2.VmItemBean;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class RootBinder extends TreeViewBinder<RootBinder.ViewHolder> {
    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        if (node.getContent() instanceof VmItemBean){
            VmItemBean item = (VmItemBean)node.getContent();
            holder.tvName.setText(item.mVmName);
        }else{
            // Any content that is not a VmItemBean is cast here, so a root node must hold either a
            // VmItemBean or a RootCtrlCenterNode.
            RootCtrlCenterNode item = (RootCtrlCenterNode) node.getContent();
            holder.tvName.setText(item.center.getName());

        }

    }

    @Override
    public void setIsSelected(boolean isSelected) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_root;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder{
        public TextView tvName;
        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName =  rootView.findViewById(R.id.tv_title);
        }
    }
}
