/*
 * Binds one event row: its name, venue, time text and thumbnail, with a default image. A tap is
 * reported to the listing fragment.
 */
package com.solrira.boxoffice.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.Event
import com.solrira.boxoffice.helpers.PicassoHelper

import java.lang.ref.WeakReference

class EventViewHolder(v: View, delegate: EventListingFragment): RecyclerView.ViewHolder(v) {
    /**
     * A weak reference lets the fragment be collected while rows still exist. After that, taps do
     * nothing.
     */
    private val delegateWeak = WeakReference(delegate)

    private var event: Event? = null
    private val nameLabel: TextView = v.findViewById(R.id.name)
    private val dateLabel: TextView = v.findViewById(R.id.dateLabel)
    private val venueLabel: TextView = v.findViewById(R.id.venueLabel)
    private val mainView: View = v.findViewById(R.id.mainView)
    private val imageView: ImageView = v.findViewById(R.id.imageView)

    init {
        mainView.setOnClickListener {
            // This passes whichever event setupView bound last, or null if the row was never
            // bound.
            delegateWeak.get()?.openEvent(event)
        }

        // Clips the row's content, including the image, to the outline of mainView.
        mainView.clipToOutline = true
    }

    fun setupView(event: Event) {
        this.event = event

        nameLabel.text = event.name
        venueLabel.text = event.venue?.name ?: ""
        dateLabel.text = event.timeDescription()
        PicassoHelper.load(imageView, event.getThumbnailUrl(), R.drawable.default_event_image)
    }
}
