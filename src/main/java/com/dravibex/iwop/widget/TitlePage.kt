package com.dravibex.iwop.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.widget.ImageViewCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.StateSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.boxing_impl.WindowManagerHelper
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.utils.getTextSizeByWidth
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.utils.inVisible
import com.dravibex.iwop.utils.visible

/**
 * Title bar that inflates its own layout, sends button and title taps to one click listener, and
 * reports its visible height to one status listener when hiding or translucent mode changes that
 * height. Its look follows config: most update paths compare incoming values with config, store
 * them there, and then post the view changes to run later on the view's message queue.
 */
class TitlePage(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * [config] 页面配置类
     */
    var config = TitlePageConfig()

    private val mViewBottomLine: View
    private val mIvBack: ImageView
    private val mIvClose: ImageView
    private val mFlayoutNotifyItem: View
    private val mTvBadge: TextView
    private val mRightBg: ImageView
    private val mRightLine: ImageView
    private val mTvTitle: TextView
    /**
     * Tint for the back icon in dark mode. Whether mIvBack holds it is what isDarkTinted reads, so
     * it also acts as the current mode flag.
     */
    private val mDarkTint: ColorStateList
    /**
     * Layout height saved by setFit(true) before the status bar height is added. setFit(false)
     * restores it.
     */
    private var mOriginHeight: Int = 0

    private var mNavigationClickListener: OnNavigationBtnClickListener? = null
    private var mOnNavigationStatusChangeListener: OnNavigationStatusChangeListener? = null

    /**
     * True once setDarkMode has tinted the back icon; setLightMode sets the tint back to null.
     * Both mode setters check this, so each applies its changes only when switching from the other
     * mode.
     */
    private val isDarkTinted: Boolean
        get() = mIvBack.imageTintList != null

    init {
        config.init()
        // Inflates into this FrameLayout as root, so the findViewById calls below reach the
        // layout's children directly.
        LayoutInflater.from(context).inflate(R.layout.layout_title_page, this)
        if(layoutParams != null) {
            Logger.i(1, "height:" + layoutParams.height);
        }
        else{
            Logger.i(1, "layoutParams null");
        }
        mViewBottomLine = findViewById(R.id.view_title_bottom_line)
        mIvBack = findViewById(R.id.f_layout_back)
        // Taps reach the listener only if one is set; taps before setOnNavigationBtnClickListener
        // do nothing.
        mIvBack.setOnClickListener { view -> mNavigationClickListener?.onBackClick(view) }
        mIvClose = findViewById(R.id.iv_close)
        mIvClose.setOnClickListener { view -> mNavigationClickListener?.onCloseClick(view) }
        mFlayoutNotifyItem = findViewById(R.id.f_layout_title_item)
        mFlayoutNotifyItem.setOnClickListener { view -> mNavigationClickListener?.onNotifyClick(view) }
        mTvBadge = findViewById(R.id.tv_notify_badge)
        mRightBg = findViewById(R.id.iv_right_bg)
        mRightLine = findViewById(R.id.iv_right_line)
        mTvTitle = findViewById(R.id.tv_title_bar_title)
        // setBgColor reads config.mStyle, so if config already holds "translate" the bar starts
        // transparent instead of white.
        setBgColor(Color.WHITE)

        // The enabled state and the wildcard fallback map to the same color, so the back icon gets
        // that tint in every state.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), StateSet.WILD_CARD)
        val colors = intArrayOf(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
        mDarkTint = ColorStateList(states, colors)
        // No tint is set yet, so isDarkTinted is false and this leaves the icons and text as the
        // layout defines them.
        setLightMode()

        mTvTitle.setOnClickListener(object : View.OnClickListener {
            // Time of the last single tap. It is reset to 0 after a double tap, so a third quick
            // tap starts a new pair.
            internal var time: Long = 0

            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                // Two taps less than 400 ms apart count as a double tap. Taps at 1000 and 1300
                // fire onTitleDoubleClick; taps at 1000 and 1500 only restart the timer at 1500.
                if (now - time < 400) {
                    Logger.i(1, "click!!");
                    time = 0
                    mNavigationClickListener?.onTitleDoubleClick(v)
                } else {
                    time = now
                }
            }
        })
    }

    /**
     * 设置标题文字
     */
    fun setTitle(title: String = "") {
        // Keeps config.mTitle in step, so invalidateByConfig and the comparison in
        // updateColorAndTitle see the shown title.
        mTvTitle.text = title
        config.mTitle = title
    }

    /**
     * 设置标题文字体大小
     */
    fun setTitleSize(size: Float){
        // The size is converted by getTextSizeByWidth and applied in raw pixels.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeByWidth(
                this.context,
                size, this.context))
    }

    /**
     * 设置未读红点
     */
    fun setBadge(badge: Int) {
        // The count is not displayed: the text is cleared and only visibility follows badge. Any
        // positive value shows the dot; zero or a negative value hides it.
        mTvBadge.text = ""
        mTvBadge.visibility = if (badge > 0) View.VISIBLE else View.GONE
    }

    fun hide() {
        gone(this)
        // Reports height 0 to the status listener, the same value setTransMode reports for a
        // translucent bar.
        if (mOnNavigationStatusChangeListener != null) {
            mOnNavigationStatusChangeListener?.onAreaHeightChange(this, 0)
        }
    }

    fun show() {
        visible(this)
        // Replays the whole config with canGoBack false, so in the default button style the back
        // icon stays invisible until hashChange or an update passes true.
        invalidateByConfig(false)
    }

    fun updateConfig(config: TitlePageConfig, canGoBack:Boolean) {
        this.config.overrideBy(config)
        // The config is merged at once but redrawn later on the message queue.
        post { invalidateByConfig(canGoBack) }
    }

    /**
     * Applies page-supplied values one at a time, each only when it differs from config. Style,
     * button style and foreground accept only the listed keywords; any other value is ignored and
     * config keeps its value.
     */
    fun updateColorAndTitle(title: String?, bgColor: String?, fgColor: String?, style: String?, buttonStyle:String?, canGoBack:Boolean) {
        if (config.mTitle != title) {
            config.mTitle = config.overrideParam(config.mTitle, title ?: "")
            post { setTitle(config.mTitle) }
        }
        var originBgColor = config.mBackgroundColor
        // A color without a leading "#", such as "ff0000", becomes "#ff0000" before it is stored.
        if (bgColor != null && !bgColor.startsWith("#")) {
            originBgColor = "#" + bgColor
        }
        if (config.mBackgroundColor != bgColor) {
            config.setBgColor(originBgColor)
            if (!TextUtils.isEmpty(config.mBackgroundColor)) {
                var uri:Int = Color.WHITE
                try {
                    // If the color cannot be parsed, uri stays white.
                    uri = Color.parseColor(config.mBackgroundColor)
                }catch(e:Exception){

                }
                post { setBgColor(uri) }
            }
        }
        if (config.mStyle != style) {
            if (style == "translate" || style == "default") {
                config.mStyle = config.overrideParam(config.mStyle, style ?: "default")
                // style is "translate" or "default" here, so the comparison chooses between the
                // transparent and the opaque mode.
                post { setTransMode(style == "translate") }
            }
        }
        if (config.mButtonStyle != buttonStyle) {
            if (buttonStyle == "empty" || buttonStyle == "default" || buttonStyle == "noBack") {
                config.mButtonStyle = config.overrideParam(config.mButtonStyle, buttonStyle ?: "default")
                when (config.mButtonStyle) {
                    "default" -> post { showAllBtn(canGoBack) }
                    "empty" -> post { hideAllBtn() }
                    "noBack" -> post { hideBackBtn() }
                    else -> post { showAllBtn(canGoBack) }
                }
            }
        }
        if (config.mForegroundColor != fgColor) {
            if (fgColor == "white" || fgColor == "black") {
                config.mForegroundColor = config.overrideParam(config.mForegroundColor, fgColor ?: "black")
                if (config.mForegroundColor == "white") {
                    // A "white" foreground selects dark mode, with a white title, the light close
                    // icon and the tinted back icon.
                    post { setDarkMode() }
                }
                if (config.mForegroundColor == "black") {
                    post { setLightMode() }
                }
            }
        }
    }

    /**
     * Applies every config field directly rather than posting, so it must run on the UI thread.
     * show calls it directly; updateConfig posts it.
     */
    private fun invalidateByConfig(canGoBack: Boolean) {
        setTitle(config.mTitle)
        when (config.mStyle) {
            "translate" -> setTransMode(true)
            "default" -> setTransMode(false)
        }
        if (config.mForegroundColor == "white") {
            setDarkMode()
        }
        if (config.mForegroundColor == "black") {
            setLightMode()
        }
        if (!TextUtils.isEmpty(config.mBackgroundColor)) {
            setBgColor(Color.parseColor(config.mBackgroundColor))
        }
        when (config.mButtonStyle) {
            "default" -> showAllBtn(canGoBack)
            "empty" -> hideAllBtn()
            "noBack" -> hideBackBtn()
            else -> showAllBtn(canGoBack)
        }
    }

    /**
     * Refreshes only the buttons, for when back availability changes but nothing else in config
     * does.
     */
    fun hashChange(canGoBack: Boolean) {
        when (config.mButtonStyle) {
            "default" -> showAllBtn(canGoBack)
            "empty" -> hideAllBtn()
            "noBack" -> hideBackBtn()
            else -> showAllBtn(canGoBack)
        }
    }

    private fun disableBottomLine() {
        gone(mViewBottomLine)
    }

    private fun setLightMode() {
        if (isDarkTinted) {
            mRightBg.setImageResource(R.drawable.shape_navigation_title_bg_normal)
            mRightBg.alpha = 0.6f
            mRightLine.setBackgroundColor(Color.parseColor("#34000000"))
            ImageViewCompat.setImageTintList(mIvBack, null)
            mIvClose.setImageResource(R.drawable.shape_page_close_dark)
            mTvTitle.setTextColor(Color.parseColor("#373737"))
            mFlayoutNotifyItem.findViewById<ImageView>(R.id.iv_notify).setImageResource(R.drawable.ic_new_message_icon_dark)
        }
    }

    private fun setDarkMode() {
        if (!isDarkTinted) {
            mRightBg.setImageResource(R.drawable.shape_navigation_title_bg_dark)
            mRightBg.alpha = 0.15f
            mRightLine.setBackgroundColor(Color.parseColor("#4fffffff"))
            ImageViewCompat.setImageTintList(mIvBack, mDarkTint)
            mIvClose.setImageResource(R.drawable.shape_page_close_light)
            mTvTitle.setTextColor(Color.WHITE)
            mFlayoutNotifyItem.findViewById<ImageView>(R.id.iv_notify).setImageResource(R.drawable.ic_new_message_icon_white)
        }
    }

    /**
     * Returns the height it reports. A translucent or gone bar reports 0; otherwise
     * layoutParams.height is reported, e.g. 144 for a 144 px bar.
     */
    private fun setTransMode(isTrans: Boolean): Int {
        val height: Int
        if (isTrans) {
            setBgColor(Color.TRANSPARENT)
            disableBottomLine()
            height = 0
        } else {
            setBgColor(Color.parseColor(config.mBackgroundColor))
            visible(mViewBottomLine)
            height = if (visibility == View.GONE) 0 else layoutParams.height
        }
        if (mOnNavigationStatusChangeListener != null) {
            mOnNavigationStatusChangeListener?.onAreaHeightChange(this, height)
        }
        return height
    }

    private fun setBgColor(color: Int) {
        // While config style is "translate", every background request becomes transparent. A color
        // set in that state shows only after the style changes and setTransMode(false) applies
        // config again.
        if(config.mStyle == "translate"){
            setBackgroundColor(Color.TRANSPARENT)
            return
        }
        setBackgroundColor(color)
    }

    private fun showAllBtn(canGoBack: Boolean) {
        // Only the back icon depends on canGoBack; the close, notify and right-side background
        // views are always made visible.
        if(canGoBack) visible(mIvBack) else {
            inVisible(mIvBack)
        }
        visible(mIvClose)
        visible(mRightBg)
        visible(mRightLine)
        visible(mFlayoutNotifyItem)
    }

    private fun hideBackBtn() {
        // Leaves mRightBg and mRightLine as they were.
        inVisible(mIvBack)
        visible(mIvClose)
        visible(mFlayoutNotifyItem)
    }

    private fun hideAllBtn() {
        inVisible(mIvBack)
        inVisible(mIvClose)
        // The right-side background and divider use gone here, while the buttons use inVisible.
        gone(mRightBg)
        gone(mRightLine)
        inVisible(mFlayoutNotifyItem)
    }

    fun hideNotifyBtn() {
        gone(mFlayoutNotifyItem)
    }

    fun hideRightAllBtn() {
        // Nothing in the config paths records this; a later showAllBtn makes these views visible
        // again.
        gone(mFlayoutNotifyItem)
        gone(mIvClose)
        gone(mRightBg)
        gone(mRightLine)
    }

    fun setOnNavigationBtnClickListener(listener: OnNavigationBtnClickListener) {
        mNavigationClickListener = listener
    }

    fun setOnStatusChangeListener(listener: OnNavigationStatusChangeListener) {
        mOnNavigationStatusChangeListener = listener
    }

    interface OnNavigationBtnClickListener {
        fun onBackClick(v: View)

        fun onCloseClick(v: View)

        fun onNotifyClick(v: View)

        fun onTitleDoubleClick(v: View)
    }

    interface OnNavigationStatusChangeListener {
        fun onAreaHeightChange(v: View, height: Int)
    }

    fun setFit(isFit: Boolean) {
        // Grows the bar by the status bar height and pads its content down by the same amount.
        val statusHeight = WindowManagerHelper.getStatusBarHeight(context.applicationContext)
        val params = layoutParams
        if (isFit) {
            // A top padding of 0 marks the bar as not yet fitted, so a repeated setFit(true) does
            // not add the height twice.
            if (this.paddingTop == 0) {
                mOriginHeight = params.height
                // Only fixed heights grow: 144 with a 72 px status bar becomes 216. MATCH_PARENT
                // (-1) and WRAP_CONTENT (-2) are negative and stay as they are.
                if (params.height >= 0) params.height += statusHeight
                layoutParams = params
                this.setPadding(0, statusHeight, 0, 0)
            }
        } else {
            if (this.paddingTop != 0) {
                // Restores the height saved when the bar was fitted.
                params.height = mOriginHeight
                layoutParams = params
                this.setPadding(0, 0, 0, 0)
            }
        }
    }
}
