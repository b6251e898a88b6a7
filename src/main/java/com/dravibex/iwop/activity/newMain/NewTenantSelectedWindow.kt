/*
 * Shows a tenant list as a bottom sheet inside a full-screen popup over a dimmed backdrop, and
 * slides its scroll area open and closed with 300 ms animations. setItems must run before show or
 * hideBottomSheet, because both read mLists to size the sheet. Tapping a row reports its index to
 * the listener. Tapping the backdrop animates the sheet closed and then dismisses the popup.
 */
package com.dravibex.iwop.activity.newMain

import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.daldenix.utils.DifCommonUtils
import com.dravibex.iwop.R
import com.dravibex.iwop.models.TenantBean
import com.dravibex.iwop.utils.getTextSizeByWidth
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.visible
import com.scwang.smartrefresh.layout.util.DensityUtil

/**
 * The listener receives the tapped row's index within the list last passed to setItems.
 */
class NewTenantSelectedWindow(lContext: Context, listener: (r: Int) -> Unit) : PopupWindow(lContext) {

    private val mTitleView: TextView
    private lateinit var mLists: ArrayList<TenantBean>
    private var mSelectedIndex = 0
    private var mListener: (r: Int) -> Unit = {}
    private val mContext: Context
    private val content: View
    private val mBox: ViewGroup
    private val mScroview: ViewGroup
    private val mBlackWall: View
    private var heightLimit = 1000f
    var mIsShow = false

    init {
        mListener = listener
        // -1 means no row has been picked yet, and show resets it to -1 on every opening.
        mSelectedIndex = -1
        setBackgroundDrawable(null)
        mContext = lContext
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // With clipping off, the popup window may extend past the screen bounds, so the dim
        // backdrop can cover the whole display.
        isClippingEnabled = false
        content = LayoutInflater.from(lContext).inflate(R.layout.layout_tenant_sel_window, null)
        contentView = content
        mBox = content.findViewById<ViewGroup>(R.id.l_layout_box)
        mScroview = content.findViewById<ViewGroup>(R.id.layout_scrollView)
        mTitleView = content.findViewById<TextView>(R.id.t_title)

        val wm = lContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val height = wm.defaultDisplay.height

        // the sheet may take at most 80% of the screen height
        heightLimit = height.toFloat() / 10 * 8

        mBlackWall = content.findViewById<View>(R.id.view_black_wall)
        mBlackWall.setOnClickListener {
            hideBottomSheet()
        }
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeByWidth(lContext, 2.4f, lContext))

    }

    private fun removeItem() {
        mBox.removeAllViews()
    }

    fun setItems(currentTenant: String?, items: ArrayList<TenantBean>) {
        this.mLists = items
        removeItem()
        items.forEachIndexed { i, entity ->
            val item: View
            // A row whose name equals currentTenant gets the selected layout, or the selected-last
            // variant when it is the final row. For example, with "B" in [A, B, C], only B is
            // marked, and with [A, C, B], B gets the last variant. Duplicate names are all marked.
            if (entity.name == currentTenant) {
                if (i == items.size - 1) {
                    item = LayoutInflater.from(content.context).inflate(R.layout.tenant_item_selected_last, mBox, false)
                } else {
                    item = LayoutInflater.from(content.context).inflate(R.layout.tenant_item_selected, mBox, false)
                }
            } else {
                item = LayoutInflater.from(content.context).inflate(R.layout.tenant_item_normal, mBox, false)
            }
            item.tag = i
            // The safe call skips rows whose layout has no title_mark view.
            item.findViewById<TextView>(R.id.title_mark)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeByWidth(mContext, 1.8f, mContext))
            item.findViewById<TextView>(R.id.title).text = entity.name
            item.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeByWidth(mContext, 2.2f, mContext))

            DifCommonUtils.disableViewForSeconds(item, 300)
            // A tap only records and reports the index; closing the sheet is left to the caller.
            item.setOnClickListener {
                mSelectedIndex = i
                mListener(mSelectedIndex)
            }
            mBox.addView(item)
        }
    }


    fun show() {
        // mBlackWall only supplies a window token here; the popup itself fills the screen from the
        // top.
        showAtLocation(mBlackWall, Gravity.TOP, 0, 0)
        mBlackWall.visible()
        mSelectedIndex = -1
        showUp()
    }

    private fun showUp() {
        // The sheet height is 100 dp plus 72 dp per row, capped at heightLimit. For example, 5
        // rows give 460 dp, which is 1380 px at density 3 and fits under a 1600 px cap on a 2000
        // px screen, while 10 rows give 2460 px and are cut to 1600.
        val number = 100 + 72 * mLists.size
        var expect = DensityUtil.dp2px(number.toFloat()).toFloat()


        if (expect > heightLimit) {
            expect = heightLimit
        }

        val endMotionValue = expect
        val animator = ValueAnimator.ofFloat(0f, endMotionValue)
        animator.duration = 300.toLong()
        animator.startDelay = 0.toLong()
        animator.addUpdateListener { animation ->
            val floatValue = animation.animatedValue as Float
            setViewHeight(mScroview, floatValue.toInt())
            // The backdrop fades in as a fraction of the final height, from 0 to 1.
            mBlackWall.alpha = floatValue / endMotionValue

        }
        mIsShow = true
        animator.start()

    }

    fun hideBottomSheet() {
        // This repeats the height calculation from showUp, so closing starts from the height the
        // sheet opened to, as long as the list has not changed since.
        val number = 100 + 72 * mLists.size
        var startMotionValue = DensityUtil.dp2px(number.toFloat()).toFloat()
        if (startMotionValue > heightLimit) {
            startMotionValue = heightLimit
        }
        val endMotionValue = 0f
        val animator = ValueAnimator.ofFloat(startMotionValue, endMotionValue)
        animator.duration = 300.toLong()
        animator.startDelay = 0.toLong()
        animator.addUpdateListener { animation ->
            val floatValue = animation.animatedValue as Float
            setViewHeight(mScroview, floatValue.toInt())
            mBlackWall.alpha = floatValue / startMotionValue
            // The ratio reaches 0 only on the frame where the value hits 0, so the backdrop is
            // hidden and the popup dismissed once the collapse finishes.
            if (floatValue / startMotionValue == endMotionValue) {
                mBlackWall.gone()
                dismiss()
            }
        }
        // mIsShow turns false as soon as hiding starts, before the animation completes.
        mIsShow = false
        animator.start()

    }

    /**
     * This changes the view's existing layout params in place, so requestLayout is needed for the
     * new height to take effect.
     */
    fun setViewHeight(view: View, height: Int) {
        val lay = view.layoutParams
        lay.height = height
        view.requestLayout()

    }

}
