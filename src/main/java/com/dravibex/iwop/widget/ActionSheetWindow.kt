/*
 * A full-screen popup that shows a bottom sheet of choices over a dimming backdrop and reports the
 * chosen index to the listener passed to the constructor. setItems rebuilds the sheet with an
 * optional title, at most six items, a divider and the cancel row, and show opens the popup and
 * then expands the sheet. Tapping the backdrop, cancel or an item hides the sheet, and an item tap
 * also records its index. When the sheet reaches the hidden state, the popup is dismissed and the
 * listener gets the recorded index, or -1 if nothing was tapped.
 */
package com.dravibex.iwop.widget

import android.content.Context
import android.graphics.Color
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED
import android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.dravibex.iwop.R
import com.dravibex.iwop.utils.dp2px

class ActionSheetWindow(mContext: Context, listener: (index: Int) -> Unit) : PopupWindow(mContext) {
    private var mListener = listener
    /**
     * The index reported when the sheet hides; show resets it to -1 and an item tap sets it.
     */
    private var mSelectedIndex = -1
        private val content: View
    private val mBox: ViewGroup
    private val mBlackWall: View
    private val mBehavior: BottomSheetBehavior<View>
    private val mViewCancel: TextView

    init {

        this.setBackgroundDrawable(null)
        this.isTouchable = true
        this.isFocusable = true

        this.height = LinearLayout.LayoutParams.MATCH_PARENT
        this.width = LinearLayout.LayoutParams.MATCH_PARENT

        content = LayoutInflater.from(mContext).inflate(R.layout.layout_img_sel_window, null)
        this.contentView = content
        mBox = content.findViewById(R.id.l_layout_box)

        mBlackWall = content.findViewById(R.id.view_black_wall)
        mBlackWall.setOnClickListener { hideBottomSheet() }

        mBehavior = BottomSheetBehavior.from(mBox)
        mBehavior.isHideable = true
        // closed otherwise than by hiding the sheet (back key, a page's clearPopup): nothing chosen
        setOnDismissListener { if (mBehavior.state != STATE_HIDDEN) mListener(-1) }

        mBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == STATE_HIDDEN) {
                    // The behaviour is already in the hidden state here, so the dismiss listener
                    // skips its -1 report and the listener runs only once, with the recorded
                    // index.
                    dismiss()
                    mListener(mSelectedIndex)

                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The backdrop fades with the sheet: fully opaque when expanded (offset 1) and
                // lighter as the sheet slides down.
                mBlackWall.alpha = slideOffset
            }
        })

        mViewCancel = content.findViewById(R.id.tv_cmd_cancel)
        mViewCancel.setOnClickListener { hideBottomSheet() }
    }

    fun setItems(title: String?, items: Array<String>, cancelText: String) {
        // Clearing first keeps repeated setItems calls from stacking old rows.
        mBox.removeAllViews()
        if (!title.isNullOrEmpty()) {
            val titleView = TextView(content.context)
            titleView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            titleView.textSize = 15f
            titleView.setTextColor(ContextCompat.getColor(content.context, R.color.text_secondary))
            titleView.text = title
            val padding = content.context.dp2px(16f)
            titleView.setPadding(padding, padding, padding, padding)
            titleView.setOnClickListener {  }
            mBox.removeAllViews()
            mBox.addView(titleView)
        }

        val length = items.size
        // Only the first six items are shown; the index passed back is the item's position in the
        // items array.
        for (i in 0 until minOf(length,6)) {
            val itemView = LayoutInflater.from(content.context).inflate(R.layout.item_img_selecte_window_item, mBox, false)
            val itemText = itemView.findViewById<TextView>(R.id.tv_cmd_item)
            itemText.text = items[i]
            itemView.tag = i
            itemView.setOnClickListener { v ->
                mSelectedIndex = v.tag as? Int ?: -1
                hideBottomSheet()
            }
            mBox.addView(itemView)
        }
        mBox.addView(createDivider())
        mViewCancel.text = cancelText
        // The cancel row always goes last, after the divider.
        mBox.addView(mViewCancel)
    }

    private fun createDivider(): View {
        val divider = View(content.context)
        divider.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, content.context.dp2px(5f))
        divider.setBackgroundColor(Color.parseColor("#F5F5F5"))
        return divider
    }

    fun show() {
        this.showAtLocation(mBlackWall, Gravity.TOP, 0, 0)
        // Cleared on each show so a choice from an earlier opening is not reported again.
        mSelectedIndex = -1
        // A zero height means the backdrop has not been laid out yet, as on a first show, so
        // expanding waits 100 ms to give the sheet time to measure.
        val delay: Long = if (mBlackWall.height > 0) 0 else 100

        content.postDelayed({ showUp() }, delay)
    }

    private fun showUp() {
        mBehavior.setState(STATE_EXPANDED)
    }

    private fun hideBottomSheet() {
        mBehavior.setState(STATE_HIDDEN)
    }
}
