/*
 * Caches one drag item's container, icon, label and background views, looked up by id once at
 * construction so binding code avoids repeated searches; the item layout must supply each id with
 * the matching widget class or the cast fails.
 */
package com.dravibex.iwop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.iwop.R;

public class DragViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv;
    public TextView tv;
    public ImageView ivBG;
    public RelativeLayout dragLayout;

    public DragViewHolder(View itemView) {
        super(itemView);
        dragLayout = (RelativeLayout) itemView.findViewById(R.id.drag_layout);
        iv = (ImageView) itemView.findViewById(R.id.iv);
        tv = (TextView) itemView.findViewById(R.id.tv);
        ivBG = (ImageView) itemView.findViewById(R.id.iv_bg);
    }
}
