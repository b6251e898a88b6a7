/*
 * Draws four white L-shaped corner brackets inside its bounds, which form a scan-frame outline.
 * Each corner is two filled rectangles: one 40 px long and 4 px thick horizontally, and one
 * vertically. Coordinates are measured from the canvas origin and use only the bounds' width and
 * height. setAlpha and setColorFilter leave the paint unchanged.
 */
package com.dravibex.zxing_library.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.dravibex.zxing_library.R

class ScanBoxDrawable : Drawable() {

    private val paint = Paint()
    private var mColor = R.color.color_scan_shape

    override fun draw(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.isAntiAlias = true

        // With 200x200 bounds, the top-right horizontal bar spans x 160..200 and y 0..4, and its
        // vertical bar spans x 196..200 and y 0..40.
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()

        // shapeWidth is the bar thickness and shapeHeight is the arm length, in pixels.
        val shapeWidth = 4f
        val shapeHeight = 40f

        // 左上角
        canvas.drawRect(0f, 0f, 0f + shapeHeight, 0f + shapeWidth, paint)
        canvas.drawRect(0f, 0f, 0f + shapeWidth, 0f + shapeHeight, paint)

        // 右上角
        canvas.drawRect(0f + width - shapeHeight, 0f, 0f + width, 0f + shapeWidth, paint)
        canvas.drawRect(0f + width - shapeWidth, 0f, 0f + width, 0f + shapeHeight, paint)

        // 左下角
        canvas.drawRect(0f, 0f + height - shapeHeight, 0f + shapeWidth, 0f + height, paint)
        canvas.drawRect(0f, 0f + height - shapeWidth, 0f + shapeHeight, 0f + height, paint)

        // 右下角
        canvas.drawRect(0f + width - shapeHeight, 0f + height - shapeWidth, 0f + width, 0f + height, paint)
        canvas.drawRect(0f + width - shapeWidth, 0f + height - shapeHeight, 0f + width, 0f + height, paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    @Suppress("OverridingDeprecatedMember")
    override fun getOpacity(): Int {
        // UNKNOWN tells callers nothing about transparency; the drawable only paints the corner
        // bars.
        return PixelFormat.UNKNOWN
    }
}
