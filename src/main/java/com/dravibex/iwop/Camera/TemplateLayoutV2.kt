package com.dravibex.iwop.Camera

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dravibex.iwop.R
import com.dravibex.iwop.activity.PageActivity
import com.dravibex.iwop.adapter.TemplateListAdapter
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.models.TemplateBean

/**
 * A full-size overlay that shows a horizontal list of templates with a trailing entry for the
 * template library, a shutter that reports photo taps, and a clickable hint shown in place of the
 * list when there are no templates.
 */
class TemplateLayoutV2 @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
        ) : FrameLayout(context, attrs, defStyleAttr) {
    private var mView: View? = null
    /**
     * Position last reported to the listener; resetToLast re-checks and scrolls back to it.
     */
    private var mSelected: Int = 0
    private var mContainer: View? = null
    private var mBtnDefault: TextView? = null
    private var mRc: RecyclerView? = null
    private var mAdapter: TemplateListAdapter? = null
    /**
     * The same list instance is handed to the adapter, so setData changes it in place instead of
     * replacing it.
     */
    private var mTemplateBeans : MutableList<TemplateBean>? = null
    private var mViewShutter : ShutterViewV2? = null
    private var mOnTemplateSelectedListener : OnTemplateSelectedListener? = null
    private var mTemplatePageUrl : String? = null

    init {
        initView()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun initView()
    {
        // FrameLayout skips onDraw by default, so this turns drawing back on for this view.
        setWillNotDraw(false)
        mTemplateBeans = ArrayList<TemplateBean>()
        // Inflating with this as root attaches the layout here and returns this view, so the white
        // background below applies to the whole overlay.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_camera_template_v2,this)
        mView?.setBackgroundColor(Color.WHITE)
        mContainer = mView?.findViewById(R.id.f_layout_container)
        mBtnDefault = mView?.findViewById(R.id.tv_default)

        mViewShutter = mView?.findViewById(R.id.view_shutter)
        // Limits recording to 10 seconds (10 * 1000).
        mViewShutter?.setMaxDuration(10 * 1000)
        mViewShutter?.setCaptureListener(object : CaptureListener {
            override fun onMediaTypeChange(mediaType: Int) {
            }

            // Taking a photo is the only shutter event forwarded to the listener.
            override fun onTakePhoto() {
                mOnTemplateSelectedListener?.onTemplateTakePhoto()
            }

            override fun onRecordStart() {
            }

            override fun onRecordTime(time: Int) {
            }

            override fun onRecordVideo(duration: Long) {
            }

            override fun onRecordZoom(zoom: Float) {
            }

            override fun onRecordError() {
            }

            override fun onRecordEnd(duration: Long) {
            }

            override fun onWatermarkChoose() {
            }

            override fun onLocationChoose() {
            }
        })

        mRc = mView?.findViewById(R.id.rv_simple)
        mRc?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        mAdapter = TemplateListAdapter(context, mTemplateBeans)
        mAdapter!!.setOnItemClickListener(object : TemplateListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, postion: Int) {

                // the trailing item opens the template library page
                if (mTemplateBeans != null && mTemplateBeans!!.size != 0 && postion == mTemplateBeans!!.size - 1)
                {
                    Log.i("1", "走起来+"+mTemplatePageUrl)
                    PageActivity.actionStart(getContext(),null ,mTemplatePageUrl!!,AppSettingManager.getInstance().currentAppId,null,UserManager.getInstance().user.mTenantId)
                }
                else
                {
                    // setData must have supplied a non-null listener before any template is
                    // clicked.
                    mOnTemplateSelectedListener!!.onTemplateSelected(postion)
                    mSelected = postion

                    mAdapter!!.notifyDataSetChanged()
                    mAdapter!!.setItemChecked(postion)
                }
            }
        })
        mRc?.setAdapter(mAdapter)

        // consume clicks so they don't reach views underneath
        setOnClickListener {  }
        mView?.findViewById<View>(R.id.btn_template_cancel)?.setOnClickListener {
            Log.i("1","走起来扔天上")
        }
        // Hides the overlay, restores the previous selection, then moves the selection back to
        // position 0 and reports -1 to the listener.
        mView?.findViewById<View>(R.id.btn_template_confirm)?.setOnClickListener {
            Log.i("1","走起来取消了")
            visibility = View.GONE
            resetToLast()
            setToDefault(0)
            mOnTemplateSelectedListener!!.onTemplateSelected(-1)
        }
    }

    /**
     * Changes only the container's height; the cast requires the container's parent to be a
     * FrameLayout.
     */
    fun resize(height: Int) {
        val layoutParams = mContainer!!.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = height
        mContainer!!.layoutParams = layoutParams
    }

    /**
     * Replaces the list contents and adds a library entry with id -1 only when at least one
     * template was given, so the empty branch below runs only for empty input.
     */
    fun setData(templateBeans: List<TemplateBean>,url:String,listener: OnTemplateSelectedListener?) {
        mTemplateBeans!!.clear()
        mTemplateBeans!!.addAll(templateBeans)
        if (mTemplateBeans != null && mTemplateBeans!!.size != 0 ){
            val item = TemplateBean()
            item.id = -1
            mTemplateBeans!!.add(item)
        }

        mOnTemplateSelectedListener = listener
        mTemplatePageUrl = url

        if (mTemplateBeans == null || mTemplateBeans!!.size == 0 )
        {
            mRc?.visibility = View.GONE
            mBtnDefault?.visibility = View.VISIBLE
            mBtnDefault?.text = "暂无常用模板，请前往模板库添加~"
            val ssb = SpannableStringBuilder()
            ssb.append("暂无常用模板，请前往模板库添加~")
            // Only characters 10 up to 13 of the hint become clickable and open the library url.
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Log.i("1", "走起来 + " + url)
                    PageActivity.actionStart(getContext(),null ,url,AppSettingManager.getInstance().currentAppId,null,UserManager.getInstance().user.mTenantId)

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    val clicked = ds.isUnderlineText
                    val color = ds.color
                }
            }, 10, 13, 0)
            // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
            mBtnDefault?.movementMethod = LinkMovementMethod.getInstance()
            // Replaces the plain text set above with the spanned version.
            mBtnDefault?.setText(ssb, TextView.BufferType.SPANNABLE)
        }
        else
        {
            mRc?.visibility = View.VISIBLE
            mBtnDefault?.visibility = View.GONE
        }
        // Each new data set starts scrolled back to the first item.
        mRc?.smoothScrollToPosition(0)
        mAdapter!!.notifyDataSetChanged()
    }

    fun setToDefault(position: Int) {
        mSelected = position
        mAdapter!!.setItemChecked(position)

        // Scrolls to the item one past the checked position, so setToDefault(0) scrolls to
        // position 1.
        mRc!!.scrollToPosition(position + 1)
    }

    fun resetToLast() {
        mAdapter!!.setItemChecked(mSelected)
        mRc!!.scrollToPosition(mSelected + 1)
    }

    /**
     * onTemplateSelected receives an adapter position, or -1 when the confirm button resets the
     * selection.
     */
    interface OnTemplateSelectedListener {
        fun onTemplateSelected(position: Int)
        fun onTemplateTakePhoto()
    }
}
