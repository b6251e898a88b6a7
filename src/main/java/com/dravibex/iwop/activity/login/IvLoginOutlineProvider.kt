package com.dravibex.iwop.activity.login

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips the login image to a circle.
 */
class IvLoginOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The oval fills the view's bounds, so it is a circle only for a square view.
        outline.setOval(0, 0, view.width, view.height)
    }
}
