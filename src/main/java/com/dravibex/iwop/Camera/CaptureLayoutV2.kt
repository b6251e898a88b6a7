/*
 * Builds the bottom control strip of a camera screen: a shutter view, an album button, a template
 * button, a three-entry mode wheel, an album-sync label, a recording timer and, after a shot, a
 * pair of cancel/confirm buttons. Sizes come from the display width in the init block, and then
 * initView inflates the layout and wires every child. Shutter events pass through an inner
 * listener that forwards them to the host's CaptureListener and toggles between recording and idle
 * controls. Wheel changes go through ChangePosition into setThemeType, which recolours the strip
 * and reports the media type to the host. Hosts must set listeners and page URLs before the user
 * can tap the matching controls.
 */
package com.dravibex.iwop.Camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.support.v7.content.res.AppCompatResources
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.daldenix.utils.DifCommonUtils
import com.daldenix.utils.Logger
import com.daldenix.utils.ToastUtils
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.PageActivity
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.models.AlbumBean

import java.text.DecimalFormat

/**
 * FrameLayout whose child content is inflated into itself; the host drives it through setters and
 * reacts through the four listener interfaces.
 */
class CaptureLayoutV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Notified when the cancel or confirm button shown after a capture is tapped.
     */
    private var typeLisenter: TypeLisenter? = null
    /**
     * Host callback for shutter, recording and mode events; each forward checks it for null, so
     * leaving it unset silences events rather than failing.
     */
    private var captureListener: CaptureListener? = null
    /**
     * Called with the chosen albums from the album sheet; it must be set before a selection is
     * confirmed, since the sheet's callback dereferences it with !!.
     */
    private var albumListenner: CaptureUpdateAlbumListener? = null
    private var returnLisenter: ReturnLisenter? = null

    private var btn_confirm: TypeButton? = null
    private var mBtnCancel: TypeButton? = null

    /**
     * Half the screen width in landscape, the full width in portrait; shutter size and the
     * post-capture button positions derive from it.
     */
    private val layout_width: Int
    private val layout_height: Int

    /**
     * One sixth of layout_width, also passed to each TypeButton as its size.
     */
    private val mShutterWidth: Int
    private val mColorNormal = -0x444445
    private var mViewShutter: ShutterViewV2? = null

    private var tv_album: Button? = null
    private var tv_module: Button? = null
    private var txt_tip: TextView? = null
    private var tv_time: TextView? = null
    private var tv_time_point: TextView? = null

    private var mWheelView: WheelView? = null
    private var isFirst = true

    /**
     * Album choices for the sync sheet; createDialog opens the sheet only when this is non-null
     * and non-empty.
     */
    var mList: ArrayList<AlbumBean>? = null
    /**
     * Both URLs are lateinit, so the album button and the template wheel entry need
     * setAlbumPageUrl/setTemplatePageUrl called first; reading an unassigned lateinit property
     * throws.
     */
    private lateinit var mAlbumPageUrl: String
    private lateinit var mTemplatePageUrl: String
    private var txt_album_setting: TextView? = null
    private var actionSheet: AlbumSelectedWindow? = null

    /**
     * Last theme given to setThemeType; 0 is the video theme, and getCoverHeight reads it.
     */
    private var mThemeType: Int = 0

    /**
     * inflate with a non-null root returns that root, so this holds this layout itself, not a
     * separate child.
     */
    private var mView: View? = null

    /**
     * Sizes must be computed before initView because initView and the post-capture buttons read
     * them.
     */
    init {
        val outMetrics = DisplayMetrics()
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm!!.defaultDisplay.getMetrics(outMetrics)
        layout_width = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            outMetrics.widthPixels
        } else {
            outMetrics.widthPixels / 2
        }
        // Example: 1080 px portrait width gives 180 px shutter width and layout_height 180 + 72 +
        // 100 = 352; a 1920 px landscape width halves to 960, giving 160 and 160 + 64 + 100 = 324.
        mShutterWidth = (layout_width / 6f).toInt()
        layout_height = mShutterWidth + mShutterWidth / 5 * 2 + 100
        initView()
    }

    fun setTypeListener(typeLisenter: TypeLisenter?) {
        this.typeLisenter = typeLisenter
    }

    fun setCaptureListener(captureListener: CaptureListener?) {
        this.captureListener = captureListener
    }

    fun setAlbumListener1(albumListener1: CaptureUpdateAlbumListener?) {
        albumListenner = albumListener1
    }

    fun setReturnListener(returnLisenter: ReturnLisenter?) {
        this.returnLisenter = returnLisenter
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Fills the wheel with video, photo and template-library labels in positions 0, 1 and 2,
     * starts on photo, and routes every selection to ChangePosition.
     */
    private fun confitAgeWheelView(context: Context) {
        val items = ArrayList<String>()
        items.add("视频")
        items.add("拍照")
        items.add("模板库")
        mWheelView!!.setItems(items)
        mWheelView!!.selectIndex(1)//默认选择拍照
        captureListener?.onMediaTypeChange(1)
        mWheelView!!.setOnWheelItemSelectedListener(object : WheelView.OnWheelItemSelectedListener {
            override fun onWheelItemSelected(wheelView: WheelView, position: Int) {

                ChangePosition(position)
            }

            override fun onWheelItemChanged(wheelView: WheelView, position: Int) {}
        })

    }

    fun hideButton() {
        tv_album?.visibility = View.INVISIBLE
        mWheelView?.visibility = View.INVISIBLE
        txt_album_setting?.visibility = View.INVISIBLE
    }

    fun setAlbumPageUrl(url: String?) {
        if (url != null)
            mAlbumPageUrl = url
    }

    fun setTemplatePageUrl(url: String?) {
        if (url != null)
            mTemplatePageUrl = url
    }

    /**
     * The template entry is not a lasting mode: it opens the template page, then snaps the wheel
     * back to photo and reapplies the photo theme and media type, so only 0 or 1 ever reaches
     * setThemeType from here.
     */
    private fun ChangePosition(position: Int) {// 0:录像 1:拍照 2:模板库
        if (position == 2) {// 模板库
            PageActivity.actionStart(
                context,
                null,
                mTemplatePageUrl,
                AppSettingManager.getInstance().currentAppId,
                null,
                UserManager.getInstance().user.mTenantId
            )

            mWheelView!!.selectIndex(1)
            setThemeType(1)
            captureListener?.onMediaTypeChange(1)

        } else {
            setThemeType(position)
            captureListener?.onMediaTypeChange(position)
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // FrameLayout skips onDraw by default; this turns drawing back on for the onDraw override.
        setWillNotDraw(false)
        mView = LayoutInflater.from(context).inflate(R.layout.layout_camera_capture_v2, this)
        mViewShutter = mView?.findViewById<View>(R.id.view_shutter) as ShutterViewV2?
        DifCommonUtils.disableViewForSeconds(mViewShutter, 500)
        mViewShutter?.setMaxDuration(10000)
        // Wraps the shutter's events: recording start hides the side controls and shows the timer,
        // while recording end or a finished video restores them; the media-type, location and
        // watermark events from the shutter are dropped.
        mViewShutter?.setCaptureListener(object : CaptureListener {
            override fun onMediaTypeChange(type: Int) {

            }

            override fun onTakePhoto() {
                if (captureListener != null) {
                    captureListener!!.onTakePhoto()
                }

            }

            override fun onRecordVideo(time: Long) {
                if (captureListener != null) {
                    captureListener!!.onRecordVideo(time)
                }
                setRecordVideoType(1)

            }

            override fun onRecordStart() {
                if (captureListener != null) {
                    captureListener!!.onRecordStart()
                }

                setRecordVideoType(0)
            }

            // Receives milliseconds; the label shows only minutes within the hour and seconds,
            // e.g. 125000 ms gives 125 s, shown as "02:05", while 3725 s also shows "02:05".
            override fun onRecordTime(time1: Int) {
                Logger.i(1, "走起来 更新时间" + time1)

                val time = time1 / 1000

                val hour = DecimalFormat("00").format(time / 3600)
                val minute = DecimalFormat("00").format(time % 3600 / 60)
                val second = DecimalFormat("00").format(time % 60)

                tv_time?.text = "$minute:$second"

            }

            override fun onRecordEnd(time: Long) {
                if (captureListener != null) {
                    captureListener!!.onRecordEnd(time)
                }
                setRecordVideoType(1)

            }

            override fun onRecordZoom(zoom: Float) {
                if (captureListener != null) {
                    captureListener!!.onRecordZoom(zoom)
                }
            }

            override fun onRecordError() {
                if (captureListener != null) {
                    captureListener!!.onRecordError()
                }
            }

            override fun onLocationChoose() {

            }

            override fun onWatermarkChoose() {

            }
        })

        tv_album = mView?.findViewById<Button>(R.id.tv_camera_album)
        tv_album?.setOnClickListener {
            Logger.i(1, "走起来 点击相册$mAlbumPageUrl")

            PageActivity.actionStart(
                context,
                null,
                mAlbumPageUrl,
                AppSettingManager.getInstance().currentAppId,
                null,
                UserManager.getInstance().user.mTenantId
            )
        }

        val albumDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_camera_album)
        // setCompoundDrawables draws with the bounds as given, so fixed pixel bounds are set here
        // instead of the drawable's intrinsic size.
        albumDrawable!!.setBounds(0, 0, 145, 160)
        tv_album?.setCompoundDrawables(null, albumDrawable, null, null)

        tv_module = mView?.findViewById<Button>(R.id.tv_camera_module)
        // The template button does not open a page; it only forwards onWatermarkChoose to the host
        // listener.
        tv_module?.setOnClickListener {
            Logger.i(1, "走起来 点击模板" + (if (::mAlbumPageUrl.isInitialized) mAlbumPageUrl else ""))
            if (captureListener != null) {
                captureListener!!.onWatermarkChoose()
            }

        }

        val templateDrawable =
            AppCompatResources.getDrawable(context, R.drawable.ic_camera_template)

        templateDrawable!!.setBounds(0, 0, 160, 160)
        tv_module?.setCompoundDrawables(null, templateDrawable, null, null)

        tv_module?.visibility = View.VISIBLE
        txt_tip = findViewById(R.id.tv_tip)

        txt_album_setting = findViewById<TextView>(R.id.album_setting)
        txt_album_setting?.setOnClickListener(View.OnClickListener {
            DifCommonUtils.disableViewForSeconds(txt_album_setting, 300)
            createDialog(context)
        })



        mWheelView = findViewById(R.id.tv_wheel_view)
        confitAgeWheelView(context)
        mWheelView?.setBackgroundColor(0)
        // The sheet's items come later through setList; its callback passes confirmed albums to
        // albumListenner.
        actionSheet = AlbumSelectedWindow(context, { albums ->
            albumListenner!!.updateSuccess(albums)
        })
        tv_time = findViewById(R.id.tv_time_label)
        tv_time_point = findViewById(R.id.tv_time_point)

    }

    /**
     * 0 means recording is in progress: album, wheel, sync label and template button hide and the
     * timer shows; any other value reverses this.
     */
    fun setRecordVideoType(type: Int) {
        if (type == 0) {
            tv_album?.visibility = View.INVISIBLE
            mWheelView?.visibility = View.INVISIBLE
            txt_album_setting?.visibility = View.INVISIBLE
            tv_module?.visibility = View.INVISIBLE

            tv_time_point?.visibility = View.VISIBLE
            tv_time?.visibility = View.VISIBLE
        } else {
            tv_album?.visibility = View.VISIBLE
            mWheelView?.visibility = View.VISIBLE
            txt_album_setting?.visibility = View.VISIBLE
            tv_module?.visibility = View.VISIBLE

            tv_time_point?.visibility = View.INVISIBLE
            tv_time?.visibility = View.INVISIBLE
        }
    }

    /**
     * Theme 0 (video) uses a translucent black background with white text and template icon; any
     * other value uses an opaque white background with black text and icon. The drawable is
     * reloaded each time, then tinted and given the same 160×160 bounds as in initView.
     */
    fun setThemeType(type: Int) {
        mThemeType = type
        if (type == 0) {
            val bgColor = 0x2F000000
            mView!!.setBackgroundColor(bgColor)
            mWheelView?.setmMarkTextColor(-0x1)
            mWheelView?.setmHighlightColor(-0x1)
            mWheelView?.invalidate()
            tv_album?.setTextColor(-0x1)
            tv_module?.setTextColor(-0x1)

            val templateDrawable =
                AppCompatResources.getDrawable(context, R.drawable.ic_camera_template)
            templateDrawable?.setTint(-0x1)
            templateDrawable!!.setBounds(0, 0, 160, 160)
            tv_module?.setCompoundDrawables(null, templateDrawable, null, null)
            mViewShutter?.setButtonFeature(258)

        } else {
            mView!!.setBackgroundColor(-0x1)
            mWheelView?.setmMarkTextColor(-0x1000000)
            mWheelView?.setmHighlightColor(-0x1000000)
            mWheelView?.invalidate()
            tv_album?.setTextColor(-0x1000000)
            tv_module?.setTextColor(-0x1000000)

            val templateDrawable =
                AppCompatResources.getDrawable(context, R.drawable.ic_camera_template)
            templateDrawable?.setTint(-0x1000000)
            templateDrawable!!.setBounds(0, 0, 160, 160)
            tv_module?.setCompoundDrawables(null, templateDrawable, null, null)
            mViewShutter?.setButtonFeature(257)

        }
    }

    /**
     * Returns 0 for the video theme, otherwise this layout's current height, which is 0 before the
     * first layout pass.
     */
    fun getCoverHeight(): Int {
        if (mThemeType == 0) {
            return 0
        } else {
            return mView!!.height
        }


    }

    /**
     * Posts the update to the UI thread through the hosting Activity, so it can be called from any
     * thread; if the context is not an Activity nothing changes. A count below 1 shows the prompt
     * to choose sync albums, otherwise the count of synced albums.
     */
    fun changeAlbumText(number: Int) {
        val activity = context as? Activity
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if (number < 1) {
                    txt_album_setting?.text = "  请选择同步相册  >  "

                } else {
                    txt_album_setting?.text = "  拍照同步" + number.toString() + "个相册  >  "
                }
            }
        })
    }

    private fun createDialog(context: Context) {
        // An empty or missing list shows a toast instead of the sheet.
        if (mList != null && !mList!!.isEmpty()) {
            actionSheet?.show()
        } else {
            ToastUtils.showToast(this.context, "没有可选择的云相册")
        }
    }


    /**
     * Built lazily on the first startTypeBtnAnimator call and added on top of the inflated
     * content; with 1080 px width each button sits 270 - 90 = 180 px in from its side. Both
     * handlers hide the pair and restore only the shutter and album button.
     */
    private fun initTypeBtn() {
        mBtnCancel = TypeButton(context, 1, mShutterWidth)
        val left_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        left_params.gravity = Gravity.CENTER_VERTICAL
        left_params.setMargins(layout_width / 4 - mShutterWidth / 2, 0, 0, 0)
        mBtnCancel!!.setLayoutParams(left_params)
        mBtnCancel!!.setOnClickListener {
            Logger.i(1, "typeButton cancel")
            if (typeLisenter != null) {
                typeLisenter!!.cancel()
            }
            mBtnCancel!!.visibility = View.INVISIBLE
            btn_confirm!!.visibility = View.INVISIBLE
            mViewShutter!!.visibility = View.VISIBLE
            tv_album!!.visibility = View.VISIBLE

        }

        btn_confirm = TypeButton(context, 2, mShutterWidth)
        val right_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        right_params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        right_params.setMargins(0, 0, layout_width / 4 - mShutterWidth / 2, 0)
        btn_confirm!!.setLayoutParams(right_params)
        btn_confirm!!.setOnClickListener {
            if (typeLisenter != null) {
                typeLisenter!!.confirm()
            }
            mBtnCancel!!.visibility = View.INVISIBLE
            btn_confirm!!.visibility = View.INVISIBLE
            mViewShutter!!.visibility = View.VISIBLE
            tv_album!!.visibility = View.VISIBLE

        }

        addView(mBtnCancel)
        addView(btn_confirm)
    }

    /**
     * Hides the shutter and album button, shows the cancel/confirm pair unclickable, and slides
     * them in from a quarter width toward their resting spots over 200 ms.
     */
    fun startTypeBtnAnimator() {
        //拍照结束显示TypeButton
        if (mBtnCancel == null) initTypeBtn()
        mViewShutter!!.visibility = View.INVISIBLE
        tv_album!!.visibility = View.INVISIBLE
        mBtnCancel!!.visibility = View.VISIBLE
        btn_confirm!!.visibility = View.VISIBLE
        mBtnCancel!!.isClickable = false
        btn_confirm!!.isClickable = false
        val animatorTranslateX =
            ObjectAnimator.ofFloat(mBtnCancel, "translationX", (layout_width / 4).toFloat(), 0f)
        animatorTranslateX.duration = 200
        animatorTranslateX.start()
        val animatorTranslateX2 =
            ObjectAnimator.ofFloat(btn_confirm, "translationX", (-layout_width / 4).toFloat(), 0f)
        animatorTranslateX2.duration = 200
        animatorTranslateX2.start()
        //动画结束之后才让按钮可点击
        animatorTranslateX2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mBtnCancel!!.isClickable = true
                btn_confirm!!.isClickable = true
            }
        })
    }

    // 对外提供的接口
    /**
     * 提示文本显示
     *
     * @param tip 文本
     */
    fun setTextWithAnimation(tip: String?) {
        txt_tip!!.text = tip
        // Four evenly spaced keyframes over 2500 ms: fade in for about 833 ms, hold about 833 ms,
        // fade out about 833 ms.
        val animator = ObjectAnimator.ofFloat(txt_tip, "alpha", 0f, 1f, 1f, 0f)
        animator.duration = 2500
        animator.start()

    }

    /**
     * An empty input is replaced by a new empty list before it reaches the sheet, so mList is
     * never null after this call.
     */
    fun setList(list: ArrayList<AlbumBean>) {
        if (list.isEmpty()) {
            mList = ArrayList()
        } else {
            mList = list
        }
        actionSheet?.setItems(mList!!)
    }

    fun updateShutterCount(count: Int) {
        mViewShutter!!.updatePicCount(count)
    }

    fun setTextConfirmVisible() {
        tv_module!!.visibility = View.VISIBLE
    }

    /**
     * 设置最长录制时间
     *
     * @param duration 录制时间
     */
    fun setDuration(duration: Int) {
        // Passes straight to the shutter view; initView already sets 10000 as the starting value.
        mViewShutter!!.setMaxDuration(duration)
    }

    /**
     * 设置录制或拍摄
     */
    fun isRecord(record: Boolean) {
        mViewShutter!!.isRecord(record)
    }


}
