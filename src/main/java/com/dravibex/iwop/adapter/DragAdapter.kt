/*
 * Feeds a RecyclerView grid from one list and inserts header rows into it. Position 0 is always a
 * header, and a second header sits at position 9 once the list has eight or more items, so adapter
 * positions and list indexes differ by one before position 9 and by two after it. Binding maps
 * positions back to list indexes. The click handlers do the same mapping on the holder's current
 * position before they call the listener. setmIsEdit toggles the per-item edit marker and rebinds
 * every row.
 */
package com.dravibex.iwop.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravibex.iwop.CommonDefine
import com.dravibex.iwop.R
import com.dravibex.iwop.fragment.loadAppIcon
import com.dravibex.iwop.models.AppsBean

/**
 * Grid of the app (or quick-function) centre: a header at positions 0 and 9, the first eight
 * items of the list (the home ones) between them and the rest after the second header. Click
 * listeners get the list index.
 */
class DragAdapter(private val mContext: Context, private val mList: MutableList<AppsBean>,
                  private val isApp: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var mIsEdit = false

    interface OnItemClickListener {
        fun onClickEvent(v: View?, position: Int, vh: RecyclerView.ViewHolder?)
        fun onLongClickEvent(v: View?, position: Int, vh: RecyclerView.ViewHolder?)
    }

    fun setAdapterClickLisener(listener: OnItemClickListener) {
        mListener = listener
    }

    fun setmIsEdit(isEdit: Boolean) {
        mIsEdit = isEdit
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // With 12 items the count is 14, for two headers; with 5 items it is 6, since only the
        // first header exists.
        return if (mList.size >= 8) mList.size + 2 else mList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> CommonDefine.DRAG_FIRST_PAGE
            9 -> CommonDefine.DRAG_OTHER_PAGE
            else -> CommonDefine.DRAG_RECYCLERVIEW_PAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        if (viewType == CommonDefine.DRAG_RECYCLERVIEW_PAGE) {
            return DragViewHolder(inflater.inflate(R.layout.item_drag, parent, false))
        }
        // Header holders use the title layout, whose root must be a TextView because binding casts
        // itemView to it.
        return DragFirstPageViewHolder(inflater.inflate(R.layout.item_drag_title, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DragViewHolder) {
            val name = if (isApp) "应用" else "快捷功能"
            (holder.itemView as TextView).text = if (position == 0) "首页$name" else "更多$name"
            return
        }
        // Positions 1 to 8 map to indexes 0 to 7, and positions from 10 on subtract two, so
        // position 10 is index 8.
        val bean = mList[if (position < 9) position - 1 else position - 2]
        holder.tv.text = bean.name
        loadAppIcon(holder.iv, bean.icon, bean.mId)
        // The marker shows only in edit mode, and never for an item whose mId is "-1".
        holder.ivBG.visibility = if (mIsEdit && bean.mId != "-1") View.VISIBLE else View.GONE
        holder.dragLayout.setOnClickListener {
            // Reads the position at click time rather than the bound one, so the index stays right
            // after items have moved since binding.
            val p = holder.adapterPosition
            mListener?.onClickEvent(it, if (p < 9) p - 1 else p - 2, holder)
        }
        holder.dragLayout.setOnLongClickListener {
            val p = holder.adapterPosition
            mListener?.onLongClickEvent(it, if (p < 9) p - 1 else p - 2, holder)
            true
        }
    }
}
