/*
 * Holder that RecyclerView keeps out of its recycle pool, so its view is never rebound to a
 * different item.
 */
package com.daldenix.adapter.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UnRecyclableViewHolder extends RecyclerView.ViewHolder {

  public UnRecyclableViewHolder(View itemView) {
    super(itemView);
    setIsRecyclable(false);
  }
}
