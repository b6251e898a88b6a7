/*
 * Shows notification groups in a RecyclerView built on BaseRecyclerViewAdapter, which obtains each
 * row's holder from getItemHolder. Each holder finds its views once, and refreshView fills them
 * from the bound NotifyGroupBean: an icon background picked by group type, the name, a formatted
 * last time, the last title and an unread badge.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenix.adapter.base_recycler.BaseRecyclerViewAdapter;
import com.daldenix.adapter.base_recycler.BaseViewHolder;
import com.daldenix.adapter.base_recycler.OnItemClickDifListener;
import com.dravibex.iwop.R;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.utils.DateUtils;

import java.util.List;

public class NotifyGroupListAdapter extends BaseRecyclerViewAdapter<NotifyGroupBean> {
    public NotifyGroupListAdapter(Context context, List<NotifyGroupBean> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder getItemHolder(Context context, OnItemClickDifListener listener, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notify_group, parent, false);
        return new NotifyGroupViewHolder(context, listener, view);
    }

    private class NotifyGroupViewHolder extends BaseViewHolder<NotifyGroupBean> {
        private final TextView tvName;
        private final ImageView mIvIcon;
        private final TextView mViewDot;
        private final TextView mTvTime;
        private final TextView mTvLastTitle;

        public NotifyGroupViewHolder(Context context, OnItemClickDifListener onItemClickListener, View itemView) {
            super(context, onItemClickListener, itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_group_name);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_group_icon);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvLastTitle = (TextView) itemView.findViewById(R.id.tv_last_title);
            mViewDot = (TextView) itemView.findViewById(R.id.view_notify_dot);
        }

        @Override
        public void refreshView() {
            // A null group type falls through to the default background; only the exact string
            // "global" selects the other shape.
            if (mData.mGroupType != null && mData.mGroupType.equals("global")) {
                mIvIcon.setBackgroundResource(R.drawable.shape_notify_group_ic_bgr);
            } else {
                mIvIcon.setBackgroundResource(R.drawable.shape_notify_group_ic_bg);
            }
            tvName.setText(mData.mGroupName);
            mTvTime.setText(DateUtils.getTimeFormatText(mData.mLastTime));
            mTvLastTitle.setText(mData.mLastTitle);
            // The badge shows the raw count and is taken out of layout with GONE when there is
            // none, e.g. 3 unread shows "3" while 0 hides it.
            if (mData.mUnreadCount > 0) {
                mViewDot.setVisibility(View.VISIBLE);
                mViewDot.setText(String.valueOf(mData.mUnreadCount));
            } else {
                mViewDot.setVisibility(View.GONE);
            }
        }
    }
}
