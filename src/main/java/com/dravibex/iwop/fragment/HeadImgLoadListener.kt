/*
 * Glide listener for the head image requested in NewMainFragment.loadHead; it logs a failed load
 * and leaves all display handling to Glide.
 */
package com.dravibex.iwop.fragment

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.daldenix.utils.Logger

class HeadImgLoadListener constructor() : RequestListener<String, GlideDrawable> {
    override fun onResourceReady(resource: GlideDrawable?, model: String,
                                 target: Target<GlideDrawable>, isFromMemoryCache: Boolean,
                                 isFirstResource: Boolean): Boolean {
        // Returning false lets Glide set the drawable on the target as usual.
        return false
    }

    override fun onException(e: Exception?, model: String, target: Target<GlideDrawable>,
                             isFirstResource: Boolean): Boolean {
        Logger.i(1, "glide exception:" + model)
        if (e != null) {
            Logger.i(1, "e:" + e)
        }
        // Returning false keeps Glide's normal failure path; this only writes the URL and any
        // exception to the log.
        return false
    }
}
