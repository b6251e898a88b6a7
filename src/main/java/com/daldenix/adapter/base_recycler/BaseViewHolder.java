/*
 * Base holder that stores one bound item and its list position, and forwards taps on the whole
 * item view to a listener along with that position. Subclasses draw the item in refreshView, which
 * setData calls after storing the data.
 */
package com.daldenix.adapter.base_recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** ViewHolder中对应View的父类 **/
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder
        implements View.OnClickListener {

  /**
   * Only changes through setPosition. If setPosition was never called, clicks report 0.
   */
  protected int position;//当前item的位置
  public T mData;//当前item绑定数据
  protected Context mContext;

  private OnItemClickDifListener mListener;

  /** ViewHolder布局控件的初始化 **/
  public BaseViewHolder(Context mContext, OnItemClickDifListener listener, View itemView) {
    super(itemView);
    // The holder registers itself as the listener, so every tap on the row reaches onClick.
    itemView.setOnClickListener(this);
    this.mContext = mContext;
    this.mListener = listener;
  }

  /** 数据绑定到视图 **/
  public void setData(T data) {
    this.mData = data;
    // The data is stored first so that refreshView can read mData.
    refreshView();
  }

  /** 刷新视图 **/
  public abstract void refreshView();

  /** 获取绑定的数据 **/
  public T getData() {
    return mData;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  @Override public void onClick(View v) {
    // With no listener, a tap does nothing.
    if (mListener != null) {
      mListener.onItemClick(v, position);
    }
  }
}
