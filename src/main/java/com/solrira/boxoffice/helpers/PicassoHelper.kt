package com.solrira.boxoffice.helpers

import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Loads images through Picasso. An empty or null URL loads nothing: the view shows the
 * placeholder, or is cleared when there is none.
 */
object PicassoHelper {

    /** Fetches the image into Picasso's cache so a later load shows it at once. */
    fun load(url: String?) {
        if (!url.isNullOrEmpty()) {
            Picasso.get().load(url).fetch()
        }
    }

    fun load(imageView: ImageView, url: String?, placeholderRes: Int? = null) {
        if (url.isNullOrEmpty()) {
            if (placeholderRes != null) imageView.setImageResource(placeholderRes) else imageView.setImageDrawable(null)
            return
        }
        val request = Picasso.get().load(url)
        if (placeholderRes != null) {
            request.placeholder(placeholderRes).error(placeholderRes)
        }
        request.into(imageView)
    }
}
