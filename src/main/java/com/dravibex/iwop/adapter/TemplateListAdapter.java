/*
 * Lists template thumbnails with a single-choice check, and renders the last position as a
 * different cell built from another layout. setItemChecked records the chosen position in a
 * SparseBooleanArray and clears the previous one. onBindViewHolder then shows or hides the
 * selection and use marks from that array. loadImg completes relative thumbnail URLs against the
 * configured base URL and loads them with Glide. Clicks report the holder's layout position to one
 * OnItemClickListener.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.models.TemplateBean;

import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds an adapter position and starts at 0, so position 0 counts as the previous choice until
     * another is made.
     */
    private int mLastCheckedPosition;
    private final Context mContext;
    private List<TemplateBean> mList;
    private SparseBooleanArray mBooleanArray;
    private OnItemClickListener mOnItemClickDifListener;

    public TemplateListAdapter(Context context, List<TemplateBean> beanList) {
        mContext = context;
        mList = beanList;
        // Reads the list size, so the constructor needs a non-null list.
        mBooleanArray = new SparseBooleanArray(mList.size());
    }

    public int getLastSelectedDataIndex() {
        return mLastCheckedPosition;
    }

    /**
     * Example: with 2 checked, calling 5 sets 5 true and 2 false, notifies item 2, refreshes all
     * rows and stores 5. Calling it again with the same position only re-marks it and refreshes
     * nothing.
     */
    public void setItemChecked(int position) {
        mBooleanArray.put(position, true);
        if (position == mLastCheckedPosition) return;
        if (mLastCheckedPosition > -1) {
            mBooleanArray.put(mLastCheckedPosition, false);
            notifyItemChanged(mLastCheckedPosition);
        }
        notifyDataSetChanged();
        mLastCheckedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The "no" layout is inflated first and used for view type 0; any other type replaces it
        // with the template layout.
        View root = LayoutInflater.from(mContext)
                .inflate(R.layout.item_template_selection_no, parent, false);
        if (viewType == 0) {
            return new MoreTemplateHolder(root);
        }
        root = LayoutInflater.from(mContext)
                .inflate(R.layout.item_template_selection, parent, false);
        return new TemplateHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // The listener is set again on every bind and resolves the position only when clicked, so
        // it stays correct after items move.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickDifListener != null) {
                mOnItemClickDifListener.onItemClick(v, getRealPosition(holder));
            }
        });
        int type = getItemViewType(i);
        if (type == 0) {
            if (holder instanceof MoreTemplateHolder) {
                MoreTemplateHolder mMoreTemplateHolder = ((MoreTemplateHolder) holder);
                mMoreTemplateHolder.imgIc.setVisibility(View.VISIBLE);
                mMoreTemplateHolder.ivIc.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (holder instanceof TemplateHolder) {
            // Takes the first attachment's thumbnail, so every template row needs at least one
            // attachment. The row is looked up by layout position, while the marks below use the
            // bind position i.
            String cloudId = mList.get(getRealPosition(holder)).attachments.get(0).thumbnailUrl;
            TemplateHolder holder1 = (TemplateHolder) holder;
            loadImg(cloudId, holder1.iv);
            // Positions never written in the array read as false, so those marks stay hidden.
            holder1.tvUseMark.setVisibility(mBooleanArray.get(i) ? View.VISIBLE : View.GONE);
            holder1.mark.setVisibility(mBooleanArray.get(i) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example: "/img/a.png" gets baseURL prepended, "img/a.png" gets baseURL_SERPARATOR, and
     * anything starting with "http" is used unchanged.
     */
    private void loadImg(String url, ImageView imageView) {
        if (!url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = AppSettingManager.getInstance().getUrlInfo().baseURL + url;
            } else {
                url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR + url;
            }
        }
        if (imageView == null) {
            return;
        }
        // Glide is tied to the application instance, not to mContext. Both listener methods return
        // false, so Glide keeps its default handling of the result and the failure.
        Glide.with(ApplicationIWOP.getInstance())
                .load(url)
                .placeholder(R.drawable.ic_boxing_default_image)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickDifListener) {
        this.mOnItemClickDifListener = onItemClickDifListener;
    }

    /**
     * The last position is the special cell; with an empty list, size minus one is -1 and no
     * position matches.
     */
    public int getItemViewType(int position) {
        if (position == mList.size() - 1) {
            return 0;
        }
        return 1;
    }

    private class TemplateHolder extends RecyclerView.ViewHolder {

        private final ImageView iv;
        private final View mark;
        private final View tvUseMark;

        public TemplateHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.image_iv);
            mark = itemView.findViewById(R.id.view_selection);
            tvUseMark = itemView.findViewById(R.id.tv_use_mark);
        }
    }

    private class MoreTemplateHolder extends RecyclerView.ViewHolder {

        private final View ivIc;
        private final View imgIc;

        public MoreTemplateHolder(View itemView) {
            super(itemView);
            ivIc = itemView.findViewById(R.id.tv_title);
            imgIc = itemView.findViewById(R.id.image_iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int realPosition);
    }

    /**
     * Returns the layout position unchanged, because this list has no leading extra row.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }
}
