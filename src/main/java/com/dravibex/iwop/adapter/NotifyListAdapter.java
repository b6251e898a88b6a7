/*
 * Adapts NotifyBean items for a RecyclerView, inflating item_notify as the row container and
 * rebuilding its content from the bound item's article list in refreshView.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldenix.adapter.base_recycler.BaseRecyclerViewAdapter;
import com.daldenix.adapter.base_recycler.BaseViewHolder;
import com.daldenix.adapter.base_recycler.OnItemClickDifListener;
import com.dravibex.iwop.R;
import com.dravibex.iwop.models.NotifyBean;

import java.util.List;

public class NotifyListAdapter extends BaseRecyclerViewAdapter<NotifyBean> {
    public NotifyListAdapter(Context context, List<NotifyBean> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder getItemHolder(Context context, OnItemClickDifListener listener, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notify, parent, false);
        return new NotifyGroupViewHolder(context, listener, view);
    }

    private class NotifyGroupViewHolder extends BaseViewHolder<NotifyBean> {
        /**
         * The item_notify root must be a ViewGroup, since the constructor casts itemView to one.
         */
        private ViewGroup mView;

        public NotifyGroupViewHolder(Context context, OnItemClickDifListener onItemClickListener, View itemView) {
            super(context, onItemClickListener, itemView);
            mView = (ViewGroup) itemView;
        }

        @Override
        public void refreshView() {
            // Clearing first keeps a recycled row from holding child views left over from an
            // earlier item.
            mView.removeAllViews();
            if (mData.mArticles != null && mData.mArticles.size() > 0) {
                for (NotifyBean.ArticlesBean bean : mData.mArticles) {
                    // Inflated with mView as parent but not attached, so its layout params come
                    // from the row container.
                    View inflate = LayoutInflater.from(mView.getContext()).inflate(R.layout.item_notify_article, mView, false);
                    TextView tv = (TextView) inflate.findViewById(R.id.tv_title);
                }
            }
        }
    }
}
