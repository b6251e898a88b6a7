/*
 * Binds the leaf rows of the tree, whose content is a VmCameraBean or a SubResNode, including
 * SubEndNode, which extends it. bindView sets the title and dims SubResNode rows that are not
 * online. It also stores the bound row view in mItemView, and setIsSelected tints that stored view
 * later.
 */
package com.dravibex.iwop.hk_go.entity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.iwop.hk_go.R;
import com.dravibex.iwop.hk_go.entityV2.VmCameraBean;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class SubEndBinder extends TreeViewBinder<SubEndBinder.ViewHolder> {
    /**
     * Row view from the most recent bindView call; setIsSelected reads it, so bindView must have
     * run first or the field is still null.
     */
    private View mItemView;

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        mItemView = holder.itemView;
        if (node.getContent() instanceof VmCameraBean){
            VmCameraBean item = (VmCameraBean) node.getContent();
            holder.tvName.setText(item.mName);
        }else if (node.getContent() instanceof SubResNode){
            SubResNode item = (SubResNode) node.getContent();
            holder.tvName.setText(item.getBean().getName());
            // Any getIsOnline value other than 1 counts as offline. Both branches set both alphas,
            // so a reused view drops the dimming from the row it showed before.
            if (item.getBean().getIsOnline()!=1){
                holder.tvName.setAlpha(0.5f);
                holder.ivIc.setAlpha(0.5f);
            }else {
                holder.ivIc.setAlpha(1f);
                holder.tvName.setAlpha(1f);
            }
        }


    }

    @Override
    public void setIsSelected(boolean isSelected) {
        if(isSelected){
            mItemView.setBackgroundColor(Color.parseColor("#13333333"));
        }else{//恢复状态
            mItemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub_end;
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
