/*
 * Bare RecyclerView holder that wraps an item view and adds no fields or binding of its own.
 */
package com.dravibex.iwop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DragFirstPageViewHolder extends RecyclerView.ViewHolder{
     public DragFirstPageViewHolder(View itemView) {
        super(itemView);
     }
 }
