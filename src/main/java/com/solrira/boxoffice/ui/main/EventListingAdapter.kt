/*
 * Adapts the events list of the owning EventListingFragment into event_cell rows. It reads that
 * list on every call and keeps no copy. Each EventViewHolder also gets the fragment as its
 * delegate.
 */
package com.solrira.boxoffice.ui.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrira.boxoffice.R

/**
 * Holds the fragment itself, so it can reach the fragment's events list.
 */
class EventListingAdapter(private val delegate: EventListingFragment) : RecyclerView.Adapter<EventViewHolder>() {

    /**
     * Reads the fragment's list directly, so the adapter must be notified whenever events changes.
     */
    override fun getItemCount(): Int = delegate.events.size

    /**
     * The fragment is also handed to each holder, which can then call back into it.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EventViewHolder =
        EventViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.event_cell, viewGroup, false),
            delegate
        )

    /**
     * The index is read from the fragment's current list, so a change that is not notified can go
     * out of range.
     */
    override fun onBindViewHolder(viewHolder: EventViewHolder, position: Int) =
        viewHolder.setupView(delegate.events[position])
}
