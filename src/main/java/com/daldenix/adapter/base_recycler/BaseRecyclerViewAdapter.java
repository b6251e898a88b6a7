/*
 * Base RecyclerView adapter over a list of T. Subclasses only build holders in getItemHolder, and
 * the base class binds each row by giving the holder its position and then its item. Every holder
 * receives the same forwarding click listener, so the item listener can be set or swapped at any
 * time.
 */
package com.daldenix.adapter.base_recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** RecyclerView 适配器的父类，子类只需提供 ViewHolder **/
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
  protected Context mContext;
  protected List<T> mList;
  private OnItemClickDifListener mListener;

  /** 交给 ViewHolder 的监听，点击时转给当前设置的 mListener **/
  private final OnItemClickDifListener mItemClick = new OnItemClickDifListener() {
    @Override public void onItemClick(View view, int position) {
      // The current listener is looked up on each click, not when a holder is built, so a listener
      // set after rows exist still gets clicks; with none set, clicks are ignored.
      if (mListener != null) {
        mListener.onItemClick(view, position);
      }
    }
  };

  public BaseRecyclerViewAdapter(Context context, List<T> list) {
    this.mContext = context;
    this.mList = list;
  }

  /** 创建 item 对应的 ViewHolder **/
  public abstract BaseViewHolder getItemHolder(Context context, OnItemClickDifListener listener,
      ViewGroup parent);

  public void setOnItemClickListener(OnItemClickDifListener listener) {
    this.mListener = listener;
  }

  @Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return getItemHolder(mContext, mItemClick, parent);
  }

  @SuppressWarnings("unchecked")
  @Override public void onBindViewHolder(BaseViewHolder holder, int position) {
    holder.setPosition(position);
    holder.setData(mList.get(position));
  }

  @Override public int getItemCount() {
    // A null list counts as empty, so no row is bound and mList.get is never reached.
    return mList == null ? 0 : mList.size();
  }
}
