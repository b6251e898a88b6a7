/*
 * Binds leaf rows using item_ctrl_sub_end, titling each from a VmCameraBean's mName or a
 * SubResNode bean's name, and dims SubResNode rows whose bean is not online. bindView remembers
 * the holder's item view, so setIsSelected, which receives no view, can tint it.
 */
package com.dravibex.hk_v2.entity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.entityV2.VmCameraBean;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class SubEndBinder extends TreeViewBinder<SubEndBinder.ViewHolder> {

    /**
     * Item view from the latest bindView call; setIsSelected needs a bind to have happened first,
     * otherwise this is null.
     */
    private View mItemView;

    @Override
    public SubEndBinder.ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(final SubEndBinder.ViewHolder holder, int position, TreeNode node) {
        mItemView = holder.itemView;
        if (node.getContent() instanceof VmCameraBean) {
            VmCameraBean camera = (VmCameraBean) node.getContent();
            holder.tvName.setText(camera.mName);
        } else if (node.getContent() instanceof SubResNode) {
            SubResNode subResNode = (SubResNode) node.getContent();
            holder.tvName.setText(subResNode.getBean().getName());
            // Any isOnline value other than 1, such as 0, dims title and icon to half opacity; the
            // else branch resets both to full because a recycled holder may still carry the dimmed
            // alpha.
            if (subResNode.getBean().getIsOnline() != 1) {
                holder.tvName.setAlpha(0.5f);
                holder.ivIc.setAlpha(0.5f);
            } else {
                holder.ivIc.setAlpha(1f);
                holder.tvName.setAlpha(1f);
            }
        }
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        if (isSelected) {
            mItemView.setBackgroundColor(Color.parseColor("#13333333"));
        } else {
            mItemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ctrl_sub_end;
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
