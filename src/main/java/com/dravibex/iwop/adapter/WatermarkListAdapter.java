/*
 * Lists SVG watermarks with a "no watermark" cell placed before them at position 0, so each
 * adapter position is the data index plus one. getItemCount, setItemChecked,
 * getLastSelectedDataIndex and getRealPosition all convert between data indexes and adapter
 * positions. onBindViewHolder draws each watermark's SVG string and shows the selection mark from
 * a SparseBooleanArray keyed by adapter position.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.dravibex.iwop.R;
import com.dravibex.iwop.models.CameraParamsBean;

import java.util.List;

/**
 * Svg列表
 */

public class WatermarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds an adapter position and starts at 0, so the blank cell counts as chosen until another
     * is picked.
     */
    private int mLastCheckedPosition;
    private final Context mContext;
    private List<CameraParamsBean.WatermarkBean> mList;
    private SparseBooleanArray mBooleanArray;
    private OnItemClickListener mOnItemClickDifListener;

    public WatermarkListAdapter(Context context, List<CameraParamsBean.WatermarkBean> beanList) {
        mContext = context;
        mList = beanList;
        mBooleanArray = new SparseBooleanArray(mList.size() + 1);
    }

    public int getLastSelectedDataIndex() {
        // Converts back to a data index: adapter position 3 gives 2, and the blank cell gives -1.
        return mLastCheckedPosition - 1;
    }

    /**
     * Takes a data index, where -1 means the blank cell. Example: with adapter position 1 checked,
     * calling 2 sets position 3 true and 1 false, refreshes the rows and stores 3.
     */
    public void setItemChecked(int position) {
        mBooleanArray.put(position + 1, true);
        if (position + 1 == mLastCheckedPosition) return;
        if (mLastCheckedPosition > -1) {
            mBooleanArray.put(mLastCheckedPosition, false);
            notifyItemChanged(mLastCheckedPosition);
        }
        notifyDataSetChanged();
        mLastCheckedPosition = position + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one layout; the holders differ only in which child views they look
        // up.
        View root = LayoutInflater.from(mContext)
                .inflate(R.layout.item_svg_selection, parent, false);
        if (viewType == 0) {
            return new BlankWatermarkHolder(root);
        }
        return new WatermarkHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickDifListener != null) {
                mOnItemClickDifListener.onItemClick(v, getRealPosition(holder));
            }
        });
        int type = getItemViewType(i);
        // The blank cell shows its no-mark text and invalid icon, and shows its selection mark
        // from the array.
        if (type == 0) {
            if (holder instanceof BlankWatermarkHolder) {
                BlankWatermarkHolder mMoreTemplateHolder = ((BlankWatermarkHolder) holder);
                mMoreTemplateHolder.tvNoMark.setVisibility(View.VISIBLE);
                mMoreTemplateHolder.mark.setVisibility(mBooleanArray.get(i) ? View.VISIBLE : View.GONE);
                mMoreTemplateHolder.ivIc.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (holder instanceof WatermarkHolder) {
            SVG svg = null;
            try {
                // If parsing fails, or a NullPointerException occurs while parsing or setting the
                // image, the image is cleared so a recycled row shows no stale SVG.
                svg = SVG.getFromString(mList.get(getRealPosition(holder)).mSvg);
                ((WatermarkHolder) holder).iv.setSVG(svg);
            } catch (SVGParseException pE) {
                pE.printStackTrace();
                ((WatermarkHolder) holder).iv.setImageDrawable(null);
            } catch (NullPointerException nE) {
                nE.printStackTrace();
                ((WatermarkHolder) holder).iv.setImageDrawable(null);
            }
            WatermarkHolder holder1 = (WatermarkHolder) holder;
            // The shared layout also contains the no-mark text, so watermark rows hide it.
            holder1.tvNoMark.setVisibility(View.GONE);
            holder1.mark.setVisibility(mBooleanArray.get(i) ? View.VISIBLE : View.GONE);
        }
    }

    public int getItemCount() {
        // Always at least one row: the blank cell is there even when the list is null.
        return mList != null ? mList.size() + 1 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickDifListener) {
        this.mOnItemClickDifListener = onItemClickDifListener;
    }

    private class WatermarkHolder extends RecyclerView.ViewHolder {

        private final SVGImageView iv;
        private final View mark;
        private final View tvNoMark;

        public WatermarkHolder(View itemView) {
            super(itemView);
            iv = (SVGImageView) itemView.findViewById(R.id.svg_iv);
            mark = itemView.findViewById(R.id.view_selection);
            tvNoMark = itemView.findViewById(R.id.tv_no_mark);
        }
    }

    private class BlankWatermarkHolder extends RecyclerView.ViewHolder {

        private final View ivIc;
        private final View mark;
        private final View tvNoMark;

        public BlankWatermarkHolder(View itemView) {
            super(itemView);
            ivIc = itemView.findViewById(R.id.iv_watermark_invalid);
            mark = itemView.findViewById(R.id.view_selection);
            tvNoMark = itemView.findViewById(R.id.tv_no_mark);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int realPosition);
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // Example: layout position 0 gives -1 (the blank cell), and position 1 gives data index 0.
        return holder.getLayoutPosition() - 1;
    }

    public int getItemViewType(int position) {
        // Only the first position is the blank cell; every other position is a watermark.
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
