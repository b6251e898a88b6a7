/*
 * Binds the middle rows of the tree, whose content is a VmCameraBean, a VmItemBean or a
 * SubResNode, and shows only a title for each. Like SubEndBinder, it keeps the last bound row view
 * in mItemView. setIsSelected changes that view's background, so it must run after bindView.
 */
package com.dravibex.iwop.hk_go.entity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.iwop.hk_go.R;
import com.dravibex.iwop.hk_go.entityV2.VmCameraBean;
import com.dravibex.iwop.hk_go.entityV2.VmItemBean;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class SubResBinder extends TreeViewBinder<SubResBinder.ViewHolder> {
    private View mItemView;

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        mItemView = holder.itemView;
        // The type checks run in this order, and content of any other type leaves tvName
        // untouched.
        if (node.getContent() instanceof VmCameraBean){
            VmCameraBean cam = (VmCameraBean) node.getContent();
            holder.tvName.setText(cam.mName);
        }else if (node.getContent() instanceof VmItemBean){
            VmItemBean vm = (VmItemBean) node.getContent();
            holder.tvName.setText(vm.mVmName);
        }else if (node.getContent() instanceof SubResNode){
            // SubEndNode content also lands in this branch because it extends SubResNode.
            SubResNode subNode = (SubResNode) node.getContent();
            holder.tvName.setText(subNode.getBean().getName());
        }
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        // Selection shows only as a background color on the stored row view, and deselecting sets
        // that view back to transparent.
        if(isSelected){
            mItemView.setBackgroundColor(Color.parseColor("#0f333333"));
        }else{//恢复状态
            mItemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder{
        public TextView tvName;
        public ImageView ivIc;

        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName =  rootView.findViewById(R.id.tv_title);
            this.ivIc =  rootView.findViewById(R.id.iv_cam);
        }
    }
}
