package com.solrira.boxoffice.order

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrira.boxoffice.R
import com.solrira.boxoffice.api.OrderSummary
import com.solrira.boxoffice.order.ui.main.OrderListFragment

class OrderListAdapter(private val delegate: OrderListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val EVENT = 0
    }

    /**
     * Reads the fragment's list directly, so the adapter must be notified whenever items changes.
     */
    override fun getItemCount(): Int = delegate.items.size

    /**
     * Every row uses the same cell, so viewType is ignored.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) : RecyclerView.ViewHolder =
        EventViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.order_cell, viewGroup, false),
            delegate
        )

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) =
        configureViewHolder(viewHolder as EventViewHolder, position)

    private fun configureViewHolder(vh: EventViewHolder?, position: Int) {
        // Every entry in items must be an OrderSummary, or this cast throws ClassCastException.
        val summary = delegate.items[position] as OrderSummary
        vh?.setupView(summary)
    }
}
