/*
 * Extension helpers on Context and View that show toasts, switch a view's visibility, convert
 * between dp or sp and pixels using the display density, and scale a text size by screen width.
 * The top-level functions with a Context or View parameter forward to these extensions, so callers
 * can pass the receiver as an ordinary argument.
 */
package com.dravibex.iwop.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast

fun Context.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, duration).show()
}

fun Context.toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resId, duration).show()
}

fun toast(context: Context, text: CharSequence) = context.toast(text)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * The JVM name is needed because this function and the View.gone() extension would otherwise both
 * compile to a static gone(View) method and clash.
 */
@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

fun inVisible(view: View) {
    view.visibility = View.INVISIBLE
}


/**
 * 根据手机的分辨率从 dp 的单位 转成为 px
 */
fun Context.dp2px(dpValue: Float): Int = (dpValue * resources.displayMetrics.density + 0.5f).toInt()

/**
 * 根据手机的分辨率从 px 的单位 转成为 dp
 */
fun Context.px2dp(pxValue: Float): Int = (pxValue / resources.displayMetrics.density + 0.5f).toInt()

/**
 * 根据手机的分辨率从 sp 的单位 转成为 px
 */
fun Context.sp2px(spValue: Float): Int = (spValue * resources.displayMetrics.scaledDensity + 0.5f).toInt()

/**
 * 根据手机的分辨率从 px 的单位 转成为 sp
 */
fun Context.px2sp(pxValue: Float): Int = (pxValue / resources.displayMetrics.scaledDensity + 0.5f).toInt()

/**
 * 根据屏幕宽度按档位放大文字大小
 */
fun Context.getTextSizeByWidth(size: Float, context: Context): Float {
    // The explicit context must be an Activity or this cast throws ClassCastException; the
    // receiver itself is not read.
    val mWindowManager = (context as Activity).windowManager
    val mDisplay = mWindowManager.defaultDisplay

    // Width of the default display in pixels, used to pick the scale step.
    val width = mDisplay.width
    var multiDate: Int
    // Steps are inclusive upper bounds; for example a width of 720 falls in the 800 step, so a
    // size of 1.5 returns 24 × 1.5 = 36.
    multiDate = if (width <= 240)
        10
    else if (width <= 320)
        14
    else if (width <= 480)
        18
    else if (width <= 540)
        22
    else if (width <= 800)
        24
    else
        26

    return multiDate * size
}

@JvmName("getTextSizeByWidthOf")
fun getTextSizeByWidth(ctx: Context, size: Float, context: Context): Float = ctx.getTextSizeByWidth(size, context)
