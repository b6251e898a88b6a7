package com.dravibex.iwop.fragment

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.daldenix.okhttp.OkHttpUtils
import com.daldenix.utils.DifViewUtils
import com.daldenix.utils.Logger
import com.google.android.flexbox.FlexboxLayout
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.CommonDefine
import com.dravibex.iwop.R
import com.dravibex.iwop.models.AppsBean
import com.dravibex.iwop.utils.getTextSizeByWidth

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * An empty icon leaves the image view as it was, with no placeholder set.
 */
private fun loadAppIcon(iv: ImageView, icon: String, appId: String) {
    if (TextUtils.isEmpty(icon)) {
        return
    }
    // The id "-1" uses a local drawable and makes no network request.
    if (appId == "-1") {
        iv.setImageResource(R.drawable.ic_new_more_icon)
    } else {
        // The trimmed relative path is added to the base URL, so a base ending in "/" plus " a.png
        // " gives base + "a.png".
        val iconUrl: String = ApplicationIWOP.getInstance().urlBean.baseURL.toString() + icon.trim()
        Logger.i(1, "iconUrl:" + iconUrl)
        // If the URL cannot be parsed, nothing is loaded and no placeholder is shown.
        val url = HttpUrl.parse(iconUrl)
        if (url != null) {
            // Cookies come from the shared OkHttp jar, so the icon request carries the same
            // session as other calls.
            val cookies = OkHttpUtils.getInstance().okHttpClient.cookieJar().loadForRequest(url)
            val cookie = cookieHeader(cookies)

            val builder = LazyHeaders.Builder()
            builder.addHeader("Cookie", cookie)
            val headers = builder.build()
            val glideUrl = GlideUrl(iconUrl, headers)

            // The application context is used, so this load is not tied to the fragment's
            // lifecycle.
            Glide.with(ApplicationIWOP.getInstance() as Context)
                    .load(glideUrl)
                    .placeholder(R.drawable.ic_new_default_icon)
                    .crossFade()
                    .into(iv)
        }
    }
}

/**
 * Builds a Cookie header value, so cookies a=1 and b=2 give "a=1; b=2". An empty list gives an
 * empty string.
 */
fun cookieHeader(cookies: List<Cookie>): String {
    val sb = StringBuilder()
    // For an empty list, 0..lastIndex is 0..-1, so the loop does not run.
    for (i in 0..cookies.lastIndex) {
        if (i > 0) {
            sb.append("; ")
        }
        val cookie = cookies[i]
        sb.append(cookie.name()).append('=').append(cookie.value())
    }
    return sb.toString()
}

internal fun setAppItemView(bean: AppsBean, context: Context, width: Int, view: View) {
    val textView = view.findViewById<TextView>(R.id.item_title)
    val imageView = view.findViewById<ImageView>(R.id.item_icon)
    val icon = bean.icon
    val itemId = bean.mId
    loadAppIcon(imageView, icon, itemId)
    // Text size is derived from the screen width with factor 1.6, while module items use 1.4.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getTextSizeByWidth(1.6f, context))
    textView.text = bean.name
    // The tag keeps the app id on the view. The click handler here only logs the name.
    view.tag = bean.mId
    view.setOnClickListener {
        Logger.i(CommonDefine.TAG, bean.name)
    }
    // Item height is the item width plus 16dp for the title.
    val layoutParams = FlexboxLayout.LayoutParams(width, width + DifViewUtils.dp2px(context, 16f))
    view.layoutParams = layoutParams
}

internal fun setModulesItemView(bean: AppsBean, context: Context, width: Int, view: View) {
    val textSize = context.getTextSizeByWidth(1.4f, context)
    val textView = view.findViewById<TextView>(R.id.item_title)
    val imageView = view.findViewById<ImageView>(R.id.item_icon)
    val icon = bean.icon
    val itemId = bean.mId
    loadAppIcon(imageView, icon, itemId)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    textView.text = bean.name
    view.tag = bean.mId
    view.setOnClickListener {
        Logger.i(CommonDefine.TAG, bean.name)
    }
    // Module items are the item width plus 14dp high, which is shorter than app items.
    view.layoutParams = FlexboxLayout.LayoutParams(width, width + DifViewUtils.dp2px(context, 14f))
}
