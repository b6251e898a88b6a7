/*
 * A full-screen popup that lists albums, each row with a switch. Flipping a switch writes
 * isSelected back into the held list and hands the whole list to the listener. setItems must run
 * before show or hideBottomSheet, because both read the lateinit mLists. show animates the list
 * container open over a dimmed backdrop. Tapping the backdrop or calling hideBottomSheet plays the
 * reverse animation and dismisses the window once the height reaches zero.
 */
package com.dravibex.iwop.Camera

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.daldenix.utils.DifCommonUtils
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.models.AlbumBean
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.getTextSizeByWidth
import com.dravibex.iwop.utils.visible
import com.scwang.smartrefresh.layout.util.DensityUtil

class AlbumSelectedWindow(lContext: Context, listener: (ArrayList<AlbumBean>) -> Unit) :
    PopupWindow(lContext) {

    private var mListener:(ArrayList<AlbumBean>) -> Unit
    private lateinit var mLists : ArrayList<AlbumBean>

    private val content: View
    private val mBox : ViewGroup
    private val mScroview: ViewGroup
    private var mSelectedIndex:Int = -1
    /**
     * Cap on the open height, in pixels. At 54dp per row, four albums (216dp) fit under the 260dp
     * cap, while five (270dp) are held at 260dp and the container scrolls.
     */
    private var heightLimit : Int
    private val mBlackWall: View
    private val mContext = lContext
    private var mIsShow = false

    init {
        mListener = listener
        setBackgroundDrawable(null)
        contentView = LayoutInflater.from(lContext).inflate(R.layout.layout_album_sel_window, null)
        height = WindowManager.LayoutParams.MATCH_PARENT
        width = WindowManager.LayoutParams.MATCH_PARENT
        // Turning clipping off lets the popup's window extend past the screen bounds, so the
        // backdrop can cover the whole screen.
        isClippingEnabled = false
        content = contentView
        mBox = content.findViewById<ViewGroup>(R.id.l_layout_box)
        mScroview = content.findViewById(R.id.layout_scrollView)
        heightLimit =  DensityUtil.dp2px(260f)
        mBlackWall = content.findViewById(R.id.view_black_wall)
        // The backdrop doubles as a tap-outside area that closes the list with the animation
        // instead of an instant dismiss.
        mBlackWall.setOnClickListener { hideBottomSheet() }
    }

    private fun removeItem(){
        mBox.removeAllViews()
    }

    /**
     * 设置要展现的内容
     */
    fun setItems(items: ArrayList<AlbumBean>) {
        mLists = items
        // Old rows are cleared first, so calling setItems again replaces the rows instead of
        // appending duplicates.
        removeItem()
        repeat(mLists.size){
            val mObj = mLists[it]
            LayoutInflater.from(content.context).inflate(
                R.layout.camera_setting_item, mBox,
                false
            ).apply {
                findViewById<TextView>(R.id.title).run {
                    text = mObj.name
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        mContext.getTextSizeByWidth(2.2f, mContext)
                    )
                }
                findViewById<SwitchCompat>(R.id.switch_isUse).apply {
                    // The row index is stored on the switch so the callback can find its bean. The
                    // callback reads mLists when it fires, so it always indexes into the list from
                    // the latest setItems.
                    tag = it
                    isChecked = mObj.isSelected
                    DifCommonUtils.disableViewForSeconds(this, 300)
                    setOnCheckedChangeListener { _, selected ->
                        mLists[tag as Int].isSelected = selected
                        // The listener gets the same list instance, already updated, after every
                        // single toggle.
                        mListener(mLists)
                    }
                }
            }.also { mBox.addView(it) }
        }

    }

    fun show(){
        this.showAtLocation(mBlackWall, Gravity.BOTTOM, 0, 0)
        mBlackWall.visible()
        // The container starts hidden and is only shown on the first non-zero animation frame, so
        // it never appears at its old full height before collapsing.
        mScroview.gone()
        showUp()
    }

    /**
     * 点出
     */
    private fun showUp() {
        // Target height is 54dp per row, capped at heightLimit. For example, 3 albums give 162dp
        // and 6 albums give 260dp.
        val height = (DensityUtil.dp2px(54 * mLists.size.toFloat())).takeIf { it <= heightLimit }?: heightLimit
        var animator = ValueAnimator.ofFloat( 0f ,height.toFloat())
        animator.setDuration(300)
        animator.startDelay = 0
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // 当前动画的高度值
                val currentValue = animation.getAnimatedValue() as Float
                Logger.i("走起来"+currentValue)
                setViewHeight(mScroview,currentValue.toInt())
                // The backdrop alpha follows the height ratio, so the dimming goes from 0 to 1 in
                // step with the opening.
                mBlackWall.alpha = currentValue / height
                if ((currentValue != 0f) && (mScroview.visibility != View.VISIBLE))
                    mScroview.visible()

            }
        })
        animator.start()
    }

    fun hideBottomSheet(){
        val height = (DensityUtil.dp2px(54f * mLists.size.toFloat())).takeIf { it <= heightLimit }?: heightLimit
        val animator = ValueAnimator.ofFloat(height.toFloat(), 0f)
        animator.setDuration(300)
        animator.startDelay = 0
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // 当前动画的高度值
                val currentValue = animation.getAnimatedValue() as Float
                setViewHeight(mScroview,currentValue.toInt())
                mBlackWall.alpha = currentValue / height
                // 0f is the animator's end value, so the dismiss runs on the final frame, after
                // the backdrop is hidden.
                if(currentValue == 0f){
                    mBlackWall.gone()
                    this@AlbumSelectedWindow.dismiss()
                }

            }
        })
        mIsShow = false
        animator.start()
    }


    /**
     * requestLayout is needed because changing layoutParams alone does not trigger a new layout
     * pass.
     */
    fun setViewHeight(view: View, height: Int) {
        view.layoutParams.height = height
        view.requestLayout()
    }
}
